/*
 * Stand-in for the Google Maps Android SDK's MarkerOptions. The SDK is a map renderer that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app's screens call.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like, given to GoogleMap.addMarker. Each setter returns this options
 * object so that calls chain.
 */
public final class MarkerOptions {
	private String title;
	private String snippet;
	private LatLng position;
	private BitmapDescriptor icon;
	private float alpha = 1.0f;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public float getAlpha() {
		return alpha;
	}
}
