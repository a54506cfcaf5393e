/*
 * Stand-in for the ride-sharing server's own class org.jikei.web.dao.ServerSendCommand (its
 * library is not available). Both the app and the stand-in server in org.jikei.web.server use it.
 */
package org.jikei.web.dao;

import com.google.gson.annotations.Expose;

/**
 * The envelope of every server reply: whether the request succeeded, a value (text or JSON), a
 * second value and an error code (null when there is none).
 */
public class ServerSendCommand {

	@Expose
	private boolean isrequest;
	@Expose
	private String value;
	@Expose
	private String other;
	@Expose
	private Integer errorCode;

	public boolean isIsrequest() {
		return isrequest;
	}

	public void setIsrequest(boolean isrequest) {
		this.isrequest = isrequest;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
}
