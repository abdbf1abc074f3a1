/*
 * Stand-in for the Google Maps Android SDK's PolygonOptions. The SDK is a map renderer that is
 * not served on Maven Central, so this project carries its own plain version with only the
 * members the app's screens call.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon's outline and colours, given to GoogleMap.addPolygon. Each setter returns this
 * options object so that calls chain.
 */
public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<>();
	private int fillColor;
	private int strokeColor;
	private float strokeWidth;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) this.points.add(point);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	/** The outline's points, for a run to look at. */
	public List<LatLng> getPoints() {
		return points;
	}
}
