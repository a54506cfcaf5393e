package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

/**
 * The last position a rider sent while heading for the meeting point: the rider's phone and the
 * point as [longitude, latitude].
 */
public class Meet {

	@Expose
	private String myPhone;
	@Expose
	private Double[] qdPoint;

	public String getMyPhone() {
		return myPhone;
	}

	public void setMyPhone(String myPhone) {
		this.myPhone = myPhone;
	}

	public Double[] getQdPoint() {
		return qdPoint;
	}

	public void setQdPoint(Double[] qdPoint) {
		this.qdPoint = qdPoint;
	}
}
