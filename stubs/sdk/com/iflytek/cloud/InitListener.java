/* Stand-in for the speech service's start-up callback. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
