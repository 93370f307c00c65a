/*
 * Stand-in for Google Analytics v3's MapBuilder (served by no registry): a hit's parameters
 * under the Measurement Protocol's names.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * Unlike Google Analytics v3's MapBuilder, whose set is public, this put is private; it also
	 * skips a null value, leaving its key out of the built map.
	 */
	private MapBuilder put(String key, Object value) {
		if (value != null) mParams.put(key, value.toString());
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action)
				.put("&el", label).put("&ev", value);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
			Double tax, Double shipping, String currencyCode) {
		return new MapBuilder().put("&t", "transaction").put("&ti", transactionId).put("&ta", affiliation)
				.put("&tr", revenue).put("&tt", tax).put("&ts", shipping).put("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category,
			Double price, Long quantity, String currencyCode) {
		return new MapBuilder().put("&t", "item").put("&ti", transactionId).put("&in", name).put("&ic", sku)
				.put("&iv", category).put("&ip", price).put("&iq", quantity).put("&cu", currencyCode);
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(mParams);
	}
}
