/*
 * YxAudioLib: MainActivity's native WAV-to-MP3 conversion, encoded by LAME.
 * convertmp3 reports the bytes of the WAV read so far, header included, through
 * setConvertProgress(int) of the class it is given; the last report is the whole file size.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

#define FRAMES 4096

static volatile int stopped = 0;

static unsigned int le32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

JNIEXPORT jstring JNICALL Java_com_elrivel_tzcq_MainActivity_getLameVersion(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT void JNICALL Java_com_elrivel_tzcq_MainActivity_stop(JNIEnv *env, jobject thiz)
{
	stopped = 1;
}

/* Reads the header up to the data chunk; gives its size in bytes, or -1 when it is no WAV. */
static long read_header(FILE *wav, int *channels, int *rate)
{
	unsigned char head[12], chunk[8], fmt[16];
	if (fread(head, 1, 12, wav) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4))
		return -1;
	while (fread(chunk, 1, 8, wav) == 8) {
		unsigned int size = le32(chunk + 4);
		if (!memcmp(chunk, "data", 4))
			return size;
		if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
			if (fread(fmt, 1, 16, wav) != 16)
				return -1;
			*channels = fmt[2] | (fmt[3] << 8);
			*rate = (int) le32(fmt + 4);
			size -= 16;
		}
		if (fseek(wav, size + (size & 1), SEEK_CUR))
			return -1;
	}
	return -1;
}

JNIEXPORT void JNICALL Java_com_elrivel_tzcq_MainActivity_convertmp3(JNIEnv *env, jobject thiz,
		jstring wavPath, jstring mp3Path, jstring unityClass)
{
	const char *wavName = (*env)->GetStringUTFChars(env, wavPath, NULL);
	const char *mp3Name = (*env)->GetStringUTFChars(env, mp3Path, NULL);
	const char *className = (*env)->GetStringUTFChars(env, unityClass, NULL);
	jclass cls = (*env)->FindClass(env, className);
	jmethodID progress = cls ? (*env)->GetMethodID(env, cls, "setConvertProgress", "(I)V") : NULL;
	FILE *wav = fopen(wavName, "rb");
	FILE *mp3 = fopen(mp3Name, "wb");
	int channels = 1, rate = 16000;
	long fileSize, total;
	short pcm[FRAMES * 2];
	unsigned char out[FRAMES * 5 / 4 + 7200];
	lame_t lame;
	size_t n;
	int bytes;

	stopped = 0;
	if (!progress || !wav || !mp3 || read_header(wav, &channels, &rate) < 0 || channels < 1 || channels > 2)
		goto done;
	total = ftell(wav);
	fseek(wav, 0, SEEK_END);
	fileSize = ftell(wav);
	fseek(wav, total, SEEK_SET);

	lame = lame_init();
	lame_set_num_channels(lame, channels);
	lame_set_in_samplerate(lame, rate);
	lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
	if (lame_init_params(lame) < 0) {
		lame_close(lame);
		goto done;
	}
	while (!stopped && (n = fread(pcm, 2 * channels, FRAMES, wav)) > 0) {
		total += n * 2 * channels;
		if (channels == 2)
			bytes = lame_encode_buffer_interleaved(lame, pcm, n, out, sizeof(out));
		else
			bytes = lame_encode_buffer(lame, pcm, pcm, n, out, sizeof(out));
		if (bytes > 0)
			fwrite(out, 1, bytes, mp3);
		if (total < fileSize)
			(*env)->CallVoidMethod(env, thiz, progress, (jint) total);
	}
	bytes = lame_encode_flush(lame, out, sizeof(out));
	if (bytes > 0)
		fwrite(out, 1, bytes, mp3);
	lame_close(lame);
	if (!stopped)
		(*env)->CallVoidMethod(env, thiz, progress, (jint) fileSize);

done:
	if (wav)
		fclose(wav);
	if (mp3)
		fclose(mp3);
	(*env)->ReleaseStringUTFChars(env, wavPath, wavName);
	(*env)->ReleaseStringUTFChars(env, mp3Path, mp3Name);
	(*env)->ReleaseStringUTFChars(env, unityClass, className);
}
