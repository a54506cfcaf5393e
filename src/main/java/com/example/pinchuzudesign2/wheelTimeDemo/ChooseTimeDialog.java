package com.example.pinchuzudesign2.wheelTimeDemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A dialog with an hour and a minute picker, starting from the time in the field ("HH:mm") or
 * else the current time. OK sends the handler a message whose data holds "hour" (int) and
 * "minute" (String, two digits); the handler writes the field.
 */
public class ChooseTimeDialog {
	private Context context;
	private EditText timeText;
	private Handler handler;

	public ChooseTimeDialog(Context context, EditText timeText, Handler handler) {
		this.context = context;
		this.timeText = timeText;
		this.handler = handler;
	}

	/** The dialog, not yet shown. */
	public AlertDialog getAlert() {
		final WheelView hour = new WheelView(context);
		final WheelView minute = new WheelView(context);
		hour.setItems(numbers(24));
		minute.setItems(numbers(60));
		presetTime(hour, minute, timeText.getText().toString());

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(hour, column());
		layout.addView(minute, column());

		return new AlertDialog.Builder(context)
				.setTitle("选择时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = handler.obtainMessage();
						msg.setData(timeData(hour, minute));
						handler.sendMessage(msg);
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	/** "00" .. the count minus one, two digits each. */
	static String[] numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = (i < 10 ? "0" : "") + i;
		}
		return items;
	}

	/** Equal-width column of the dialog's picker row. */
	static LinearLayout.LayoutParams column() {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	}

	/** Sets the pickers to "H:mm" in the text, or to the current time when there is none. */
	static void presetTime(WheelView hour, WheelView minute, String text) {
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY);
		int m = now.get(Calendar.MINUTE);
		String[] parts = text.trim().split(":");
		if (parts.length == 2) {
			try {
				int th = Integer.parseInt(parts[0].trim());
				int tm = Integer.parseInt(parts[1].trim());
				if (th >= 0 && th < 24 && tm >= 0 && tm < 60) {
					h = th;
					m = tm;
				}
			} catch (NumberFormatException e) {
				// not a time: keep the current one
			}
		}
		hour.setCurrentItem(h);
		minute.setCurrentItem(m);
	}

	/** The message data: "hour" as int, "minute" as its two-digit text. */
	static Bundle timeData(WheelView hour, WheelView minute) {
		Bundle data = new Bundle();
		data.putInt("hour", hour.getCurrentItem());
		data.putString("minute", numbers(60)[minute.getCurrentItem()]);
		return data;
	}
}
