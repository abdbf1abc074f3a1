/*
 * Stand-in for the Google Maps Android SDK's Marker. The SDK is a map renderer that is not served
 * on Maven Central, so this project carries its own plain version with only the members the app's
 * screens call.
 */
package com.google.android.gms.maps.model;

/**
 * A marker placed on a GoogleMap. Each addMarker call makes a new one, and markers are equal
 * only to themselves (the screens use them as map keys).
 */
public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public float getAlpha() {
		return options.getAlpha();
	}
}
