package com.example.pinchuzudesign2.wheelTimeDemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * The booking time dialog: a day picker (the given day texts, e.g. today's and tomorrow's
 * dates) and hour and minute pickers, starting from the button's "day HH:mm" text when it has
 * one. OK sends the handler "hour" (int), "minute" (String) and "type" (the chosen day text);
 * the handler writes the button.
 */
public class ZYChooseTimeDialog {
	private Context context;
	private RadioButton timeButton;
	private String[] days;
	private Handler handler;

	public ZYChooseTimeDialog(Context context, RadioButton timeButton, String[] days,
			Handler handler) {
		this.context = context;
		this.timeButton = timeButton;
		this.days = days;
		this.handler = handler;
	}

	/** The dialog, not yet shown. */
	public AlertDialog getAlert() {
		final WheelView day = new WheelView(context);
		final WheelView hour = new WheelView(context);
		final WheelView minute = new WheelView(context);
		day.setItems(days);
		hour.setItems(ChooseTimeDialog.numbers(24));
		minute.setItems(ChooseTimeDialog.numbers(60));

		String text = timeButton.getText().toString();
		String[] parts = text.split(" ");
		String time = "";
		if (parts.length == 2) {
			for (int i = 0; i < days.length; i++) {
				if (days[i].equals(parts[0])) {
					day.setCurrentItem(i);
				}
			}
			time = parts[1];
		}
		ChooseTimeDialog.presetTime(hour, minute, time);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams dayColumn = ChooseTimeDialog.column();
		dayColumn.weight = 2;
		layout.addView(day, dayColumn);
		layout.addView(hour, ChooseTimeDialog.column());
		layout.addView(minute, ChooseTimeDialog.column());

		return new AlertDialog.Builder(context)
				.setTitle("选择预约时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle data = ChooseTimeDialog.timeData(hour, minute);
						data.putString("type", days[day.getCurrentItem()]);
						Message msg = handler.obtainMessage();
						msg.setData(data);
						handler.sendMessage(msg);
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
