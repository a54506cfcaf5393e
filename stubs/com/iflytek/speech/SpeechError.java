// Stand-in for the speech SDK's (iFlytek) class com.iflytek.speech.SpeechError, written from the
// app's calls (SearchAddrActivity). Not the vendor's code.
package com.iflytek.speech;

/**
 * Why a recognition ended without a result.
 */
public class SpeechError extends Exception {

	public SpeechError(String message) {
		super(message);
	}
}
