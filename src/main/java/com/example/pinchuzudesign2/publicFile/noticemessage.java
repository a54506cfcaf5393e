package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

/**
 * The home screen banner: the address of its picture ("" for no banner) and of the page it opens.
 */
public class noticemessage {

	@Expose
	private String picUrl = "";
	@Expose
	private String webUrl = "";

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
