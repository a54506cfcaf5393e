/*
 * Stand-in for the ride-sharing server's own class org.jikei.web.dao.ToGson (its library is not
 * available). Both the app and the stand-in server in org.jikei.web.server use it.
 */
package org.jikei.web.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the objects that cross the wire, and the one place that says how they are written:
 * only fields marked {@code @Expose}, dates as "yyyy-MM-dd HH:mm:ss".
 */
public class ToGson {

	private static final Gson GSON = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	public static Gson getGson() {
		return GSON;
	}
}
