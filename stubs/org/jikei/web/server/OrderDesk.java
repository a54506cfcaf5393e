/*
 * Part of the stand-in for the app's server (see StandInServer): the orders it holds, matching,
 * answers and the taxi meter.
 */
package org.jikei.web.server;

import static org.jikei.web.server.StandInServer.fail;
import static org.jikei.web.server.StandInServer.intOf;
import static org.jikei.web.server.StandInServer.ok;
import static org.jikei.web.server.StandInServer.point;

import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.publicFile.Meet;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HttpState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order actions. States (stateF): 0 waiting for a partner, 1 matched, 2 agreed and waiting, 3
 * both agreed, 6 meter running, 7 riding in the partner's metered taxi, 8 ride over, 99 refused or
 * cancelled. In a pair the rider with the longer route pays the taxi (payCash) and the other pays
 * its share to him, in cash (payType 1) or from the wallet (payType 0).
 */
class OrderDesk {

	static final int BASE_FARE = 13;
	static final double BASE_KM = 3;
	static final double PER_KM = 2.3;
	static final double START_NEAR_KM = 3;
	static final double END_NEAR_KM = 5;
	static final int GO_NEAR_MIN = 30;
	static final int WAIT_MIN = 5;
	static final double MIN_TRIP_KM = 0.5;
	static final int REPORT_SECONDS = 30;
	static final String NO_DRIVER = new Order().gettUserPhone();

	private final StandInServer server;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, String> partners = new HashMap<String, String>();
	private final Map<String, Meet> meets = new HashMap<String, Meet>();
	private final Map<String, List<Double[]>> rides = new HashMap<String, List<Double[]>>();
	private int orderSeq = 0;
	private int pairs = 0;

	OrderDesk(StandInServer server) {
		this.server = server;
	}

	ServerSendCommandOrder act(HttpState action, Map<String, String> f) {
		if (action == HttpState.makeOrder2) {
			return makeOrder(f);
		} else if (action == HttpState.getOrders || action == HttpState.getHistoryOrders) {
			return listOrders(f.get("userid"), action == HttpState.getHistoryOrders, intOf(f.get("goPage"), 1));
		} else if (action == HttpState.agreeTogether) {
			return agree(orders.get(f.get("oidMy")), orders.get(f.get("oidHis")), f.get("payType"));
		} else if (action == HttpState.unAgreeTogether) {
			return refuse(orders.get(f.get("oidMy")));
		}
		Order o = orders.get(action == HttpState.getOrderDetail ? f.get("orderid") : f.get("oid"));
		if (o == null) {
			return fail(action == HttpState.cancelMyOrder ? Integer.valueOf(100) : null, "订单不存在");
		}
		switch (action) {
		case getOrderDetail:
			return ok(json(o));
		case getMyOrderState: {
			ServerSendCommandOrder r = ok(json(o));
			r.setType(o.getSequence());
			r.setGoType(o.getGoType());
			return r;
		}
		case findFellowTraveler:
			return findFellow(o);
		case reflashOrder:
			return refresh(o);
		case getPOrder:
			return withPartner(o, f);
		case cancelMyOrder:
			if (o.getStateF() != 0) {
				return fail(101, isOpen(o) ? "订单已匹配拼友，不能取消" : "订单已结束");
			}
			o.setStateF(99);
			return ok("订单已取消");
		case tuiJianSj:
			return driverPhone(o, f.get("phone"));
		case daBiaoBegin:
			return meterBegin(o, point(f.get("longitude"), f.get("latitude")));
		case daBiaoDoing:
			return meterDoing(o, point(f.get("longitude"), f.get("latitude")));
		case daBiaoEnd:
			return meterEnd(o, point(f.get("longitude"), f.get("latitude")));
		default:
			return fail(null, "不支持的请求");
		}
	}

	int pairedCount() {
		return pairs;
	}

	// ---- placing and matching ----

	private ServerSendCommandOrder makeOrder(Map<String, String> f) {
		MUser u = server.userByPhone(f.get("phone"));
		if (u == null) {
			return fail(10, "无此用户");
		}
		for (Order mine : orders.values()) {
			if (mine.getUserId().equals(u.getObjid()) && isOpen(mine)) {
				if (mine.getStateF() != 0 || !isPast(mine)) {
					return fail(11, "您还有未完成的订单");
				}
				mine.setStateF(99);
			}
		}
		Double[] b = point(f.get("lng_b"), f.get("lat_b"));
		Double[] e = point(f.get("lng_e"), f.get("lat_e"));
		if (b == null || e == null) {
			return fail(13, "起点或终点的位置不明");
		}
		if (km(b, e) < MIN_TRIP_KM) {
			return fail(13, "起点和终点太近，无需拼车");
		}
		int goType = intOf(f.get("goType"), 0);
		Calendar go = Calendar.getInstance();
		if (goType == 0) {
			go.add(Calendar.MINUTE, WAIT_MIN);
		} else {
			int hour = intOf(f.get("goHour"), -1);
			int min = intOf(f.get("goMin"), -1);
			if (hour < 0 || hour > 23 || min < 0 || min > 59 || (goType != 1 && goType != 2)) {
				return fail(13, "出发时间不对");
			}
			go.set(Calendar.HOUR_OF_DAY, hour);
			go.set(Calendar.MINUTE, min);
			go.set(Calendar.SECOND, 0);
			go.set(Calendar.MILLISECOND, 0);
			go.add(Calendar.DAY_OF_MONTH, goType - 1);
		}
		Order o = new Order();
		o.setObjid("o" + (++orderSeq));
		o.setUserId(u.getObjid());
		o.setCkPhone(u.getPhone());
		o.setUnick(u.getName());
		o.setQiDianName(f.get("qdianStr"));
		o.setzDianName(f.get("zdianStr"));
		o.setQiDianXY(b);
		o.setzDianXY(e);
		o.setGoTime(go.getTime());
		o.setGoType(goType);
		o.setMany(intOf(f.get("many"), 1));
		o.setJuli(round2(km(b, e)));
		o.setJiageTaxi(fare(km(b, e)));
		o.setJiagePin(fare(km(b, e)));
		int hour = go.get(Calendar.HOUR_OF_DAY);
		o.setHotTimeType((hour >= 7 && hour < 9) || (hour >= 17 && hour < 19) ? 1 : 0);
		int nearby = 0;
		for (Order other : orders.values()) {
			if (km(other.getQiDianXY(), b) <= 1) {
				nearby++;
			}
		}
		o.setHotAreaType(nearby >= 2 ? 1 : 0);
		orders.put(o.getObjid(), o);
		ServerSendCommandOrder r = tryPair(o) ? ok(json(o)) : fail(12, json(o));
		r.setGoType(goType);
		return r;
	}

	/**
	 * Pairs a waiting order with the nearest waiting order of another user whose start, end and
	 * departure are close to its own and whose departure has not passed; false when there is none.
	 */
	private boolean tryPair(Order o) {
		if (o.getStateF() != 0) {
			return false;
		}
		Order best = null;
		double bestKm = Double.MAX_VALUE;
		for (Order c : orders.values()) {
			if (c == o || c.getStateF() != 0 || c.getUserId().equals(o.getUserId()) || isPast(c)) {
				continue;
			}
			double startKm = km(c.getQiDianXY(), o.getQiDianXY());
			double endKm = km(c.getzDianXY(), o.getzDianXY());
			long apart = Math.abs(c.getGoTime().getTime() - o.getGoTime().getTime());
			if (startKm <= START_NEAR_KM && endKm <= END_NEAR_KM && apart <= GO_NEAR_MIN * 60000L
					&& startKm + endKm < bestKm) {
				best = c;
				bestKm = startKm + endKm;
			}
		}
		if (best != null) {
			pair(o, best);
		}
		return best != null;
	}

	/**
	 * The prices of a shared ride: the longer rider goes alone beforeKm to the partner's start,
	 * both ride togetherKm, then he goes on alone afterKm; his own route is ownKm.
	 */
	static class Split {
		double beforeKm, togetherKm, afterKm, ownKm, totalKm, detourKm, perKm;
		int total, partnerPays;
	}

	static Split split(double beforeKm, double togetherKm, double afterKm, double ownKm) {
		Split s = new Split();
		s.beforeKm = beforeKm;
		s.togetherKm = togetherKm;
		s.afterKm = afterKm;
		s.ownKm = ownKm;
		s.totalKm = beforeKm + togetherKm + afterKm;
		s.detourKm = Math.max(0, s.totalKm - ownKm);
		s.total = fare(s.totalKm);
		s.perKm = s.totalKm > 0 ? s.total / s.totalKm : 0;
		s.partnerPays = (int) Math.round(s.perKm * togetherKm / 2);
		return s;
	}

	private void pair(Order a, Order b) {
		Order p = km(a.getQiDianXY(), a.getzDianXY()) >= km(b.getQiDianXY(), b.getzDianXY()) ? a : b;
		Order q = p == a ? b : a;
		Split s = split(km(p.getQiDianXY(), q.getQiDianXY()), km(q.getQiDianXY(), q.getzDianXY()),
				km(q.getzDianXY(), p.getzDianXY()), km(p.getQiDianXY(), p.getzDianXY()));
		for (Order o : new Order[] { p, q }) {
			o.setStateF(1);
			o.setBili(new int[] { pct(s.beforeKm, s.totalKm), pct(s.togetherKm, s.totalKm),
					pct(s.afterKm, s.totalKm), pct(s.detourKm, s.totalKm) });
			o.setPipeidu(s.totalKm > 0 ? 100 * s.togetherKm / s.totalKm : 0);
			o.setRaoLuJuli((int) Math.round(s.detourKm));
			o.setRaoLuFei((int) Math.round(s.perKm * s.detourKm));
			o.setPayType(0);
		}
		p.setPayCash(true);
		p.setSequence(0);
		p.setJiagePin(s.total - s.partnerPays);
		q.setPayCash(false);
		q.setSequence(1);
		q.setJiagePin(s.partnerPays);
		partners.put(p.getObjid(), q.getObjid());
		partners.put(q.getObjid(), p.getObjid());
		pairs++;
		for (Order o : new Order[] { p, q }) {
			server.notify(o.getUserId(), 1, "为您找到拼友，匹配度" + o.getPipeidu() + "%，拼车价" + o.getJiagePin()
					+ "元，请尽快确认");
		}
	}

	private ServerSendCommandOrder findFellow(Order o) {
		tryPair(o);
		ServerSendCommandOrder r = partnerOf(o) != null ? ok("已为您找到拼友") : fail(null, "暂时没有合适的拼友");
		r.setGoType(o.getGoType());
		return r;
	}

	/** Tries again; with no partner an order leaving now waits another WAIT_MIN minutes. */
	private ServerSendCommandOrder refresh(Order o) {
		if (o.getStateF() == 0 && !tryPair(o) && o.getGoType() == 0) {
			o.setGoTime(new Date(System.currentTimeMillis() + WAIT_MIN * 60000L));
		}
		return withOther(o);
	}

	// ---- a matched pair ----

	/** Own order, partner's order, the last meeting positions sent (action JT) and the starts' distance. */
	private ServerSendCommandOrder withPartner(Order o, Map<String, String> f) {
		Double[] at = point(f.get("lng"), f.get("lat"));
		if ("JT".equals(f.get("action")) && at != null) {
			Meet m = new Meet();
			m.setMyPhone(o.getCkPhone());
			m.setQdPoint(at);
			meets.put(o.getObjid(), m);
		}
		Order p = partnerOf(o);
		List<Meet> seen = new ArrayList<Meet>();
		for (Order x : new Order[] { o, p }) {
			if (x != null && meets.containsKey(x.getObjid())) {
				seen.add(meets.get(x.getObjid()));
			}
		}
		ServerSendCommandOrder r = withOther(o);
		r.setMeets(server.gson.toJson(seen));
		r.setDis(p == null ? 0 : round2(km(o.getQiDianXY(), p.getQiDianXY())));
		r.setType(o.getSequence());
		r.setGoType(o.getGoType());
		return r;
	}

	private ServerSendCommandOrder agree(Order me, Order him, String payType) {
		if (me == null || him == null) {
			return fail(101, "订单不存在");
		}
		if (him.getStateF() == 99) {
			return fail(104, "对方已拒绝此次拼车");
		}
		if (!him.getObjid().equals(partners.get(me.getObjid()))) {
			return fail(102, "拼车已失效，请重新下单");
		}
		if (me.getStateF() == 2 || me.getStateF() == 3) {
			return fail(103, "您已同意此次拼车，请等待对方确认");
		}
		if (me.getStateF() != 1) {
			return fail(102, "拼车已失效，请重新下单");
		}
		if (!me.isPayCash()) {
			int type = intOf(payType, me.getPayType());
			if (type == 0) {
				MUser u = server.users.get(me.getUserId());
				if (u.getYuEKeYong() < me.getJiagePin()) {
					return fail(100, "账户余额不足，请先充值");
				}
				u.setYuEKeYong(u.getYuEKeYong() - me.getJiagePin());
				me.setDongJieJin(me.getJiagePin());
			}
			me.setPayType(type);
			him.setPayType(type);
		}
		me.setStateF(2);
		if (him.getStateF() == 2) {
			me.setStateF(3);
			him.setStateF(3);
			for (Order o : new Order[] { me, him }) {
				server.notify(o.getUserId(), 1, "双方已同意拼车，请按时到达接头地点");
			}
		} else {
			server.notify(him.getUserId(), 1, "拼友已同意拼车，请尽快确认");
		}
		ServerSendCommandOrder r = ok(json(me));
		r.setOrderState(me.getStateF());
		return r;
	}

	/** The refuser's order is over; the partner's order waits for a partner again. */
	private ServerSendCommandOrder refuse(Order me) {
		if (me == null) {
			return fail(null, "订单不存在");
		}
		Order him = partnerOf(me);
		unfreeze(me);
		me.setStateF(99);
		partners.remove(me.getObjid());
		if (him != null) {
			partners.remove(him.getObjid());
			unfreeze(him);
			him.setStateF(0);
			him.setPayCash(false);
			him.setSequence(0);
			him.setPayType(0);
			him.setBili(new int[4]);
			him.setPipeidu(0);
			him.setRaoLuJuli(0);
			him.setRaoLuFei(0);
			him.setJiagePin(him.getJiageTaxi());
			server.notify(him.getUserId(), 1, "对方不同意此次拼车，正在为您继续寻找拼友");
		}
		return ok("已拒绝此次拼车");
	}

	private void unfreeze(Order o) {
		MUser u = server.users.get(o.getUserId());
		u.setYuEKeYong(u.getYuEKeYong() + o.getDongJieJin());
		o.setDongJieJin(0);
	}

	private ServerSendCommandOrder driverPhone(Order o, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(null, "手机号不对");
		}
		if (!NO_DRIVER.equals(o.gettUserPhone())) {
			return fail(null, "司机手机号已经提交");
		}
		o.settUserPhone(phone);
		Order p = partnerOf(o);
		if (p != null) {
			p.settUserPhone(phone);
		}
		ServerSendCommandOrder r = ok("推荐司机成功");
		r.setOther(json(o));
		return r;
	}

	// ---- the meter ----

	/** Starts the meter: value is the order id, other the position report interval in seconds. */
	private ServerSendCommandOrder meterBegin(Order o, Double[] at) {
		Order p = partnerOf(o);
		if (o.getStateF() == 0) {
			o.setSingle(true);
		} else if (o.getStateF() == 3 && p != null) {
			p.setStateF(7);
			server.notify(p.getUserId(), 0, "拼友已开始打表");
		} else {
			return fail(null, "当前订单不能开始打表");
		}
		o.setStateF(6);
		List<Double[]> track = new ArrayList<Double[]>();
		if (at != null) {
			track.add(at);
		}
		rides.put(o.getObjid(), track);
		ServerSendCommandOrder r = ok(o.getObjid());
		r.setOther(String.valueOf(REPORT_SECONDS));
		return r;
	}

	private ServerSendCommandOrder meterDoing(Order o, Double[] at) {
		if (o.getStateF() != 6) {
			return fail(null, "打表未开始");
		}
		if (at != null) {
			rides.get(o.getObjid()).add(at);
		}
		return ok(String.format("已行驶%.2f公里", trackKm(rides.get(o.getObjid()))));
	}

	/** Ends the meter: the fare of the distance ridden, shared by the two riders as their prices were. */
	private ServerSendCommandOrder meterEnd(Order o, Double[] at) {
		if (o.getStateF() != 6) {
			return fail(null, "打表未开始");
		}
		List<Double[]> track = rides.get(o.getObjid());
		if (at != null) {
			track.add(at);
		}
		double ridden = trackKm(track);
		int total = fare(ridden);
		Order p = partnerOf(o);
		if (p != null && p.getStateF() == 7) {
			int sum = o.getJiagePin() + p.getJiagePin();
			int pShare = sum > 0 ? (int) Math.round((double) total * p.getJiagePin() / sum) : total / 2;
			p.setJiaGe(pShare);
			o.setJiaGe(total - pShare);
			Order payer = o.isPayCash() ? p : o;
			Order payee = payer == o ? p : o;
			if (payer.getPayType() == 0) {
				MUser from = server.users.get(payer.getUserId());
				MUser to = server.users.get(payee.getUserId());
				from.setYuEAll(from.getYuEAll() - payer.getJiaGe());
				from.setYuEKeYong(from.getYuEKeYong() + payer.getDongJieJin() - payer.getJiaGe());
				payer.setDongJieJin(0);
				to.setYuEAll(to.getYuEAll() + payer.getJiaGe());
				to.setYuEKeYong(to.getYuEKeYong() + payer.getJiaGe());
			}
			endRide(p, ridden, total);
		} else {
			o.setJiaGe(total);
		}
		endRide(o, ridden, total);
		return withOther(o);
	}

	private void endRide(Order o, double ridden, int total) {
		o.setJuli(round2(ridden));
		o.setStateF(8);
		meets.remove(o.getObjid());
		server.notify(o.getUserId(), 0, String.format("行程结束，全程%.2f公里，车费%d元，您应付%d元", ridden, total,
				o.getJiaGe()));
	}

	// ---- lists and pages ----

	private ServerSendCommandOrder listOrders(String userid, boolean ended, int page) {
		if (!server.users.containsKey(userid)) {
			return fail(null, "无此用户");
		}
		List<Order> list = new ArrayList<Order>();
		List<Order> all = new ArrayList<Order>(orders.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Order o = all.get(i);
			if (o.getUserId().equals(userid) && isOpen(o) != ended) {
				o.setNowTime(new Date());
				list.add(o);
			}
		}
		return ok(server.gson.toJson(ended ? StandInServer.page(list, page) : list));
	}

	// ---- helpers ----

	/** value the order, other its partner's order or "" when it has none. */
	private ServerSendCommandOrder withOther(Order o) {
		Order p = partnerOf(o);
		ServerSendCommandOrder r = ok(json(o));
		r.setOther(p == null ? "" : json(p));
		return r;
	}

	private Order partnerOf(Order o) {
		String id = partners.get(o.getObjid());
		return id == null ? null : orders.get(id);
	}

	private static boolean isOpen(Order o) {
		return o.getStateF() != 8 && o.getStateF() != 99;
	}

	private static boolean isPast(Order o) {
		return o.getGoTime().getTime() < System.currentTimeMillis();
	}

	private String json(Order o) {
		o.setNowTime(new Date());
		return server.gson.toJson(o);
	}

	static int fare(double km) {
		return (int) Math.round(km <= BASE_KM ? BASE_FARE : BASE_FARE + (km - BASE_KM) * PER_KM);
	}

	/** Straight-line (great circle) distance in km between two [lng, lat] points. */
	static double km(Double[] a, Double[] b) {
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[1]))
				* Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double trackKm(List<Double[]> track) {
		double sum = 0;
		for (int i = 1; i < track.size(); i++) {
			sum += km(track.get(i - 1), track.get(i));
		}
		return sum;
	}

	private static int pct(double part, double whole) {
		return whole > 0 ? (int) Math.round(100 * part / whole) : 0;
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
