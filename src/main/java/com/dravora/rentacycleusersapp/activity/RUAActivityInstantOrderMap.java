/*
 * Lets the user pick a point on a map that lies inside one of the service-area polygons, then
 * returns that point to the calling activity. onCreate sets the title according to the current
 * process and requests the map asynchronously. onMapReady stores the map, positions the camera,
 * draws the areas and switches the button label and hint by zoom level. At zoom 18 or more, the
 * confirm button checks the camera centre against the areas. getResult then reverse-geocodes that
 * centre and finishes with RESULT_OK. The map field stays null until onMapReady runs.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.ServiceArea;

import java.io.IOException;
import java.util.List;

public class RUAActivityInstantOrderMap extends RUABaseActivity implements
		OnMapReadyCallback {

	private GoogleMap map;
	private MapFragment mapFragment;
	private TextView hintText;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the title string differs between the two branches; the layout and the flags are the
		// same.
		if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
			initContentView(R.layout.rua_activity_instantorder_maps,
					getString(R.string.string_activity_ins_order_title1), true,
					false, false, false);
		} else {
			initContentView(R.layout.rua_activity_instantorder_maps,
					getString(R.string.string_activity_ins_order_title2), true,
					false, false, false);
		}
		// getMapAsync later calls onMapReady on this activity, which is what sets the map field.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.instantorder_maps);
		mapFragment.getMapAsync(this);
		confirmButton = (Button) findViewById(R.id.instantorder_maps_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing confirm below zoom 18 only zooms in on the current centre. At 18 or
				// above it checks the centre against the service areas and, if inside one, returns
				// the result. Before the map is ready, a press does nothing.
				if (map == null) return;
				if (map.getCameraPosition().zoom >= 18) {
					boolean inValidArea = false;
					// The loop does not stop at a match; being inside any one area is enough. With
					// false as the last argument, polygon edges are treated as straight lines, not
					// geodesic ones.
					for (ServiceArea sa : getAppData().getServiceAreas()) {
						if (PolyUtil.containsLocation(
								map.getCameraPosition().target,
								sa.getLatLngs(), false)) {
							inValidArea = true;
						}
					}
					if (inValidArea) {
						getResult();
					} else {
						RUAUtils.dispDialog(
								RUAActivityInstantOrderMap.this,
								null,
								getString(R.string.str_error_out_of_area),
								false,
								getString(R.string.str_common_close),
								null,
								null, null);
					}
				} else {
					// Moves to exactly zoom 18 on the same target, which fires the camera-change
					// listener and switches the button to its confirm label.
					cameraZoom(map.getCameraPosition().target);
				}
			}
		});
		hintText = (TextView) findViewById(R.id.instantorder_maps_text);
	}

	@Override
	public void onMapReady(GoogleMap map) {

		this.map = map;
		// Needs the location permission at run time; without it the map throws a
		// SecurityException.
		map.setMyLocationEnabled(true);

		LatLng currentLocation = new LatLng(getAppData()
				.getUserLocationLatitude(), getAppData()
				.getUserLocationLongitude());

		// When the stored user location fails the validity check, the camera falls back to a fixed
		// point. Either way it starts at zoom 15, below the confirm threshold of 18.
		if (!RUAUtils.isUserLocationValid(currentLocation)) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(34.9843519, 135.756259), 15));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation,
					15));
		}

		for (ServiceArea sa : getAppData().getServiceAreas()) {
			// Fill and stroke share one colour with different alpha: 0x55 is about 33% opaque for
			// the fill, and 0xCC about 80% for the outline.
			PolygonOptions pop = new PolygonOptions().addAll(sa.getLatLngs())
					.fillColor(Color.parseColor("#5500FFFF")).strokeWidth(5)
					.strokeColor(Color.parseColor("#CC00FFFF"));
			map.addPolygon(pop);

		}

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// At 18 or above, the label becomes the per-process confirm text and the hint
				// scrolls as a marquee. setSelected(true) is what makes the marquee run. Below 18,
				// the zoom-in label is shown and the hint is hidden.
				if (RUAActivityInstantOrderMap.this.map.getCameraPosition().zoom >= 18) {
					if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
						confirmButton
								.setText(getString(R.string.string_activity_ins_order_label21));
					} else {
						confirmButton
								.setText(getString(R.string.string_activity_ins_order_label22));
					}
					hintText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					hintText.setVisibility(TextView.VISIBLE);
					hintText.setSelected(true);
				} else {
					confirmButton
							.setText(getString(R.string.string_activity_ins_order_label19));
					hintText.setEllipsize(null);
					hintText.setVisibility(TextView.INVISIBLE);
				}
			}
		});
	}

	private void cameraZoom(LatLng location) {
		// Bearing and tilt are reset to 0, so any rotation or tilt the user applied is undone.
		CameraPosition pos = new CameraPosition(location, 18, 0, 0);
		CameraUpdate camera = CameraUpdateFactory.newCameraPosition(pos);
		map.moveCamera(camera);
	}

	private void getResult() {
		// Stays empty when no address is found or its lines are missing, in which case
		// "thoroughfare" is returned as an empty string.
		StringBuffer sb = new StringBuffer();
		try {
			Geocoder geoCoder = new Geocoder(this);
			// At most one result is requested, and only the first element is used.
			List<Address> matches = geoCoder.getFromLocation(
					map.getCameraPosition().target.latitude,
					map.getCameraPosition().target.longitude, 1);
			Address address = (matches.isEmpty() ? null : matches.get(0));

			if (address != null) {
				if (address.getAddressLine(1) != null && address.getAddressLine(1).split(" ").length > 1) {
					// Only the second space-separated token of address line 1 is kept, and line 2
					// is appended with no separator. For example, "A B C" plus "D" gives "BD", and
					// "A" plus "D" gives "D".
					sb.append(address.getAddressLine(1).split(" ")[1]);
				}
				if (address.getAddressLine(2) != null) {
					sb.append(address.getAddressLine(2));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// The fallback text is set only when an IOException is thrown. An empty match list
			// without an exception leaves the string empty.
			if (sb.length() == 0) {
				sb.append(getString(R.string.str_common_unknown));
			}
		}

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the keys "thoroughfare", "latitude" and "longitude". The coordinates
		// are the camera centre, not the geocoded address's position.
		bundle.putString("thoroughfare", sb.toString());

		bundle.putDouble("latitude", map.getCameraPosition().target.latitude);
		bundle.putDouble("longitude", map.getCameraPosition().target.longitude);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
