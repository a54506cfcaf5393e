// Stand-in for the speech SDK's (iFlytek) interface com.iflytek.ui.RecognizerDialogListener,
// written from the app's calls (SearchAddrActivity). Not the vendor's code.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Receives what a RecognizerDialog recognized, then the end of the recognition.
 */
public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/**
	 * @param error null when the recognition ended normally
	 */
	void onEnd(SpeechError error);
}
