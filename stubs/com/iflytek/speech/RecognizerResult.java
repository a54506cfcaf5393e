// Stand-in for the speech SDK's (iFlytek) class com.iflytek.speech.RecognizerResult, written from
// the app's calls (SearchAddrActivity). Not the vendor's code.
package com.iflytek.speech;

/**
 * One recognized text.
 */
public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
