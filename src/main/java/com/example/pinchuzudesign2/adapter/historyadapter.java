package com.example.pinchuzudesign2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Order;

import java.util.List;

/**
 * Rows of MyHistoryorderActivity's list of past orders: route, departure time, state and the
 * fare charged, worded as in OrdersAdapter. The list may still be null when the screen refreshes
 * before the first page has come; it then shows no rows.
 */
public class historyadapter extends BaseAdapter {
	Context context;
	List<Order> orders;

	public historyadapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
		}
		Order order = orders.get(position);
		((TextView) convertView.findViewById(R.id.historyroute))
				.setText(OrdersAdapter.routeText(order));
		((TextView) convertView.findViewById(R.id.historytime))
				.setText(OrdersAdapter.timeText(order.getGoTime()));
		((TextView) convertView.findViewById(R.id.historystate))
				.setText(OrdersAdapter.stateText(order.getStateF()));
		// The fare charged when the meter ended (0 for an order that never rode).
		((TextView) convertView.findViewById(R.id.historyprice)).setText(order.getJiaGe() + "元");
		return convertView;
	}
}
