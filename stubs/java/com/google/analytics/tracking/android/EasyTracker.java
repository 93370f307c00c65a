/*
 * Stand-in for Google Analytics v3's EasyTracker (served by no registry; no analytics server here):
 * one tracker whose set values go into every hit it sends; sent hits wait in GAServiceManager's
 * local queue. activityStart sends a screen view named after the activity, activityStop ends it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker sInstance;
	private final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public static EasyTracker getInstance(Context context) {
		if (sInstance == null) sInstance = new EasyTracker();
		return sInstance;
	}

	public void set(String key, String value) {
		mValues.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		for (Map.Entry<String, String> value : mValues.entrySet()) {
			if (!hit.containsKey(value.getKey())) hit.put(value.getKey(), value.getValue());
		}
		GAServiceManager.getInstance().queue(hit);
	}

	public void activityStart(Activity activity) {
		set("&cd", activity.getClass().getCanonicalName());
		Map<String, String> hit = MapBuilder.createAppView().build();
		hit.put("&sc", "start");
		send(hit);
	}

	public void activityStop(Activity activity) {
		Map<String, String> hit = MapBuilder.createAppView().build();
		hit.put("&sc", "end");
		send(hit);
	}
}
