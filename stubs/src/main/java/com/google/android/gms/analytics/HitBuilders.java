/*
 * Stand-in for Google Analytics (play-services-analytics). It is a tracking service that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app calls; hits go nowhere but the log.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of the hits given to Tracker.send.
 */
public class HitBuilders {

	/**
	 * An event hit: category, action and label. A null value is left out of the hit. Each setter
	 * returns this builder so that calls chain.
	 */
	public static class EventBuilder {
		private final Map<String, String> params = new LinkedHashMap<>();

		public EventBuilder() {
			params.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		private EventBuilder set(String key, String value) {
			if (value == null) params.remove(key);
			else params.put(key, value);
			return this;
		}

		/** The hit's fields, in the order they were first set. */
		public Map<String, String> build() {
			return new LinkedHashMap<>(params);
		}
	}
}
