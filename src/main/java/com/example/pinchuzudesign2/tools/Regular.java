package com.example.pinchuzudesign2.tools;

import java.util.regex.Pattern;

/**
 * Checks what the user types in against the formats the app accepts.
 */
public class Regular {

	/** 11 digits, a 1 and then 3 to 9: a mainland mobile number. */
	private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Whether the text is a mainland mobile number, for example 13812345678.
	 */
	public static boolean checkCellPhone(String phone) {
		return CELL_PHONE.matcher(phone).matches();
	}
}
