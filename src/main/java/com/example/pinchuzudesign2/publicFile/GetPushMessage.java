package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

/**
 * A push payload: its text, whether to read it aloud, and its kind (1 = the order's state changed).
 */
public class GetPushMessage {

	@Expose
	private String value;
	@Expose
	private boolean speak;
	@Expose
	private int type;

	public String getValue() {
		return value;
	}

	public boolean isSpeak() {
		return speak;
	}

	public int getType() {
		return type;
	}
}
