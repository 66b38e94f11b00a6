/*
 * Wraps a cloud or local speech recognizer and reports each stage to the game as named events
 * through MainActivity.SendMsgToGame. InitVoice must run first: it registers the app id, creates
 * the recognizer and reports readiness through mInitListener. Each _startVoice sets the engine and
 * a fresh wav recording path, clears earlier partial results and starts listening with
 * mRecoListener. recordState is moved by _startVoice, _stopVoice, _cancelVoice and the listener
 * callbacks. It decides when volume is reported and when an end event follows a result.
 */
package com.elrivel.tzcq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class xfyIat {

	private static String TAG = xfyIat.class
			.getSimpleName();
	
	private MainActivity _mainActivity;
	private SpeechRecognizer mIat;
	/**
	 * Partial results keyed by a field of each result's JSON; insertion order keeps the joined
	 * text in arrival order.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";
	private int recordState = 0; 		// 0:无  1:正在录音   2:录音结束   3:取消
	private long speechEndTime = -1;
	/**
	 * Static, so recording file numbers keep rising across instances: 0, 1, 2 and so on.
	 */
	private static int __speak_id=0;
	private static String speak_fileName = "";
	
	public void  InitVoice(MainActivity mainActivity){
		_mainActivity = mainActivity;
		// 创建SpeechRecognizer对象
		SpeechUtility.createUtility(_mainActivity, "appid=" + "YOUR_IFLYTEK_APPID");
		mIat = SpeechRecognizer.createRecognizer(_mainActivity, mInitListener);
	}
	
	
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// On success, an empty OnVoiceError is sent first, then onReady.
			if (code != 0) {
        		_mainActivity.SendMsgToGame("OnVoiceError", code+"");

			} else {
				// 初始化成功，可以听写了
				_mainActivity.SendMsgToGame("OnVoiceError", "");
				_mainActivity.SendMsgToGame("onReady", "");
			}
		}
	};
	
	/**
	 * Sends getinfo:offline:1| when the local service is installed; otherwise it sends
	 * getinfo:offline:0|url: followed by the component URL, which processInstall opens.
	 */
	public void  _getConfigInfo(){
		StringBuilder st = new StringBuilder();
		if(SpeechUtility.getUtility().checkServiceInstalled()){
			st.append("offline:1|");
		}else{
			st.append("offline:0|");
			st.append("url:"+SpeechUtility.getUtility().getComponentUrl());
		}
		_mainActivity.SendMsgToGame("OnVoiceEvent", "getinfo:"+st.toString());
	}
	
	public void processInstall(){
		Uri uri = Uri.parse(SpeechUtility.getUtility().getComponentUrl());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		_mainActivity.startActivity(it);
	}
	
	
	/**
	 * Resets the state to idle before setParam; a nonzero startListening code is sent to the game
	 * as OnVoiceError.
	 */
	public void _startVoice(){
		recordState = 0;
		setParam();
		mIatResults.clear();
		int ret = mIat.startListening(mRecoListener);
		if (ret != 0) {
    		_mainActivity.SendMsgToGame("OnVoiceError", ret+"");
		} else {
    		_mainActivity.SendMsgToGame("onReadyForSpeech", "");
		}
	}

	public void _cancelVoice(){
		recordState = 3;
		mIat.cancel();
	}
	
	

	public void _stopVoice() {
		// Marks the end of input, so the next onResult also sends OnVoiceEndSpeak and returns the
		// state to idle.
		recordState = 2;

		mIat.stopListening();
	}

	public void setParam() {

		// If the local service is installed, the engine is mix on wifi and local otherwise; if it
		// is not installed, the engine is cloud.
		if(SpeechUtility.getUtility().checkServiceInstalled()){
			if (_mainActivity.GetNetType()=="wifi") {
				mEngineType = "mix";
			} else {
				mEngineType = "local";
			}
		} else {
			mEngineType = "cloud";
		}
		
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		String lag = "";
		mIat.setParameter("language", lag);
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");

		mIat.setParameter("", "4000");
		mIat.setParameter("", "4000");

		//语音有效时间
		mIat.setParameter("speech_timeout", "32000");

		mIat.setParameter("", "0");

		// 设置音频保存格式与路径
		mIat.setParameter("audio_format", "wav");
		// The first call gives recording/last_speak0.wav and the next gives last_speak1.wav; this
		// name is later sent with results and end events.
		speak_fileName = "recording/last_speak"+__speak_id+".wav";
		__speak_id++;
		mIat.setParameter("asr_audio_path", _mainActivity.APP_Asset_Root_Path+speak_fileName);
	}
	
	private RecognizerListener mRecoListener = new RecognizerListener() {
		
		public void onVolumeChanged(int volume, byte[] data) {

			//只在录音中时上报音量
			if (recordState == 1) { 
				
				// Sends the volume and the encoded audio bytes as volume|encoded; this happens
				// only after onBeginOfSpeech and before a stop or cancel.
				BASE64Encoder encoder = new BASE64Encoder();
				String source = encoder.encode(data);

        		_mainActivity.SendMsgToGame("OnVolumeChanged", volume+"|"+source);

			}
		}
		
		//开始录音
		public void onBeginOfSpeech() {
			recordState = 1;
    		_mainActivity.SendMsgToGame("onBeginningOfSpeech", "");
		}
		//结束录音
		public void onEndOfSpeech() {
    		_mainActivity.SendMsgToGame("OnVoiceEndSpeak", speak_fileName);
		}
		//扩展用接口
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj){

		}
		
		// A result replaces any earlier one with the same key, and all stored text is resent
		// joined with no separator. For example, parts "good" then "day" give
		// goodday|recording/last_speak0.wav.
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());

			// Stays null if the result JSON cannot be parsed; the map accepts null as a key.
			String sn = null;
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				sn = resultJson.optString("");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mIatResults.put(sn, text);

			StringBuffer resultBuffer = new StringBuffer();
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}
			resultBuffer.append("|"+speak_fileName);
    		_mainActivity.SendMsgToGame("OnVoiceResult", resultBuffer.toString());
			// After _stopVoice, the result also emits OnVoiceEndSpeak, so the game may receive
			// that event both here and from onEndOfSpeech.
			if(recordState == 2) {
				_mainActivity.SendMsgToGame("OnVoiceEndSpeak", speak_fileName);

				recordState = 0;
			}
		}
		
		public void onError(SpeechError error) {


        	_mainActivity.SendMsgToGame("OnVoiceError", "error:" + error.getPlainDescription(true));
		}
	};
	
	public void _convertWav3Mp3(String wavpath,String mp3path){
		// Passes both paths straight to MainActivity.ConvertWav2Mp3.
		MainActivity.ConvertWav2Mp3(wavpath,mp3path);
	}

}
