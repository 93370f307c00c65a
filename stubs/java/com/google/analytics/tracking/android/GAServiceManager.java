/*
 * Stand-in for Google Analytics v3's GAServiceManager (served by no registry; no analytics server
 * here): sent hits wait in a local queue until dispatchLocalHits hands them on, one log line a hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	synchronized void queue(Map<String, String> hit) {
		mHits.add(hit);
	}

	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : mHits) Log.i("GAV3", "hit " + hit);
		mHits.clear();
	}
}
