// Stand-in for the speech SDK's (iFlytek) class com.iflytek.ui.RecognizerDialog, written from the
// app's calls (SearchAddrActivity). Not the vendor's code: the microphone and the cloud
// recognizer are replaced by a dialog where the user types what they would say.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Voice input dialog. OK hands the typed text to the listener as one result and ends normally;
 * cancel ends with a SpeechError.
 */
public class RecognizerDialog {

	private final Context context;
	private RecognizerDialogListener listener;

	/**
	 * @param params the recognizer's settings (app id); the typed input needs none
	 */
	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	/**
	 * Chooses the recognition engine; the typed input needs none, so the values are not used.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText input = new EditText(context);
		input.setHint("请输入要说的话");
		new AlertDialog.Builder(context)
				.setTitle("语音输入")
				.setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(input.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onEnd(new SpeechError("取消"));
					}
				})
				.show();
	}
}
