/* Stand-in for the channel SDK's sign-in callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object ext);

	void onLoginFailed(String result, Object ext);

	void onLogout(Object ext);
}
