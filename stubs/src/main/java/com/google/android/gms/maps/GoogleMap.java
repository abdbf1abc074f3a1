/*
 * Stand-in for the Google Maps Android SDK's GoogleMap. The SDK is a map renderer that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app's screens call. Nothing is drawn: markers, polygons, the camera and the listeners are
 * kept in memory, and the user's part (tapping a marker or its info window, moving the camera)
 * is done by a run through the public methods at the end.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapFragment.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		/** Returns true when the tap is handled; false keeps the default (the info window opens). */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final List<PolygonOptions> polygons = new ArrayList<>();
	// A new map shows the whole world from above (0, 0).
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
	}

	/** Removes every marker and polygon; the listeners and the camera stay. */
	public void clear() {
		markers.clear();
		polygons.clear();
	}

	/** Moves the camera at once; the camera change listener is told, as after any move. */
	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Nothing is drawn, so there is no location dot to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	// ---- the user's part: what a run does in place of a finger on the map ----

	/** The markers on the map now, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** The polygons on the map now, in the order they were added. */
	public List<PolygonOptions> getPolygons() {
		return new ArrayList<>(polygons);
	}

	/**
	 * Taps a marker: the marker click listener is told. Returns what the listener returned
	 * (false when none is set).
	 */
	public boolean tapMarker(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/** Taps the info window of a marker: the info window click listener is told. */
	public void tapInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
	}

	/**
	 * Drags and pinches the map until it shows target at zoom: the camera moves and the camera
	 * change listener is told.
	 */
	public void moveCameraByHand(LatLng target, float zoom) {
		moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
	}
}
