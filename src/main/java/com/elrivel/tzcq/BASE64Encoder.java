/*
 * Turns raw bytes into Base64 text through android.util.Base64, with no line breaks in the output.
 */
package com.elrivel.tzcq;

import android.util.Base64;

public class BASE64Encoder {

	// The audio chunk as one line of standard Base64, so that it fits in a game message.
	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
