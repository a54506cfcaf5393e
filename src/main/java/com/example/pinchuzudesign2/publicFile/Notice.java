package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * One notice in a user's list: its kind (0 ride, 1 match, 4 message from the partner, 5 system),
 * its text and when it was made.
 */
public class Notice {

	@Expose
	private int type;
	@Expose
	private String content;
	@Expose
	private Date ctime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}
}
