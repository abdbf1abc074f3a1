/*
 * Stand-in for the Google Maps Android SDK's BitmapDescriptor. The SDK is a map renderer that is
 * not served on Maven Central, so this project carries its own plain version with only the
 * members the app's screens call.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
