// Stand-in for the analytics SDK's com.umeng.analytics.MobclickAgent: keeps what it is told in memory.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	/** One onEventValue call. */
	public static class Event {
		public final String eventId;
		public final Map<String, String> attributes;
		public final int value;

		Event(String eventId, Map<String, String> attributes, int value) {
			this.eventId = eventId;
			this.attributes = attributes == null ? Collections.<String, String> emptyMap()
					: Collections.unmodifiableMap(new HashMap<String, String>(attributes));
			this.value = value;
		}
	}

	private static final List<Event> events = new ArrayList<Event>();
	/** "resume:<page class>" / "pause:<page class>" in call order. */
	private static final List<String> sessions = new ArrayList<String>();

	public static synchronized void onResume(Context context) {
		sessions.add("resume:" + context.getClass().getName());
	}

	public static synchronized void onPause(Context context) {
		sessions.add("pause:" + context.getClass().getName());
	}

	public static synchronized void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
		events.add(new Event(eventId, map, du));
	}

	public static synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	public static synchronized List<String> getSessions() {
		return new ArrayList<String>(sessions);
	}

	public static synchronized void clear() {
		events.clear();
		sessions.clear();
	}
}
