/*
 * Bridges a Unity game to Android services. The game calls public methods on this activity, and
 * replies go back through SendMsgToGame to the game object named in Init. Voice calls go through
 * an xfyIat helper that VoiceInit creates on the UI thread. WAV-to-MP3 conversion runs in the
 * native library loaded below and reports through setConvertProgress, which shares
 * __lastWavFileSize with ConvertWav2Mp3. Login, payment, exit and role records go to
 * SFOnlineHelper, which onCreate sets up through YIJieInit. Analytics go to the DataEye agent once
 * statistics_Init has run, and role fields cached by statistics_selectrole feed the later level-up
 * and exit records.
 */
package com.elrivel.tzcq;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCTask;
import com.dataeye.plugin.DCLevels;
import com.kdhxmv.wwllsy.zhongy.R;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most entry points take UnityPlayer.currentActivity, cast it to this class and post their work
 * with runOnUiThread, so they can be called from the Unity side and still reach UI-thread APIs.
 */
public class MainActivity extends UnityPlayerActivity {

	public static String PackageName="com.elrivel.tzcq";
	/**
	 * Dotted name of this class; ConvertWav2Mp3 passes its slash form to the native converter.
	 */
	public static String ClassName="com.elrivel.tzcq.MainActivity";
	
	
	/**
	 * Created only by __VoiceInit. Until VoiceInit has run, StartVoice, StopVoice, CancelVoice,
	 * isInstallOffline and ConvertWav3Mp3 send "OnVoiceError" instead of calling it.
	 */
	private xfyIat _xfyIat;
	/**
	 * Target object for every UnitySendMessage call, so Init must run before any method that
	 * replies to the game.
	 */
	private String _mainGameObjectName;
	public String APP_Asset_Root_Path = "";
	
	/**
	 * Set in onCreate before YIJieInit and cleared in onDestroy. The SDK setup and the lifecycle
	 * forwards pass this static reference rather than this, so it has to be set when they run.
	 */
	public static MainActivity activity = null;
	/**
	 * Byte length of the WAV file being converted. A value of 0 means no conversion is pending,
	 * and setConvertProgress ignores calls while it is 0.
	 */
	public static int __lastWavFileSize=0;
	
	/**
	 * Written by BatteryReceiver and read by GetBattery and GetBatteryTemp; both stay 0 until the
	 * first battery broadcast arrives.
	 */
	private int battery = 0; //电池电量
	private int temperature=0;

	static {
		// The native methods declared below are resolved from this library, so it is loaded when
		// the class is first used.
		System.loadLibrary("YxAudioLib");
	}

	public void Init(String _mainName)
    {
    	this._mainGameObjectName=_mainName;
    }
    public void VoiceInit(String _root_path)
    {
    	// The path is stored first because the helper is created later, on the UI thread, after
    	// this method has returned.
    	this.APP_Asset_Root_Path=_root_path;
    	//公用的语音初始化代码放这里
    	runOnUiThread(new Runnable() {
        	@Override
 		public void run() {
    	
    			__VoiceInit();
 		}
    	});
	    
    }
    public static void ConvertWav2Mp3(final String _wavPath,final String _mp3Path)
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
    	
    	File temp=new File(_wavPath);
    	// File.length() gives 0 for a missing file and for an empty path, so both fall into the
    	// error branch below. The size is also kept for the progress math in setConvertProgress.
    	__lastWavFileSize=(int)temp.length();
    	if ("".equals(_wavPath) || "".equals(_mp3Path) || __lastWavFileSize==0)
    	{
    		currentActivity.SendMsgToGame("OnVoiceError", "ConvertWav2Mp3:wav file is not exists");
    		return;
    	}
    	
    	new Thread()
        {
            public void run() {
            	// Conversion runs off the UI thread. The class name is passed in slash form, such
            	// as "com/elrivel/tzcq/MainActivity".
            	currentActivity.convertmp3(_wavPath, _mp3Path,ClassName.replace(".", "/"));
            }
        }.start();
    }
    public void SendMsgToGame(String _method,String _str)
    {
    	// Calls method _method with _str on the game object; _mainGameObjectName stays null until
    	// Init runs.
    	UnityPlayer.UnitySendMessage(_mainGameObjectName, _method, _str);
    }
    public void setConvertProgress(int _total)
    {
    	// Calls made when no conversion is pending are dropped, which also keeps the division
    	// below from using a size of 0.
    	if (__lastWavFileSize>0)
    	{
    		// Percent done from bytes handled. For a 200000-byte WAV and _total of 50000, the
    		// result is 50000/200000*100 = 25. Float math keeps integer division from truncating
    		// to 0.
    		final int _progress=(int)(((float)_total/(float)__lastWavFileSize)*100f);
    		// Copied now because the Runnable runs later, and by then the static may already have
    		// been reset to 0.
    		final int _wavFileSize=__lastWavFileSize;
    		final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
    		currentActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// Once _total reaches the WAV size, the game gets "total/size", such as
    				// "200000/200000", and the size resets to 0 so later calls are ignored.
    				// Otherwise the game gets the percent as text.
    				if (_total>=_wavFileSize)
    				{
    					StringBuffer _sb=new StringBuffer();
    					_sb.append(_total).append("/").append(_wavFileSize);
    					SendMsgToGame("OnConvert2Mp3Complete", _sb.toString());
    					__lastWavFileSize=0;
    				}
    				else
    				{
    					StringBuffer _sb=new StringBuffer();
    					_sb.append(_progress);
    					SendMsgToGame("OnConvert2Mp3Progress", _sb.toString());
    				}
    			}
    		});
    		
    	}
    }
    
    /**
     * Implemented in YxAudioLib. convertmp3 receives the Java class name in slash form, as
     * ConvertWav2Mp3 passes it.
     */
    public native String getLameVersion();
    public native void convertmp3(String wavPath,String mp3Path,String unityClass);
    public native void stop();

    /**
     * Queues _startVoice on the UI thread, or sends OnVoiceError if VoiceInit has not run.
     * StopVoice, CancelVoice, isInstallOffline and ConvertWav3Mp3 follow the same pattern, each
     * with a different helper method.
     */
    public static void StartVoice()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
    	currentActivity.runOnUiThread(new Runnable() {
        	@Override
 		public void run() {
        		if (currentActivity._xfyIat==null)
        		{
        			currentActivity.SendMsgToGame("OnVoiceError", "xfyIat未初始化");
        			return;
        		}
    			currentActivity._xfyIat._startVoice();
 		}
    	});
    }
    public static void StopVoice()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
    	currentActivity.runOnUiThread(new Runnable() {
        	@Override
 		public void run() {
        		if (currentActivity._xfyIat==null)
        		{
        			currentActivity.SendMsgToGame("OnVoiceError", "xfyIat未初始化");
        			return;
        		}
    			currentActivity._xfyIat._stopVoice();
 		}
    	});
    }
    
    public static void CancelVoice()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;

        currentActivity.runOnUiThread(new Runnable() 
        {
        	@Override
 		public void run() 
    		{
        		if (currentActivity._xfyIat==null)
        		{
        			currentActivity.SendMsgToGame("OnVoiceError", "xfyIat未初始化");
        			return;
        		}
    			currentActivity._xfyIat._cancelVoice();
 		}
    	});
    }
    public static void isInstallOffline()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;

    	currentActivity.runOnUiThread(new Runnable() 
        {
        	@Override
 		public void run() 
    		{
        		if (currentActivity._xfyIat==null)
        		{
        			currentActivity.SendMsgToGame("OnVoiceError", "xfyIat未初始化");
        			return;
        		}
        		currentActivity._xfyIat._getConfigInfo();
 		}
    	});
    }
    public static void ConvertWav3Mp3(final String _wavFile,final String _mp3File)
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;

    	currentActivity.runOnUiThread(new Runnable() 
        {
        	@Override
 		public void run() 
    		{
        		if (currentActivity._xfyIat==null)
        		{
        			currentActivity.SendMsgToGame("OnVoiceError", "xfyIat未初始化");
        			return;
        		}
    			currentActivity._xfyIat._convertWav3Mp3(_wavFile, _mp3File);
 		}
    	});
    }
    
    //获取android唯一标识
    public String GetImeiStr()
	    {
		    	// The id comes straight from TelephonyManager.getDeviceId, with no fallback when
		    	// it returns nothing.
		    	TelephonyManager telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		    	
		    	return telephonyManager.getDeviceId();
	    }
    
	//获取android mac地址
	public String getMacAddress() {
        // Starts empty so that "" is returned when the Wi-Fi lookup throws; the exception is only
        // printed.
        String macAddress = "";
        try 
        {
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
        return macAddress;
    }
	
	//获取连接方式 
	public String GetNetType()
	    {
	    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   // Returns "none" when there is no manager or no active network, and also for mobile
		   // subtypes not listed here, such as LTE. Wi-Fi is matched by type first. Mobile
		   // subtypes then map to labels: CDMA to "sTwoG", EVDO 0/A/B to "sThreeG", GPRS and EDGE
		   // to "TwoG", and UMTS and HSDPA to "lThreeG".
		   String type = "none";
		   if (cm == null)
		   {
			   return type;
		   }
		   NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		   if (networkInfo == null)
		   {
			   return type;
		   }
		   if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		   {
		    type= "wifi";
		   }
		   else if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
		   {
		    type= "sTwoG";
		   }
		   else if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 
		     || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A 
		     || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B)
		   {
		    type= "sThreeG";
		   }
		    else if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS 
		     || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
		   {
		    type= "TwoG";
		   }
		    else if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS 
		     || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
		   {
		    type= "lThreeG";
		   }
			   
	    
	   return type;
	    }
	 
	//判断当前连接方式是否WIFI
	public boolean IsWifi()
	{
		// True only when the active network's type is Wi-Fi; a missing manager or no active
		// network gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null)
		{
			return false;
		}

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo == null) 
		{
			 return false;
		}
		
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
		    return true;
		}
		return false;
	}
	
	//获取SD卡根目录
	public String getSDPath()
	    {
		  // Empty string when external storage is not mounted; otherwise it holds the storage root
		  // path.
		  String sdDir = "";
		  boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
		  if(sdCardExist)
		  {                               
		      sdDir = Environment.getExternalStorageDirectory().getPath();     //获取跟目录
		   }
		   
		  return sdDir;
	    }
	
	// 关闭软键盘
	public void HideSoftKeyBoard()
	{
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    if (imm.isActive()) 
	    {
	        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	// 提交支付
	public void Pay(final int       _unitPrice,          // 单件商品价格
            		final String    _unitName,          // 商品名称
            		final int       _count,             // 商品数量
            		final String    _callBackInfo,      // 用于回调的自定义数据
            		final String    _callBackUrl)
	{
		// The SDK call is posted to the UI thread, with the arguments captured as finals.
		final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() 
        {
        	@Override
 			public void run() 
    		{
	    		SFOnlineHelper.pay(currentActivity, 
	                    		   _unitPrice, 
	                    		   _unitName, 
	                    		   _count, 
	                    		   _callBackInfo, 
	                    		   _callBackUrl,
	                    		   new SFOnlinePayResultListener()
								    {
								        // Success and failure results are not forwarded. Only
								        // onOderNo sends its result to the game, under the
								        // "ProvideCancel" method.
								        @Override
								        public void onSuccess(String result)
								        {
								        }
								        
								        @Override
								        public void onFailed(String result)
								        {
								        }
								        
								        @Override
								        public void onOderNo(String result)
								        {
								        	currentActivity.SendMsgToGame("ProvideCancel", result);
								        }
								    });
 			}
		});
	}
    
    // 退出登录
    public void LogOut()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() 
        {
        	 @Override
        	public void run() 
    		{
        		 // The result reaches the game through the onLogout callback registered in
        		 // YIJieInit, which sends OnLogoutResult.
        		 SFOnlineHelper.logout(currentActivity, "LoginOut");
    		}
        	
        });
    	
    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BatteryReceiver _batteryReceiver=new BatteryReceiver();
    
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                // Scale defaults to 100, so a missing extra still yields a percent.
                int scale = intent.getIntExtra("scale", 100);
                // Raw temperature extra, which Android reports in tenths of a degree Celsius.
                temperature=intent.getIntExtra("temperature", 0);  //温度
 
                // Percent charge from level and scale. A level of 45 on a scale of 50 gives
                // 45*100/50 = 90. Multiplying before dividing keeps integer math from truncating
                // to 0.
                battery = level * 100 / scale;
            }
        }
    }
    
    public int GetBattery() {
 
        return battery;
    }
    
    public int GetBatteryTemp() {
    	 
        return temperature;
    }
    
    public String GetPlatformId()
    {
    	// Empty until a login succeeds and onLoginSuccess stores the channel id with each '|'
    	// changed to '~'.
    	return platform_id;
    }
    
    //初始化易接平台
    public void YIJieInit()
    {
    	 final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
    	 
    	 // Relies on MainActivity.activity already being set, as onCreate arranges. The listener
    	 // stays registered and fires on each login result and each logout.
    	 SFOnlineHelper.onCreate(activity);
         SFOnlineHelper.setLoginListener(activity, new SFOnlineLoginListener()
	     {
             @Override
             public void onLoginSuccess(SFOnlineUser user, Object ext)
             {
            	 //替换平台id中的分隔符
            	 currentActivity.platform_id=user.getChannelId().replace('|','~');
            	 Log.i(TAG_YIJIE, "登录成功,platform_id="+currentActivity.platform_id);
            	 
            	 StringBuilder _s=new StringBuilder();
            	 String _sid=user.getToken().replace('|','~');
            	 String _gamename=user.getChannelUserId().replace('|','~');
            	 String _platform_id=user.getChannelId();
            	 // The message is "token|channelUserId|channelId", so the game can split it on
            	 // '|'. Separators inside the first two parts become '~', so a token "a|b" is sent
            	 // as "a~b". The channel id part is appended as given, unlike platform_id.
            	 _s.append(_sid)
            	   .append("|")
      	           .append(_gamename)
      	           .append("|")
      	           .append(_platform_id);
            	 // token不写入日志
            	 Log.i(TAG_YIJIE, "***|"+_gamename+"|"+_platform_id);
            	 currentActivity.SendMsgToGame("LoginResultSuccess", _s.toString());
             }

             @Override
             public void onLoginFailed(String result, Object ext) 
             {
            	 // Passes the SDK's failure text through unchanged.
            	 currentActivity.SendMsgToGame("LoginResultFail", result);
             }

             @Override
             public void onLogout(Object ext) 
             {
            	 currentActivity.SendMsgToGame("OnLogoutResult", "");
             }
	     });
    }
    //登录游戏
    public void YJLogin()
    {
    	final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() 
        {
        	 @Override
        	public void run() 
    		{
		        SFOnlineHelper.login(currentActivity, "Login");
    		}
        	
        });
    }
    
    void __VoiceInit()
    {
    	// A new helper replaces any earlier one each time VoiceInit runs.
    	_xfyIat=new xfyIat();
		_xfyIat.InitVoice(this);
    }
    
    // 复制assets中的目录到目标目录
    public void CopyAssets(String _assets_dir,String _target_dir)
    {
    	UnzipAssets.copyAssetsToSdCard(this.getApplicationContext() , _assets_dir, _target_dir);
    }
    /**
     * Besides GetPlatformId, ShowExistAlert compares this with one fixed channel id to decide
     * whether to ask before exiting.
     */
    String platform_id="";
    	
    private Long UserID;
    private String session;
    
    //统计
    Boolean __isStatistics_init=false;
    /**
     * Set by statistics_login and used as zoneId in later role records, so statistics_login should
     * run before statistics_selectrole.
     */
    String _server_id="";
    String _server_name="";
    /**
     * Cached role data. statistics_selectrole fills it, and statistics_level_up and onDestroy read
     * it. _role_id stays "" until a role is selected, and the "0" defaults appear in any record
     * built before then.
     */
    String _role_id="";
    String _role_name="";
    String _vip="0";
    String _gameGold="0";
    long __createroledata=0;
    String _role_level="0";
    
    static String TAG_YIJIE="yijie";
    static String TAG_STATISTICS="statistics";

  /**
   * Static values that _initGame assigns through the instance.
   */
  public static String cash_url;
  public static String server_id;
  public static String language_id;
  public static String character_id;
  
  public void _initGame(String server_id,String character_id,String cash_url,String language_id)
  {
    this.server_id = server_id;
    this.character_id=character_id;
    this.cash_url =cash_url;
    this.language_id = language_id;
    //save local text config
    try {
    	// A server "3", character "1001" and language "en" produce "3,1001,en".
    	StringBuilder _b=new StringBuilder();
    	_b.append(this.server_id)
    	  .append(",")
    	  .append(this.character_id)
    	  .append(",")
    	  .append(this.language_id);
		// Saves "server,character,language" privately. cash_url is not written. Write errors are
		// printed, and the service still starts.
		FileOutputStream fos = this.openFileOutput("gameinfo.txt",
				Context.MODE_PRIVATE);
		try {
			fos.write(_b.toString().getBytes());
		} finally {
			fos.close();
		}
	} 
    catch (IOException e) {
		e.printStackTrace();
	}
    // The service's context is handed over through a static field, so it is assigned before
    // startService.
    NotificationService.context=this;
    startService(new Intent(this,NotificationService.class));
  }
  
  public void statistics_Init(String channelid,String appkey)
  {
	  // Repeat calls are ignored once the agent has been configured.
	  if (__isStatistics_init==false)
	  {
		  Log.i(TAG_STATISTICS, "statistics_Init");
		  // Uses the static activity, which onCreate sets.
		  DCAgent.initConfig(MainActivity.activity, channelid, appkey);
		  __isStatistics_init=true;
	  }
  }
  public void statistics_login(String userid,String servid)
  {
	  // Stored even when statistics are not initialised, because it becomes the zoneId of later
	  // role records. Past the guard, only logging happens.
	  this._server_id=servid;
	  if (__isStatistics_init==false)
		  return;
	  Log.i(TAG_STATISTICS, "statistics_login:"+userid+","+servid);
  }
  public void statistics_selectrole(String _c_id,String _s_name, String vip, int level, String gameGold, String _c_name,int gender,long _createtime)
  {  
	  // Cached so that statistics_level_up and onDestroy can rebuild the same role record.
	  this.__createroledata=_createtime;
	  this._server_name=_s_name;
	  this._role_id=_c_id;
	  this._role_name=_c_name;
	  this._vip=vip;
	  this._gameGold=gameGold;
	  this._role_level =String.valueOf(level);
	  
	  Log.i(TAG_STATISTICS, "statistics_selectrole:"+_c_id);
	  DCAccount.login(_c_id,_s_name);
	  DCAccount.setLevel(level);
	  DCAccount.setGender(gender);
	  DCAccount.setGameServer(_s_name);
	  
	  JSONObject roleInfo = new JSONObject();
	  
	  final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
	  
	  final String _Level=Integer.toString(level);
      // Captured so the UI-thread Runnable uses the server id as it was at this call.
      final String _s_id = this._server_id;
	  
      // A JSONException is only printed, and the record is still sent with whatever keys were
      // already put.
      try {
  	    roleInfo.put("roleId", _c_id);
  	    roleInfo.put("roleName", _c_name);
  	    roleInfo.put("roleLevel", _Level);
  		roleInfo.put("zoneId", this._server_id);
  		roleInfo.put("zoneName", _s_name);
  		roleInfo.put("balance", this._gameGold);
  		roleInfo.put("vip", this._vip);
  		roleInfo.put("partyName", "无帮派");
  		roleInfo.put("roleCTime", String.valueOf(_createtime));
  	     } catch (JSONException e) {
  			e.printStackTrace();
  		}		 
      currentActivity.runOnUiThread(new Runnable() 
	   {
	       @Override
	       public void run() 
	     {	        	
	           // Both calls run in one Runnable, so the role data is set before the "enterServer"
	           // record is sent.
	           SFOnlineHelper.setRoleData(currentActivity, _c_id, _c_name, _Level, _s_id, _s_name);
	           SFOnlineHelper.setData(currentActivity, "enterServer", roleInfo.toString());
	     	}	     	
	   });
  }
  public void statistics_newplayer(String accountid)
  {
	  if (__isStatistics_init==false)
		  return;
	  
	  Log.i(TAG_STATISTICS, "statistics_newplayer:"+accountid);
  }
  public void statistics_level_up(String accountid,int old,int level,int leveltime)
  {
	  Log.i(TAG_STATISTICS, "statistics_level_up:"+accountid);
	  DCAccount.setLevel(level);
	  // Cached so that onDestroy reports the new level.
	  this._role_level = String.valueOf(level);
	  
	  JSONObject roleInfo = new JSONObject();
	  try {
	    	    roleInfo.put("roleId", accountid);
	    	    roleInfo.put("roleName", this._role_name);
	    	    roleInfo.put("roleLevel", String.valueOf(level));
	    		roleInfo.put("zoneId", this._server_id);
	    		roleInfo.put("zoneName", this._server_name);
	    		roleInfo.put("balance", this._gameGold);
	    		roleInfo.put("vip", this._vip);
	    		roleInfo.put("partyName", "无帮派");
	    		roleInfo.put("roleCTime", String.valueOf(this.__createroledata));
	    		// Unlike the other role records, this one also carries the level-change time from
	    		// leveltime.
	    		roleInfo.put("roleLevelMTime", String.valueOf(leveltime));
	    	     } catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    		 final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
	    	      currentActivity.runOnUiThread(new Runnable() 
	    		   {
	    		       @Override
	    		       public void run() 
	    		     {	        	
	    		           SFOnlineHelper.setData(currentActivity, "levelup", roleInfo.toString());
	    		     	}	     	
	    		   });
  }
  public void statistics_disablerole()
  {
	  Log.i(TAG_STATISTICS, "statistics_disablerole");
	  DCAccount.logout();
  }
  public void statistics_fight_start(String name)
  {
	  Log.i(TAG_STATISTICS, "statistics_fight_start:"+name);
	  DCLevels.begin(name); 	  
  }
  public void statistics_fight(String stage,String name,long time,int type,int hurt,String _msg)
  {
	  Log.i(TAG_STATISTICS, "statistics_fight:"+stage);
	  // A type of 1 marks the stage complete; any other value records a failure with _msg.
	  if (type==1)
	  {
	    DCLevels.complete(stage);
	  }
	  else
	  {
	    DCLevels.fail(stage,_msg);
	  }
  }
  public void statistics_createaccount(String accountid,int level,int time,String name,String servid,String zone,String platform,String platformid,String zoneid,long createtime)
  {
	  Log.i(TAG_STATISTICS, "statistics_createaccount:"+accountid);
	  
	  JSONObject roleInfo = new JSONObject();
	  
	  // A new role starts at level 1, so the record uses fixed values for level, balance and vip
	  // rather than the cached fields.
	  this._role_level="1";
	  
	  try {
	  	    roleInfo.put("roleId", accountid);
	  	    roleInfo.put("roleName", name);
	  	    roleInfo.put("roleLevel", "1");
	  		roleInfo.put("zoneId", zoneid);
	  		roleInfo.put("zoneName", zone);
	  		roleInfo.put("balance", "0");
	  		roleInfo.put("vip", "0");
	  		roleInfo.put("partyName", "无帮派");
	  		roleInfo.put("roleCTime", String.valueOf(createtime));
	  	     } catch (JSONException e) {
	  			e.printStackTrace();
	  		}	
	  
	  final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
	 
      currentActivity.runOnUiThread(new Runnable() 
       {
           @Override
           public void run() 
         {	        	 
             SFOnlineHelper.setData(currentActivity, "createrole", roleInfo.toString());
         	}	     	
       });
  }
  public void statistics_taskStart(String id,int type)
  {
	  Log.i(TAG_STATISTICS, "statistics_taskStart:"+id);
	  DCTask.begin(id, type);
  }
  public void statistics_taskcomplete(String id,int type,String name,long uptime,int type1,int type2,String cmess)
  {
	  Log.i(TAG_STATISTICS, "statistics_taskcomplete:"+id);
	  // Only id is forwarded; the other arguments are not used.
	  DCTask.complete(id);
  }
  
  public void ShowExistAlert() 
  {
	  final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
	  // Copied so the UI-thread Runnable reads the id as it was when this was called.
	  final String _platform_id=this.platform_id;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For one fixed channel id, a confirm dialog appears first and the SDK exit runs
				// only after OK. For every other id, the SDK exit runs at once.
				if(_platform_id.trim().equals("C826E32D4F9C1C68")) {
						

			android.app.AlertDialog.Builder _alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
			_alertDialog.setTitle(R.string.app_name);
			_alertDialog.setMessage(R.string.exit_confirm);
			_alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SFOnlineHelper.exit(currentActivity, new SFOnlineExitListener() {
					   
					   @Override
					     public void onSDKExit(boolean isChannelExit) 
					   {
					        // The app closes only when the SDK reports a channel exit; otherwise
					        // the callback does nothing and the game keeps running.
					        if (isChannelExit) 
					        {
						      Log.i(TAG_YIJIE, "onSDKExit huawei");
						      
					          try {
						           // Waits 500 ms, then calls onDestroy, which sends the
						           // exitServer record, unregisters the receiver and releases the
						           // SDK, and then ends the process.
						           Thread.sleep(500);
					        } catch (InterruptedException e) {
					        	 Log.e(TAG_YIJIE, " huawei sleep error");
						        }
			
				            currentActivity.onDestroy();
						 
				            android.os.Process.killProcess(android.os.Process.myPid());
				            System.exit(0);
					         }
					    }
					 // When the channel provides no exit screen, the app always closes the same
					 // way.
					 @Override 
					 public void onNoExiterProvide()
				     {
					    Log.e(TAG_YIJIE, "onNoExiterProvide huawei");
						try {
						Thread.sleep(500);
						} catch (InterruptedException e) {
						Log.i(TAG_YIJIE, "sleep error huawei");
						}
			
						currentActivity.onDestroy();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
					   });
				}
			});
			_alertDialog.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The cancel button has no action, so pressing it just closes the dialog.
			_alertDialog.create().show();
			}
			else
			{	
		 // Same exit handling as the dialog branch, without asking first.
		 SFOnlineHelper.exit(currentActivity, new SFOnlineExitListener() {
		   
		   @Override
		     public void onSDKExit(boolean isChannelExit) 
		   {
		        if (isChannelExit) 
		        {
			      Log.i(TAG_YIJIE, "onSDKExit");
			      
		          try {
			           Thread.sleep(500);
		        } catch (InterruptedException e) {
		        	 Log.e(TAG_YIJIE, "sleep error");
			        }
	
	            currentActivity.onDestroy();
			 
	            android.os.Process.killProcess(android.os.Process.myPid());
	            System.exit(0);
		         }
		    }
		 @Override 
		 public void onNoExiterProvide()
	     {
		    Log.e(TAG_YIJIE, "onNoExiterProvide");
			try {
			Thread.sleep(500);
			} catch (InterruptedException e) {
			Log.i(TAG_YIJIE, "sleep error");
			}
	
			currentActivity.onDestroy();
			
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		};
		
		   
		   }); 
			}
			}	

         
		}); 
  }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
 MainActivity.activity=this;
 // Keeps the screen on while this activity's window is shown.
 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
 
 IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
 
 // Battery-changed is a sticky broadcast, so the receiver gets the current level right after
 // registering, and later changes too.
 registerReceiver(_batteryReceiver, ifilter); 
 
 // Runs after MainActivity.activity is set, because the SDK setup passes that static reference.
 YIJieInit();
 
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
 super.onActivityResult(requestCode, resultCode, data);

 }
 @Override
 public void onDestroy() 
 {
	 
 // An "exitServer" record is sent only once _role_id has been replaced since its initial value,
 // that is, after statistics_selectrole has run.
 if (this._role_id != "")
 {
	 JSONObject roleInfo = new JSONObject();
	    
	 final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
	 
	 try {
	    roleInfo.put("roleId", this._role_id);
	    roleInfo.put("roleName", this._role_name);
	    roleInfo.put("roleLevel", this._role_level);
	    roleInfo.put("zoneId", this._server_id);
	    roleInfo.put("zoneName", this._server_name);
	    roleInfo.put("balance", this._gameGold);
	    roleInfo.put("vip", this._vip);
	    roleInfo.put("partyName", "无帮派");
	    roleInfo.put("roleCTime", String.valueOf(this.__createroledata));
	     } catch (JSONException e) {
		e.printStackTrace();
	}
	      
      currentActivity.runOnUiThread(new Runnable() 
	   {
	       @Override
	       public void run() 
	     {	        	
	           SFOnlineHelper.setData(currentActivity, "exitServer", roleInfo.toString());
	     	}
	   });
 
 }
 // Undoes the registration from onCreate and clears the static reference. The SDK cleanup and the
 // analytics upload come after super.onDestroy.
 unregisterReceiver(_batteryReceiver);
 MainActivity.activity=null;
 super.onDestroy();
 SFOnlineHelper.onDestroy(this);
 
 if (__isStatistics_init)
 DCAgent.uploadNow();
 }

 @Override
 public void onPause() {
 super.onPause();
 // Lifecycle forwards use the static activity; DCAgent is told only after statistics_Init.
 SFOnlineHelper.onPause(activity);
 if (__isStatistics_init)
 DCAgent.onPause(activity);
 }

 @Override
 public void onRestart() {
 super.onRestart();
 SFOnlineHelper.onRestart(activity);
 }

 @Override
 public void onResume() {
 super.onResume();
 SFOnlineHelper.onResume(activity);
 if (__isStatistics_init)
 DCAgent.onResume(activity);
 }

 @Override
 public void onStop() {
 super.onStop();
 SFOnlineHelper.onStop(activity);
 }
 public void showMarket(String pkgName)
 {
 final MainActivity currentActivity = (MainActivity)UnityPlayer.currentActivity;
 try 
 {
 // The null check raises ActivityNotFoundException, so one catch handles both a missing store app
 // and a failed start.
 Intent it = currentActivity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
 // 未安装应用商店时改用浏览器打开
 if (it == null)
   throw new ActivityNotFoundException();
 // Points the intent at the store's URL handler, with a market link for pkgName.
 it.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
 it.setData(Uri.parse("market://details?id=" + pkgName));
 currentActivity.startActivity(it);
 } 
 catch (ActivityNotFoundException anf) 
   {
	    // Opens the store's web page for pkgName instead.
	    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
   }
 }

}
