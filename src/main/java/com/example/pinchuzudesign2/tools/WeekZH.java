package com.example.pinchuzudesign2.tools;

/**
 * Converts the commute weekdays between the server's codes ("1,3,0": 1 to 6 are Monday to
 * Saturday, 0 is Sunday) and the names the route screen shows ("星期一,星期三,星期日").
 */
public class WeekZH {

	/** The name of each day code: index 0 is Sunday. */
	private static final String[] SHUZI = { "0", "1", "2", "3", "4", "5", "6" };
	private static final String[] XINGQI = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private String text;

	public WeekZH(String text) {
		this.text = text;
	}

	/** Day codes to day names, in the given order: "1,3,0" gives "星期一,星期三,星期日". */
	public String SZtoxingqi() {
		return convert(SHUZI, XINGQI);
	}

	/** Day names to day codes, in the given order: "星期一,星期三,星期日" gives "1,3,0". */
	public String XQtoshuzi() {
		return convert(XINGQI, SHUZI);
	}

	/** Replaces each comma-separated part found in from by its partner in to; others are left out. */
	private String convert(String[] from, String[] to) {
		StringBuilder result = new StringBuilder();
		for (String part : text.split(",")) {
			for (int i = 0; i < from.length; i++) {
				if (from[i].equals(part.trim())) {
					if (result.length() > 0) {
						result.append(",");
					}
					result.append(to[i]);
				}
			}
		}
		return result.toString();
	}
}
