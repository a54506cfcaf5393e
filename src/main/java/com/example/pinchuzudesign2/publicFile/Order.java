/*
 * Holds the values of one order in fields, each with a getter and a setter that only read or write
 * it, apart from the few noted below. Nothing here checks values or ties fields together, so a
 * caller fills an order through setters or by deserialization and reads it back the same way. With
 * a Gson that excludes unannotated fields, JSON carries only the @Expose fields, and eleven
 * instance fields have no such mark. getPipeidu is the only method that changes a field on a read,
 * and getJiageTaxi and the two raoLu setters convert values as they pass.
 */
package com.example.pinchuzudesign2.publicFile;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.jikei.web.dao.ToGson;

/**
 * 出租车订单实体类
 * 
 */
public class Order extends ToGson implements Serializable
{

	/**
	 * Constants for order states cover 0 to 3, 5 to 11 and 99, and no constant exists for 4.
	 * setState and setStateF accept any int, so nothing here limits state or stateF to this set.
	 */
	public static final int STATE_FREE_0 = 0;
	public static final int STATE_FREE_1 = 1;
	public static final int STATE_FREE_2 = 2;
	public static final int STATE_FREE_3 = 3;
	public static final int STATE_FREE_5 = 5;
	public static final int STATE_FREE_6 = 6;
	public static final int STATE_FREE_7 = 7;
	public static final int STATE_FREE_8 = 8;
	public static final int STATE_FREE_9 = 9;
    public static final int STATE_FREE_10 = 10;
	public static final int STATE_FREE_11 = 11;
	public static final int STATE_FREE_99 = 99;

	@Expose
	private int state;
	@Expose
	private int stateF;
	/**
	 * objid and userId start null, while the other String fields start as empty text. Their
	 * getters therefore return "" rather than null on a new order.
	 */
	@Expose
	private String objid;
	@Expose
	private String userId;
	@Expose
	private String ckPhone = "";
	@Expose
	private String unick = "";
	@Expose
	private String wayid = "";
	@Expose
	private String qiDianId = "";
	@Expose
	private String qiDianName ="";
	@Expose
	private String getOnAdr = "" ;
	@Expose
	private String zDianId ="";
	@Expose
	private String zDianName ="";
	/**
	 * Coordinate arrays start null and are stored exactly as given, with no check of their length.
	 * getOnPoint follows the same rule.
	 */
	@Expose
	private Double[] qiDianXY;
	@Expose
	private Double[] zDianXY;
	/**
	 * goTime and cTime start null, and nowTime is the only Date filled in when the object is
	 * built.
	 */
	@Expose
	private Date goTime;
	/**
	 * Set when the object is built; an order read from the server's JSON holds the server's time.
	 */
	@Expose
	private Date nowTime = new Date();
	@Expose
	private Date cTime;
	@Expose
	private String num = "";
	@Expose
	private int jiaGe;
	@Expose
	private double juli;
	@Expose
	private String tUserId = "";
	@Expose
	private String tUserName = "";
	/**
	 * Until it is set, this field holds the text 订单处理中 instead of an empty value.
	 */
	@Expose
	private String tUserPhone = "订单处理中";
	@Expose
	private String tUserCph = "";
	@Expose
	private boolean payCash;
	@Expose
	private boolean dabiao;
	@Expose
	private String pcode = "";
	private int refreshCount;
	@Expose
	private int type = 0;
	@Expose
	private int sequence = 0;
	@Expose
	private int goType = 0;
	/**
	 * Starts as four zeros. setBili may replace it with an array of any length, or with null.
	 */
	@Expose
	private int[] bili = new int[4];
	@Expose
	private Double[] getOnPoint;
	@Expose
	private int payType = 0;
	private int zengSong = 0;
	@Expose
	private double dongJieJin;
	private int zengSongPbd = 0;
	private double dongJieJinFu;
	@Expose
	private double raoLuFei;
	@Expose
	private double raoLuJuli;
	private double dongJieJinFuPbd;
	private double payCk;
	private double payTaxi;
	@Expose
	private double pipeidu;
	@Expose
	private int jiagePin;
	@Expose
	private int jiageTaxi;
	private double liRun; // 出租车司机的利润
	private int many; //拼车人数
	private double buTie;
	@Expose
	private boolean single = false; //是否单独打表
	@Expose
	private int hotTimeType; //热时时间
	@Expose
	private int hotAreaType; //商圈
	private int youHuiQuan = 0; //优惠券
	
	
	public double getRaoLuJuli() {
		return raoLuJuli;
	}

	/**
	 * Takes an int that widens into the double field, so values set through this method are whole
	 * numbers. A fraction can reach the field only by a direct field write, as Gson
	 * deserialization does.
	 */
	public void setRaoLuJuli(int raoLuJuli) {
		this.raoLuJuli = raoLuJuli;
	}

	public double getRaoLuFei() {
		return raoLuFei;
	}

	/**
	 * Uses the same int-to-double widening as setRaoLuJuli, so 12 is stored as 12.0.
	 */
	public void setRaoLuFei(int raoLuFei) {
		this.raoLuFei = raoLuFei;
	}

	public int getHotAreaType() {
		return hotAreaType;
	}

	public void setHotAreaType(int hotAreaType) {
		this.hotAreaType = hotAreaType;
	}

	public int getHotTimeType() {
		return hotTimeType;
	}

	public void setHotTimeType(int hotTimeType) {
		this.hotTimeType = hotTimeType;
	}

	public int getZengSong() {
		return zengSong;
	}

	public void setZengSong(int zengSong) {
		this.zengSong = zengSong;
	}
	public int getStateF() {
		return stateF;
	}

	public void setStateF(int stateF) {
		this.stateF = stateF;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCkPhone() {
		return ckPhone;
	}

	public void setCkPhone(String ckPhone) {
		this.ckPhone = ckPhone;
	}

	public String getQiDianId() {
		return qiDianId;
	}

	public void setQiDianId(String qiDianId) {
		this.qiDianId = qiDianId;
	}

	/**
	 * Returns the stored array itself rather than a copy, so changes the caller makes show up in
	 * this order.
	 */
	public Double[] getQiDianXY() {
		return qiDianXY;
	}

	public void setQiDianXY(Double[] qiDianXY) {
		this.qiDianXY = qiDianXY;
	}

	public String getzDianId() {
		return zDianId;
	}

	public void setzDianId(String zDianId) {
		this.zDianId = zDianId;
	}

	public Double[] getzDianXY() {
		return zDianXY;
	}

	public void setzDianXY(Double[] zDianXY) {
		this.zDianXY = zDianXY;
	}

	public Date getGoTime() {
		return goTime;
	}

	public void setGoTime(Date goTime) {
		this.goTime = goTime;
	}

	/**
	 * getcTime and getCTime, with their setters, read and write the same field. Both spellings of
	 * the tUserPhone, zDianName, tUserName and tUserCph accessors work the same way, so callers
	 * may use either.
	 */
	public Date getcTime() {
		return cTime;
	}

	public void setcTime(Date cTime) {
		this.cTime = cTime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getJiaGe() {
		return jiaGe;
	}

	public void setJiaGe(int jiaGe) {
		this.jiaGe = jiaGe;
	}

	public double getJuli() {
		return juli;
	}

	public void setJuli(double juli) {
		this.juli = juli;
	}

	public String gettUserId() {
		return tUserId;
	}

	public void settUserId(String tUserId) {
		this.tUserId = tUserId;
	}

	public String gettUserPhone() {
		return tUserPhone;
	}

	public void settUserPhone(String tUserPhone) {
		this.tUserPhone = tUserPhone;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWayid() {
		return wayid;
	}

	public void setWayid(String wayid) {
		this.wayid = wayid;
	}

	public String getQiDianName() {
		return qiDianName;
	}

	public void setQiDianName(String qiDianName) {
		this.qiDianName = qiDianName;
	}

	public String getZDianName() {
		return zDianName;
	}

	public void setZDianName(String zDianName) {
		this.zDianName = zDianName;
	}

	public String getTUserName() {
		return tUserName;
	}

	public void setTUserName(String tUserName) {
		this.tUserName = tUserName;
	}

	public String getTUserCph() {
		return tUserCph;
	}

	public void setTUserCph(String tUserCph) {
		this.tUserCph = tUserCph;
	}

	public String gettUserName() {
		return tUserName;
	}

	public void settUserName(String tUserName) {
		this.tUserName = tUserName;
	}

	public String gettUserCph() {
		return tUserCph;
	}

	public void settUserCph(String tUserCph) {
		this.tUserCph = tUserCph;
	}

	public String getzDianName() {
		return zDianName;
	}

	public void setzDianName(String zDianName) {
		this.zDianName = zDianName;
	}

	public String getTUserPhone() {
		return tUserPhone;
	}

	public void setTUserPhone(String tUserPhone) {
		this.tUserPhone = tUserPhone;
	}

	public Date getCTime() {
		return cTime;
	}

	public void setCTime(Date cTime) {
		this.cTime = cTime;
	}

	public int getRefreshCount() {
		return refreshCount;
	}

	public void setRefreshCount(int refreshCount) {
		this.refreshCount = refreshCount;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public boolean isPayCash() {
		return payCash;
	}

	public void setPayCash(boolean payCash) {
		this.payCash = payCash;
	}

	public double getPayCk() {
		return payCk;
	}

	public void setPayCk(double payCk) {
		this.payCk = payCk;
	}

	public double getPayTaxi() {
		return payTaxi;
	}

	public void setPayTaxi(double payTaxi) {
		this.payTaxi = payTaxi;
	}

	public double getLiRun() {
		return liRun;
	}

	public void setLiRun(double liRun) {
		this.liRun = liRun;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDabiao() {
		return dabiao;
	}

	public void setDabiao(boolean dabiao) {
		this.dabiao = dabiao;
	}

	public String getUnick() {
		return unick;
	}

	public void setUnick(String unick) {
		this.unick = unick;
	}

	/**
	 * The server's time when it sent the order; an order built here holds the time it was built.
	 */
	public Date getNowTime() {
		return nowTime;
	}

	public void setNowTime(Date nowTime) {
		this.nowTime = nowTime;
	}

	public int getGoType() {
		return goType;
	}

	public void setGoType(int goType) {
		this.goType = goType;
	}


	public Double[] getGetOnPoint() {
		return getOnPoint;
	}

	public void setGetOnPoint(Double[] getOnPoint) {
		this.getOnPoint = getOnPoint;
	}

	public String getGetOnAdr() {
		return getOnAdr;
	}

	public void setGetOnAdr(String getOnAdr) {
		this.getOnAdr = getOnAdr;
	}

	public int getZengSongPbd() {
		return zengSongPbd;
	}

	public void setZengSongPbd(int zengSongPbd) {
		this.zengSongPbd = zengSongPbd;
	}

	public double getDongJieJin() {
		return dongJieJin;
	}

	public void setDongJieJin(double dongJieJin) {
		this.dongJieJin = dongJieJin;
	}

	public void setJiagePin(int jiagePin) {
		this.jiagePin = jiagePin;
	}

	public void setJiageTaxi(int jiageTaxi) {
		this.jiageTaxi = jiageTaxi;
	}

	public int getJiagePin() {
		return jiagePin;
	}

	public int getJiageTaxi() {
		// Returns the size of the stored value, so a stored -12 reads as 12 while the field and
		// its JSON keep -12. Integer.MIN_VALUE stays negative, because Math.abs cannot represent
		// its size.
		return Math.abs(jiageTaxi);
	}

	/**
	 * Rounds to one decimal and writes the result back into the field, so later reads and
	 * serialization see the rounded value; 3.46 becomes 3.5. The text is written with a decimal
	 * point whatever the device's language, so Double.valueOf can read it back.
	 */
	public double getPipeidu() {
		DecimalFormat df=new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		// Calling this again leaves an already rounded value unchanged, so repeated reads agree
		// with each other and with what serialization sees afterwards.
		pipeidu = Double.valueOf(df.format(pipeidu));
		return pipeidu;
	}

	public void setPipeidu(double pipeidu) {
		this.pipeidu = pipeidu;
	}

	public int getMany() {
		return many;
	}

	public void setMany(int many) {
		this.many = many;
	}

	public double getBuTie() {
		return buTie;
	}

	public void setBuTie(double buTie) {
		this.buTie = buTie;
	}

	public int getYouHuiQuan() {
		return youHuiQuan;
	}

	public void setYouHuiQuan(int youHuiQuan) {
		this.youHuiQuan = youHuiQuan;
	}

	public double getDongJieJinFuPbd() {
		return dongJieJinFuPbd;
	}

	public void setDongJieJinFuPbd(double dongJieJinFuPbd) {
		this.dongJieJinFuPbd = dongJieJinFuPbd;
	}

	public double getDongJieJinFu() {
		return dongJieJinFu;
	}

	public void setDongJieJinFu(double dongJieJinFu) {
		this.dongJieJinFu = dongJieJinFu;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	/**
	 * Returns the stored array itself, so writes through it change this order.
	 */
	public int[] getBili() {
		return bili;
	}

	public void setBili(int[] bili) {
		this.bili = bili;
	}

}
