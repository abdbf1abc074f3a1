/*
 * Stand-in for the Google Maps Android SDK's CameraUpdateFactory. The SDK is a map renderer that
 * is not served on Maven Central, so this project carries its own plain version with only the
 * members the app's screens call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Makes the camera moves that the screens give to GoogleMap.moveCamera.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Centre on latLng at the given zoom, with no tilt and no bearing. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom, 0, 0));
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
