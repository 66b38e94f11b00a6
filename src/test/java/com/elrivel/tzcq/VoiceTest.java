/*
 * Tests speech input and audio conversion through MainActivity's static voice calls. A fake
 * microphone is a generated WAV whose path goes in the iat.mic property, with a mic.txt beside it
 * holding the expected words. VoiceInit must run first and sets root for the recordings. Results
 * return as game messages. The MP3 conversion finishes after the call returns, so that test polls
 * and idles until the completion message arrives.
 */
package com.elrivel.tzcq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VoiceTest extends GameTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String root;

	@Before
	public void setUpRoot() {
		// root ends in a slash because recording paths in results are relative to it, as in root +
		// "recording/last_speak1.wav".
		root = folder.getRoot().getPath() + "/";
	}

	@After
	public void clearMic() {
		System.clearProperty("iat.mic");
	}

	// A 16-bit mono PCM WAV of a tone, as the microphone would record it.
	private File wav(String name, int samples) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte RIFF header: chunk size 36 + data bytes, then a 16-byte fmt block. It holds
		// PCM format 1, one channel, 16000 Hz, byte rate 16000 × 2 = 32000, block align 2 and 16
		// bits. Last comes the data length, samples × 2.
		buf.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			// A sine of amplitude 12000 sits inside the 16-bit range, so the recording is not
			// silent.
			buf.putShort((short) (12000 * Math.sin(i * 0.1)));
		}
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), buf.array());
		return file;
	}

	private void microphoneHears(String text) throws Exception {
		// 8000 samples are half a second at 16000 Hz, or 16000 data bytes.
		File mic = wav("mic.wav", 8000);
		Files.write(new File(folder.getRoot(), "mic.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.setProperty("iat.mic", mic.getPath());
	}

	private void voiceInit() {
		activity.VoiceInit(root);
		idle();
	}

	@Test
	public void voiceInitGetsReady() {
		voiceInit();
		assertEquals(Arrays.asList(""), messages("OnVoiceError"));
		assertEquals(1, messages("onReady").size());
	}

	@Test
	public void dictationSendsVolumeThenTheWordsAndTheRecording() throws Exception {
		microphoneHears("hello world");
		voiceInit();
		MainActivity.StartVoice();
		idle();
		assertEquals(1, messages("onReadyForSpeech").size());
		assertEquals(1, messages("onBeginningOfSpeech").size());
		List<String> volumes = messages("OnVolumeChanged");
		// 16000 data bytes in chunks of 3200 give five "level|Base64 chunk" messages. Each chunk
		// is 1600 samples, a tenth of a second.
		assertEquals(5, volumes.size());
		String[] first = volumes.get(0).split("\\|");
		assertTrue(Integer.parseInt(first[0]) > 0);
		assertEquals(3200, Base64.decode(first[1], Base64.DEFAULT).length);

		MainActivity.StopVoice();
		idle();
		String file = messages("OnVoiceEndSpeak").get(0);
		assertTrue(file.matches("recording/last_speak\\d+\\.wav"));
		// The result joins the words and the saved recording path with a pipe, and that file must
		// match the microphone WAV byte for byte.
		assertEquals(Arrays.asList("hello world|" + file), messages("OnVoiceResult"));
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("iat.mic")).toPath()),
				Files.readAllBytes(new File(root + file).toPath()));
	}

	@Test
	public void voiceCallsBeforeVoiceInitReportIt() {
		MainActivity.StartVoice();
		MainActivity.isInstallOffline();
		idle();
		assertEquals(Arrays.asList("xfyIat未初始化", "xfyIat未初始化"), messages("OnVoiceError"));
	}

	@Test
	public void startWithoutMicrophoneReportsItsCode() {
		voiceInit();
		MainActivity.StartVoice();
		idle();
		// The empty error comes from VoiceInit; the second one is the code reported when iat.mic
		// is unset.
		assertEquals(Arrays.asList("", "20006"), messages("OnVoiceError"));
		assertEquals(0, messages("onReadyForSpeech").size());
	}

	@Test
	public void cancelDropsTheRecordingWithoutResult() throws Exception {
		microphoneHears("hello");
		voiceInit();
		MainActivity.StartVoice();
		MainActivity.CancelVoice();
		MainActivity.StopVoice();
		idle();
		assertEquals(0, messages("OnVoiceResult").size());
		assertEquals(0, messages("OnVoiceEndSpeak").size());
		// Cancelling before stop leaves no result, no end message and no file under recording.
		assertFalse(new File(root, "recording").list().length > 0);
	}

	@Test
	public void offlineComponentIsReportedOrOffered() throws Exception {
		voiceInit();
		MainActivity.isInstallOffline();
		idle();
		String offer = messages("OnVoiceEvent").get(0);
		assertTrue(offer.startsWith("getinfo:offline:0|url:http"));

		// _xfyIat is private, so reflection is used to call processInstall on it directly.
		Field iat = MainActivity.class.getDeclaredField("_xfyIat");
		iat.setAccessible(true);
		((xfyIat) iat.get(activity)).processInstall();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(offer.substring("getinfo:offline:0|url:".length()), opened.getDataString());

		PackageInfo offline = new PackageInfo();
		offline.packageName = com.iflytek.cloud.SpeechUtility.SERVICE_PACKAGE;
		// Once a package with the service package name is installed, the offline flag becomes 1
		// and no URL follows.
		shadowOf(activity.getPackageManager()).installPackage(offline);
		MainActivity.isInstallOffline();
		idle();
		assertEquals("getinfo:offline:1|", messages("OnVoiceEvent").get(1));
	}

	@Test
	public void dictationResultJoinsItsWords() {
		assertEquals("你好 world", JsonParser.parseIatResult(
				"{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"你好 \"},{\"w\":\"泥嚎\"}]},{\"cw\":[{\"w\":\"world\"}]}]}"));
		assertEquals("", JsonParser.parseIatResult("not json"));
	}

	@Test
	public void wavConvertsToMp3WithProgress() throws Exception {
		File wav = wav("in.wav", 16000);
		File mp3 = new File(folder.getRoot(), "out.mp3");
		assertTrue(activity.getLameVersion().matches("\\d+\\.\\d+.*"));
		voiceInit();
		MainActivity.ConvertWav3Mp3(wav.getPath(), mp3.getPath());
		for (int i = 0; i < 200 && messages("OnConvert2Mp3Complete").isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		// 32044 is the whole WAV, a 44-byte header plus 16000 samples × 2 bytes, reported as
		// done/total.
		assertEquals(Arrays.asList("32044/32044"), messages("OnConvert2Mp3Complete"));
		assertEquals(Arrays.asList("25", "51", "76"), messages("OnConvert2Mp3Progress"));
		byte[] head = Arrays.copyOf(Files.readAllBytes(mp3.toPath()), 3);
		// An MP3 starts either with an ID3 tag or with a frame sync of eleven set bits: 0xFF, then
		// the top three bits of the next byte.
		assertTrue(new String(head, StandardCharsets.ISO_8859_1).equals("ID3") || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0));
		assertTrue(mp3.length() > 1000);
	}

	@Test
	public void missingWavIsAnError() {
		MainActivity.ConvertWav2Mp3(root + "none.wav", root + "none.mp3");
		assertEquals(Arrays.asList("ConvertWav2Mp3:wav file is not exists"), messages("OnVoiceError"));
	}
}
