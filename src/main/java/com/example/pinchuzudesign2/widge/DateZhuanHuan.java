package com.example.pinchuzudesign2.widge;

/**
 * Turns a span of milliseconds into "H时M分S秒" with unpadded parts, e.g. 3723000 gives
 * "1时2分3秒". Used for the waiting countdown and the meter's run time.
 */
public class DateZhuanHuan {
	private long ms;

	public DateZhuanHuan(long ms) {
		this.ms = ms;
	}

	public String DateZhuanHuan() {
		long hours = ms / 3600000;
		long minutes = ms % 3600000 / 60000;
		long seconds = ms % 60000 / 1000;
		return hours + "时" + minutes + "分" + seconds + "秒";
	}
}
