/*
 * Stand-in for the Google Maps Android SDK's CameraUpdate. The SDK is a map renderer that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app's screens call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and given to GoogleMap.moveCamera. Every move the
 * app makes names its whole destination, so it simply holds the position to go to.
 */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
