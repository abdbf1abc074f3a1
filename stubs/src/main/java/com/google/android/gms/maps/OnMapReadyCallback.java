/*
 * Stand-in for the Google Maps Android SDK's OnMapReadyCallback. The SDK is a map renderer that
 * is not served on Maven Central, so this project carries its own plain version with only the
 * members the app's screens call.
 */
package com.google.android.gms.maps;

/**
 * Told when the map of a MapFragment is ready to use.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
