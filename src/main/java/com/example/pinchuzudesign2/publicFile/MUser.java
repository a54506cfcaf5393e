/*
 * Plain Gson data holder: each @Expose field is read from the server's JSON and has a getter and
 * setter. The initializers run in the implicit no-arg constructor that Gson uses, so a key missing
 * from the reply keeps its default: "" for most strings and [0.0, 0.0] for the two points. objid
 * and phone have no default and stay null.
 */
package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

/**
 * A user as the server sends it: identity, nickname and sex, wallet (money paid in, total balance,
 * usable balance) and the commute route (addresses, times, weekdays "1,3,0", points [lng, lat]).
 */
public class MUser {

	@Expose
	private String objid;
	@Expose
	private String phone;
	@Expose
	private String clientIdA = "";
	@Expose
	private String name = "";
	/**
	 * Sent unchanged to ModifyNameActivity under the key "sex"; 0 when the key is absent.
	 */
	@Expose
	private int sex;
	@Expose
	private double XianJin;
	/**
	 * The profile screen shows this through DecimalFormat "0.0", so 12.34 reads as 12.3.
	 */
	@Expose
	private double YuEAll;
	@Expose
	private double YuEKeYong;
	@Expose
	private String qidian = "";
	@Expose
	private String zdian = "";
	@Expose
	private String goTime = "";
	@Expose
	private String backTime = "";
	@Expose
	private String workday = "";
	@Expose
	private Double[] qiDianXY = {0.0, 0.0};
	@Expose
	private Double[] zDianXY = {0.0, 0.0};

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getClientIdA() {
		return clientIdA;
	}

	public void setClientIdA(String clientIdA) {
		this.clientIdA = clientIdA;
	}

	/**
	 * An explicit null in the JSON still overrides the "" default, which is why callers wrap the
	 * name in StringUtils.defaultString.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public double getXianJin() {
		return XianJin;
	}

	public void setXianJin(double xianJin) {
		XianJin = xianJin;
	}

	public double getYuEAll() {
		return YuEAll;
	}

	public void setYuEAll(double yuEAll) {
		YuEAll = yuEAll;
	}

	public double getYuEKeYong() {
		return YuEKeYong;
	}

	public void setYuEKeYong(double yuEKeYong) {
		YuEKeYong = yuEKeYong;
	}

	public String getQidian() {
		return qidian;
	}

	public void setQidian(String qidian) {
		this.qidian = qidian;
	}

	public String getZdian() {
		return zdian;
	}

	public void setZdian(String zdian) {
		this.zdian = zdian;
	}

	public String getGoTime() {
		return goTime;
	}

	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	/**
	 * Returns the array itself, so writing into it changes this user's point.
	 */
	public Double[] getQiDianXY() {
		return qiDianXY;
	}

	public void setQiDianXY(Double[] qiDianXY) {
		this.qiDianXY = qiDianXY;
	}

	public Double[] getzDianXY() {
		return zDianXY;
	}

	public void setzDianXY(Double[] zDianXY) {
		this.zDianXY = zDianXY;
	}
}
