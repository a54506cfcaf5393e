package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

import org.jikei.web.dao.ServerSendCommand;

/**
 * A server reply about orders: the envelope plus the order state after an answer, the reply type,
 * the order's departure type, the meeting points (JSON list of {@link Meet}) and the distance in
 * km between the two riders' starts.
 */
public class ServerSendCommandOrder extends ServerSendCommand {

	@Expose
	private int orderState;
	@Expose
	private int type;
	@Expose
	private int goType;
	@Expose
	private String meets;
	@Expose
	private double dis;

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGoType() {
		return goType;
	}

	public void setGoType(int goType) {
		this.goType = goType;
	}

	public String getMeets() {
		return meets;
	}

	public void setMeets(String meets) {
		this.meets = meets;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}
}
