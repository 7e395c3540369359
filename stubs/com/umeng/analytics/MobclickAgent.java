/*
 * A stand-in for the analytics service's client (MobclickAgent): only the calls the app makes.
 * Instead of reporting to a remote service it keeps the statistics in memory and writes them to
 * the log: how often and how long each screen was shown, and when the online configuration was
 * asked for.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** screen name -> time (elapsed realtime) it was resumed */
	private static final Map<String, Long> resumed = new HashMap<>();
	/** screen name -> number of times shown */
	private static final Map<String, Integer> visits = new HashMap<>();
	/** screen name -> total time shown, in milliseconds */
	private static final Map<String, Long> durations = new HashMap<>();
	private static long onlineConfigRequests;

	private static String name(Context context) {
		return context.getClass().getName();
	}

	/** A screen comes to the front: a visit starts. */
	public static synchronized void onResume(Context context) {
		String screen = name(context);
		resumed.put(screen, SystemClock.elapsedRealtime());
		Integer count = visits.get(screen);
		visits.put(screen, count == null ? 1 : count + 1);
	}

	/** A screen leaves the front: its visit time is added up. */
	public static synchronized void onPause(Context context) {
		String screen = name(context);
		Long start = resumed.remove(screen);
		if (start == null) {
			return;
		}
		long shown = SystemClock.elapsedRealtime() - start;
		Long total = durations.get(screen);
		durations.put(screen, total == null ? shown : total + shown);
		Log.i(TAG, screen + " visits=" + visits.get(screen) + " totalMs=" + durations.get(screen));
	}

	/** The app asks for its online configuration; there is no remote service, so it is only counted. */
	public static synchronized void updateOnlineConfig(Context context) {
		onlineConfigRequests++;
		Log.i(TAG, "updateOnlineConfig from " + name(context) + " (#" + onlineConfigRequests + ")");
	}
}
