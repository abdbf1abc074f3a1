/*
 * Stand-in for the Google Maps Android SDK's MapFragment. The SDK is a map renderer that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app's screens call: it shows a plain coloured area instead of map tiles, and its GoogleMap
 * keeps markers, shapes and the camera in memory.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that holds one GoogleMap. Its view is a solid pale green area standing where the
 * map would be drawn.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout placeholder = new FrameLayout(inflater.getContext());
		placeholder.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
		return placeholder;
	}

	/**
	 * Hands the callback this fragment's map. As on a phone, the callback comes later on the main
	 * thread, not inside this call.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap readyMap = getMap();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(readyMap);
			}
		});
	}

	/**
	 * The user's part: the map this fragment shows, so that a run can tap its markers and move its
	 * camera (see GoogleMap).
	 */
	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap();
		return map;
	}
}
