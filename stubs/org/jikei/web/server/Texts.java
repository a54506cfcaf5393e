/*
 * Part of the stand-in for the app's server (see StandInServer): the texts and pages it serves.
 */
package org.jikei.web.server;

import static org.jikei.web.server.OrderDesk.BASE_FARE;
import static org.jikei.web.server.OrderDesk.BASE_KM;
import static org.jikei.web.server.OrderDesk.END_NEAR_KM;
import static org.jikei.web.server.OrderDesk.GO_NEAR_MIN;
import static org.jikei.web.server.OrderDesk.PER_KM;
import static org.jikei.web.server.OrderDesk.REPORT_SECONDS;
import static org.jikei.web.server.OrderDesk.START_NEAR_KM;
import static org.jikei.web.server.OrderDesk.WAIT_MIN;

/**
 * The taximeter model texts (topic codes jl, zn, jyj, qh, bt) and the info pages, written from the
 * rules the order desk applies.
 */
final class Texts {

	private Texts() {
	}

	/**
	 * How the driver meters a shared ride on the taximeter model of a topic code, or null for an
	 * unknown code: one meter for the whole ride, a receipt for each passenger.
	 */
	static String topic(String code) {
		String how;
		if ("jl".equals(code)) {
			how = "聚利计价器：第一位乘客上车时按“重车”键开始计价，到终点按“停止”键";
		} else if ("zn".equals(code)) {
			how = "智能计价器：第一位乘客上车时翻下空车牌开始计价，到终点抬起空车牌停表";
		} else if ("jyj".equals(code)) {
			how = "金银建计价器：第一位乘客上车时按“开始”键计价，到终点按“结束”键";
		} else if ("qh".equals(code)) {
			how = "齐华计价器：第一位乘客上车时按“计程”键开始计价，到终点按“停止”键";
		} else if ("bt".equals(code)) {
			how = "八通计价器：第一位乘客上车时按“空重”键开始计价，到终点再按一次停表";
		} else {
			return null;
		}
		return how + "。全程只打一次表，停表后打印两张发票，两位乘客各一张，车费按两人的拼车价分摊。";
	}

	/** The fare rule the help pages give under a code (jl, zn, jyj, qh, bt), or null. */
	private static String rule(String code) {
		if ("jl".equals(code)) {
			return String.format("按距离计价：起步价%d元含%.0f公里，超过后每公里%.1f元，按打表时上报的行驶轨迹计算里程。",
					BASE_FARE, BASE_KM, PER_KM);
		} else if ("zn".equals(code)) {
			return String.format("智能匹配：起点相距%.0f公里内、终点相距%.0f公里内、出发时间相差%d分钟内的两张订单会配成一对。",
					START_NEAR_KM, END_NEAR_KM, GO_NEAR_MIN);
		} else if ("jyj".equals(code)) {
			return "拼车价：两人同乘的一段车费两人各付一半，独自乘坐的一段由本人支付，一般比独自打车省钱。";
		} else if ("qh".equals(code)) {
			return String.format("绕路费：为接送拼友多走的路程按每公里%.1f元计算，由拼友付给绕路的一方。", PER_KM);
		} else if ("bt".equals(code)) {
			return String.format("打表：上车后开始打表，行驶中每%d秒上报一次位置，下车时结束打表，按里程算出双方各自的车费。",
					REPORT_SECONDS);
		}
		return null;
	}

	/** The info page at that path, or null. */
	static String infoPage(String path) {
		if (path.equals("/pchuzu/html/notice.html")) {
			return page("乘客须知", "请在出发时间前到达接头地点。", "拼车成功后请保持手机畅通，方便拼友联系。");
		} else if (path.equals("/pchuzu/html/Case.html")) {
			OrderDesk.Split s = OrderDesk.split(1, 8, 1, 10);
			return page("拼车案例", String.format("甲的行程%.0f公里；乙在甲出发%.0f公里后上车，同行%.0f公里，在甲到达前%.0f公里下车。",
					s.ownKm, s.beforeKm, s.togetherKm, s.afterKm), String.format(
					"全程打表约%d元：乙付%d元，甲付%d元；独自打车甲要%d元，乙要%d元。", s.total, s.partnerPays,
					s.total - s.partnerPays, OrderDesk.fare(s.ownKm), OrderDesk.fare(s.togetherKm)));
		} else if (path.equals("/pchuzu/html/Joints.html")) {
			return page("接头说明", "出发前十分钟起可以在地图上看到拼友的位置。", "双方到达接头地点后一起上车。");
		} else if (path.equals("/pchuzu/html/regck.jsp")) {
			return page("用户注册协议", "使用手机号和短信验证码登录即表示同意本协议。", "请如实填写行程信息，不得发布虚假订单。");
		} else if (path.equals("/pchuzu/html/helpck.jsp")) {
			return page("乘客帮助", "下单：填写起点、终点和出发时间后提交。", "等待：系统为您寻找同路的拼友。",
					"确认：双方同意后按时接头、上车打表。");
		} else if (path.equals("/pchuzu/html/7zhd.html")) {
			return page("活动", "邀请好友拼车，好友扫码即可下载使用。");
		} else if (path.equals("/pchuzu/html/rlf.html")) {
			return page("绕路费说明", rule("qh"));
		} else if (path.equals("/pchuzu/html/helpCenter.jsp")) {
			return page("帮助中心", rule("jl"), rule("zn"), rule("jyj"), rule("qh"), rule("bt"),
					String.format("立即出发的订单会等待%d分钟寻找拼友。", WAIT_MIN));
		}
		return null;
	}

	static String page(String title, String... paragraphs) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(title).append("</title></head><body><h2>").append(title).append("</h2>");
		for (String p : paragraphs) {
			b.append("<p>").append(p).append("</p>");
		}
		return b.append("</body></html>").toString();
	}
}
