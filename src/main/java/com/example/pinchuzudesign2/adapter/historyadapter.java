package com.example.pinchuzudesign2.adapter;

import android.content.Context;

import com.example.pinchuzudesign2.publicFile.Order;

import java.util.List;

/**
 * Rows of MyHistoryorderActivity's list of past orders: the rows of OrdersAdapter, with the fare
 * charged when the meter ended (0 for an order that never rode) as the price. The list may still
 * be null when the screen refreshes before the first page has come.
 */
public class historyadapter extends OrdersAdapter {

	public historyadapter(Context context, List<Order> orders) {
		super(context, orders);
	}

	@Override
	int price(Order order) {
		return order.getJiaGe();
	}
}
