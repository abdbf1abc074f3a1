/*
 * Stand-in for the Google Maps Android SDK's BitmapDescriptorFactory. The SDK is a map renderer
 * that is not served on Maven Central, so this project carries its own plain version with only
 * the members the app's screens call.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
