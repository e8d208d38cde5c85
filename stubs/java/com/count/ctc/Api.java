// Stand-in for the ad statistics SDK's com.count.ctc.Api: counts shows and clicks per ad id in memory.
package com.count.ctc;

import java.util.HashMap;
import java.util.Map;

public class Api {

	private static final Map<String, Integer> shows = new HashMap<String, Integer>();
	private static final Map<String, Integer> clicks = new HashMap<String, Integer>();

	public static synchronized void show(String adId) {
		add(shows, adId);
	}

	public static synchronized void click(String adId) {
		add(clicks, adId);
	}

	private static void add(Map<String, Integer> counts, String adId) {
		Integer n = counts.get(adId);
		counts.put(adId, n == null ? 1 : n + 1);
	}

	public static synchronized int getShowCount(String adId) {
		Integer n = shows.get(adId);
		return n == null ? 0 : n;
	}

	public static synchronized int getClickCount(String adId) {
		Integer n = clicks.get(adId);
		return n == null ? 0 : n;
	}

	public static synchronized void clear() {
		shows.clear();
		clicks.clear();
	}
}
