/*
 * Stand-in for the speech service's recognizer and the microphone. The microphone is the 16-bit
 * mono PCM WAV named by the setting iat.mic; what the service hears is the text file beside it
 * (same name, .txt). Callbacks come on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	public static final int ERROR_NO_MIC = 20006;
	private static final int CHUNK = 3200;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;
	private File recording;
	private String heard;

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.handler.post(new Runnable() {
			@Override
			public void run() {
				initListener.onInit(0);
			}
		});
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		String mic = System.getProperty("iat.mic");
		byte[] wav;
		try {
			wav = Files.readAllBytes(new File(mic).toPath());
			File text = new File(mic.replaceAll("\\.wav$", "") + ".txt");
			heard = text.exists() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim() : "";
			// With no asr_audio_path set, new File(null) throws and the call returns ERROR_NO_MIC;
			// the speech service itself dictates without that setting, which only names where to
			// save the audio.
			recording = new File(params.get("asr_audio_path"));
			recording.getParentFile().mkdirs();
			Files.write(recording.toPath(), wav);
		} catch (IOException | RuntimeException e) {
			return ERROR_NO_MIC;
		}
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		ByteBuffer data = pcm(wav);
		// Every volume callback is queued at once, before this returns; the speech service reports
		// volume as the microphone records.
		while (data.hasRemaining()) {
			final byte[] chunk = new byte[Math.min(CHUNK, data.remaining())];
			data.get(chunk);
			final int volume = volume(chunk);
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onVolumeChanged(volume, chunk);
				}
			});
		}
		return 0;
	}

	public void stopListening() {
		if (listener == null) {
			return;
		}
		final RecognizerListener current = listener;
		listener = null;
		final RecognizerResult result = new RecognizerResult(result(heard));
		handler.post(new Runnable() {
			@Override
			public void run() {
				current.onEndOfSpeech();
				current.onResult(result, true);
			}
		});
	}

	public void cancel() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
		if (recording != null) {
			recording.delete();
		}
	}

	// The samples of the WAV's data chunk.
	private static ByteBuffer pcm(byte[] wav) {
		ByteBuffer buf = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int pos = 12;
		while (pos + 8 <= wav.length) {
			String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
			int size = buf.getInt(pos + 4);
			if (id.equals("data")) {
				return ByteBuffer.wrap(wav, pos + 8, Math.min(size, wav.length - pos - 8));
			}
			pos += 8 + size + (size & 1);
		}
		return ByteBuffer.allocate(0);
	}

	// 0 to 30 from the chunk's root mean square.
	private static int volume(byte[] chunk) {
		ByteBuffer buf = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
		double sum = 0;
		int n = chunk.length / 2;
		for (int i = 0; i < n; i++) {
			double s = buf.getShort(i * 2);
			sum += s * s;
		}
		return n == 0 ? 0 : (int) Math.min(30, Math.sqrt(sum / n) / 1000);
	}

	// One final result: each word, with the space after it, as one entry of "ws".
	private static String result(String text) {
		JSONArray ws = new JSONArray();
		try {
			if (!text.isEmpty()) {
				for (String word : text.split("(?<=\\s)")) {
					ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
				}
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
