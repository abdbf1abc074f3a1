/*
 * Stand-in for the Google Maps Android SDK's CameraPosition. The SDK is a map renderer that is
 * not served on Maven Central, so this project carries its own plain version with only the
 * members the app's screens call.
 */
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: its centre, zoom, tilt and bearing.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
	}
}
