package com.example.pinchuzudesign2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of MyOrdersActivity's list of open orders: one row per order with its route (start to
 * end), departure time, state and shared price. The list is read as it is at each redraw; a
 * null list shows no rows.
 */
public class OrdersAdapter extends BaseAdapter {
	Context context;
	List<Order> orders;

	public OrdersAdapter(Context context, List<Order> orders) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.orders_item, parent, false);
		}
		Order order = orders.get(position);
		Date time = order.getGoTime();
		((TextView) convertView.findViewById(R.id.orderroute))
				.setText(order.getQiDianName() + " → " + order.getzDianName());
		((TextView) convertView.findViewById(R.id.ordertime))
				.setText(time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
		((TextView) convertView.findViewById(R.id.orderstate)).setText(stateText(order.getStateF()));
		((TextView) convertView.findViewById(R.id.orderprice)).setText(price(order) + "元");
		return convertView;
	}

	/** The shared price agreed for an open order. */
	int price(Order order) {
		return order.getJiagePin();
	}

	/** The words for an order's stateF (7: the partner's meter runs, 8: the ride is over). */
	static String stateText(int stateF) {
		switch (stateF) {
		case 0:
			return "等待拼友";
		case 1:
			return "匹配成功";
		case 2:
			return "等待对方确认";
		case 3:
			return "拼车成功";
		case 6:
		case 7:
			return "打表中";
		case 8:
			return "已完成";
		case 99:
			return "已结束";
		default:
			return "处理中";
		}
	}
}
