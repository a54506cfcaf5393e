/*
 * Callers pick an action by constant, as MyselfMessActivity passes getUser to
 * SyncServerSendRecvJson. Every path sits under "/pchuzu/" in one of five groups: user, order,
 * taxi, notice and pay.
 */
package com.example.pinchuzudesign2.tools;

/**
 * The server's actions: each constant holds the path that is added to {@link MyApp#domainname}.
 */
public enum HttpState {
	/**
	 * Each path starts with "/", so it joins a domainname with no trailing slash, the way
	 * HttpConnection joins its own paths.
	 */
	getPhoneCode("/pchuzu/user/getPhoneCode.action"),
	login("/pchuzu/user/login.action"),
	getUser("/pchuzu/user/getUser.action"),
	updateUser("/pchuzu/user/updateUser.action"),
	saveUserWay("/pchuzu/user/saveUserWay.action"),
	saveClientId("/pchuzu/user/saveClientId.action"),
	makeOrder2("/pchuzu/order/makeOrder2.action"),
	getOrderDetail("/pchuzu/order/getOrderDetail.action"),
	getMyOrderState("/pchuzu/order/getMyOrderState.action"),
	findFellowTraveler("/pchuzu/order/findFellowTraveler.action"),
	reflashOrder("/pchuzu/order/reflashOrder.action"),
	getPOrder("/pchuzu/order/getPOrder.action"),
	agreeTogether("/pchuzu/order/agreeTogether.action"),
	unAgreeTogether("/pchuzu/order/unAgreeTogether.action"),
	cancelMyOrder("/pchuzu/order/cancelMyOrder.action"),
	tuiJianSj("/pchuzu/order/tuiJianSj.action"),
	daBiaoBegin("/pchuzu/order/daBiaoBegin.action"),
	daBiaoDoing("/pchuzu/order/daBiaoDoing.action"),
	daBiaoEnd("/pchuzu/order/daBiaoEnd.action"),
	getOrders("/pchuzu/order/getOrders.action"),
	getHistoryOrders("/pchuzu/order/getHistoryOrders.action"),
	getDay("/pchuzu/order/getDay.action"),
	getTaxiNearby("/pchuzu/taxi/getTaxiNearby.action"),
	getUserNotice("/pchuzu/notice/getUserNotice.action"),
	getLastAdv("/pchuzu/notice/getLastAdv.action"),
	pushMsg("/pchuzu/notice/pushMsg.action"),
	alipayExec("/pchuzu/pay/alipayExec.action");

	/**
	 * Only this string decides the server action: renaming a constant keeps the path, while
	 * changing the string moves the request.
	 */
	private final String path;

	HttpState(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
