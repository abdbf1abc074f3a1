/*
 * Shows a map of stations and lets the user pick one, as a delivery destination when the app's
 * process is RESERVATION or as a return location when it is COLLECTION. onCreate sets the title
 * for the process and requests the map asynchronously. onMapReady centres the camera, installs two
 * click listeners, then adds a map marker for each qualifying station record in the app data.
 * markerPool links each placed marker to its record, and both listeners read it: one fills the
 * detail panel, the other commits the choice. In reservation the chosen station goes back to the
 * caller through setResult; in collection a new operation info is stored and the next collection
 * screen is started.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserOperationInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.landmarklist.LandmarkNum;

import java.util.HashMap;

public class RUAActivityGoogleMap extends RUABaseActivity implements OnMapReadyCallback
{
    private MapFragment mapFragment;

    /**
     * Maps each Marker returned by addMarker to the station record it was built from; it is filled
     * only in onMapReady, so it stays empty until the map is ready. The two types share the simple
     * name Marker, so the record type is written fully qualified.
     */
    private HashMap<Marker, com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker> markerPool;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the title differs between processes: RESERVATION gets the delivery-destination
        // title and any other process gets the return-location title.
        if (this.getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.RESERVATION)
            initContentView(R.layout.rua_activity_googlemaps,
                    this.getString(R.string.string_common_select_delivery_dest), true, false, false, false);
        else initContentView(R.layout.rua_activity_googlemaps, this.getString(R.string.string_common_select_return_loc),
                true, false, false, false);

        markerPool = new HashMap<>();

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googlemaps);
        // The map arrives later through onMapReady, so all marker setup happens there and not
        // here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map)
    {
        Log.d("DEBUG", "INVALID LOCATION; CENTER LOCATION TO DEFAULT");

        LatLng currentLocation = new LatLng(this.getAppData().getUserLocationLatitude(),
                this.getAppData().getUserLocationLongitude());

        // When the stored user location fails RUAUtils.isUserLocationValid, the camera falls back
        // to fixed coordinates; in both cases the zoom is 15.
        if (!RUAUtils.isUserLocationValid(currentLocation))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.9843519, 135.756259), 15));
        else map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));

        // The Maps API throws SecurityException here unless location permission has been granted
        // before this screen.
        map.setMyLocationEnabled(true);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Yields null for any marker that was never put into markerPool.
                com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker selected =
                        markerPool.get(marker);

                // The panel opens only when the record has a detail, a landmark note or a parking
                // note; otherwise all views keep their previous state.
                if (selected != null &&
                        (selected.getDetail() != null || selected.getLandmarkNote() != null ||
                                selected.getParkingNote() != null))
                {
                    findViewById(R.id.googlemaps_marker_detail_frame).setVisibility(View.VISIBLE);
                    findViewById(R.id.googlemaps_marker_available_number).setVisibility(View.VISIBLE);
                    findViewById(R.id.googlemaps_marker_available_number_bar).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.googlemaps_marker_detail)).setText(selected.getDetail());

                    // The landmark note wins when both flags are 1; if neither flag is 1 the note
                    // view keeps whatever text it had.
                    if (selected.getLandmarkFlag() == 1)
                        ((TextView) findViewById(R.id.googlemaps_marker_note)).setText(selected.getLandmarkNote());
                    else if (selected.getParkingFlag() == 1)
                        ((TextView) findViewById(R.id.googlemaps_marker_note)).setText(selected.getParkingNote());

                    // availableNumber has three cases set in onMapReady. A positive count, e.g. 3,
                    // shows the left prefix, then 3, then the count suffix. 0 marks a landmark
                    // missing from the reservable list and shows the caps string. -1 means no
                    // count is known and hides both the number and its bar.
                    if (selected.getAvailableNumber() > 0)
                        ((TextView) findViewById(R.id.googlemaps_marker_available_number)).
                                setText(getString(R.string.string_googlemaps_left) + selected.getAvailableNumber() +
                                        getString(R.string.string_calendar_bike_left_count));
                    else if (selected.getAvailableNumber() == 0)
                        ((TextView) findViewById(R.id.googlemaps_marker_available_number)).
                                setText(getString(R.string.string_googlemaps_caps));
                    else
                    {
                        findViewById(R.id.googlemaps_marker_available_number).setVisibility(View.GONE);
                        findViewById(R.id.googlemaps_marker_available_number_bar).setVisibility(View.GONE);
                    }
                }

                // Returning false keeps the map's default behaviour, which centres on the marker
                // and opens its info window, so onInfoWindowClick can follow.
                return false;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {

            @Override
            public void onInfoWindowClick(Marker marker)
            {
                if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.RESERVATION)
                {
                    // Grey markers were stored with selectable false, so tapping their window does
                    // nothing in reservation.
                    if (markerPool.get(marker).isSelectable())
                    {
                        Intent data = new Intent();

                        Bundle bundle = new Bundle();

                        String stno = markerPool.get(marker).getStationNo();

                        bundle.putString("resultNo", stno);

                        // resultMaxbikeNum is added only when a LandmarkNum has the same station
                        // number; if several match, the last one wins because putInt overwrites.
                        if (getAppData().getUserOperationInfo().getReserveLNsTemp() != null)
                        {
                            for (LandmarkNum e : getAppData().getUserOperationInfo().getReserveLNsTemp())
                            {
                                if (e.getLandmarkNo().equals(stno))
                                    bundle.putInt("resultMaxbikeNum", e.getAvailableNum());
                            }
                        }

                        bundle.putString("resultName", marker.getTitle());

                        data.putExtras(bundle);

                        setResult(Activity.RESULT_OK, data);

                        // All markers are removed before leaving; markerPool still holds its keys
                        // until the activity goes away.
                        map.clear();

                        System.gc();

                        finish();
                    }
                } else if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.COLLECTION)
                {
                    // Parking type 2 stores both station number and title at index 0 and opens
                    // RUAActivityCollection. Every other type stores only the title and opens
                    // RUAActivityCollectionStation.
                    if (markerPool.get(marker).getParkingType() == 2)
                    {
                        // Replaces any operation info already in the app data with a fresh
                        // RUAUserOperationInfo(1).
                        getAppData().setUserOperationInfo(new RUAUserOperationInfo(1));
                        getAppData().getUserOperationInfo().getLocationId()[0] = markerPool.get(marker).getStationNo();

                        getAppData().getUserOperationInfo().getLocationName()[0] = marker.getTitle();

                        map.clear();

                        System.gc();

                        startActivity(new Intent(RUAActivityGoogleMap.this, RUAActivityCollection.class));

                        finish();
                    } else
                    {
                        getAppData().setUserOperationInfo(new RUAUserOperationInfo(1));
                        getAppData().getUserOperationInfo().getLocationName()[0] = marker.getTitle();

                        map.clear();

                        System.gc();

                        startActivity(new Intent(RUAActivityGoogleMap.this, RUAActivityCollectionStation.class));

                        finish();
                    }
                }
            }
        });

        // In RESERVATION only landmark records (landmark flag 1, delete flag not 1) get markers;
        // in COLLECTION only parking records with the same delete check do.
        if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.RESERVATION)
        {
            BitmapDescriptor icon =
                    BitmapDescriptorFactory.fromBitmap(RUAUtils.halfScaledBitmap(this, R.drawable.rua_common_icon_pin_red));

            BitmapDescriptor iconDisabled =
                    BitmapDescriptorFactory.fromBitmap(RUAUtils.halfScaledBitmap(this, R.drawable.rua_common_icon_pin_grey));

            // With a non-empty reservable list, each landmark whose station number matches an
            // entry gets a red, selectable pin carrying that entry's count. Every other landmark
            // gets a faded grey pin with count 0 and is not selectable. Example: the list holds
            // station A with 2 bikes; A becomes red with availableNumber 2, and an unlisted B
            // becomes grey with 0.
            if (getAppData().getUserOperationInfo().getReserveLNsTemp() != null &&
                    getAppData().getUserOperationInfo().getReserveLNsTemp().size() > 0)
                for (com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker e : getAppData().getMarkers())
                {
                    boolean isAvailable = false;

                    // If several entries match one station, a red marker is added for each of
                    // them.
                    for (LandmarkNum le : getAppData().getUserOperationInfo().getReserveLNsTemp())
                        if (le.getLandmarkNo().equals(e.getStationNo()))
                        {
                            if (e.getLandmarkFlag() == 1 && e.getDeleteFlag() != 1)
                            {
                                Marker marker =
                                        map.addMarker(new MarkerOptions().title(e.getStationName()).snippet(getString(R.string.string_googlemaps_reserve)).position(new LatLng(e.getStationLatitude(), e.getStationLongitude())).icon(icon));
                                e.setAvailableNumber(le.getAvailableNum());
                                e.setSelectable(true);

                                markerPool.put(marker, e);

                                isAvailable = true;
                            }
                        }

                    // isAvailable stays false for a matching entry that fails the flag check as
                    // well, but the grey branch applies the same check, so no marker results.
                    if (!isAvailable)
                    {
                        if (e.getLandmarkFlag() == 1 && e.getDeleteFlag() != 1)
                        {
                            Marker marker = map.addMarker(new MarkerOptions().title(e.getStationName()).alpha(0.6f).position(new LatLng(e.getStationLatitude(), e.getStationLongitude())).icon(iconDisabled));

                            e.setAvailableNumber(0);
                            e.setSelectable(false);

                            markerPool.put(marker, e);
                        }
                    }
                }
            else
                for (com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker e : getAppData().getMarkers())
                {
                    // With no reservable list, every valid landmark is red and selectable with
                    // count -1, so its detail panel hides the count.
                    if (e.getLandmarkFlag() == 1 && e.getDeleteFlag() != 1)
                    {
                        Marker marker = map.addMarker(new MarkerOptions().title(e.getStationName()).snippet(getString(R.string.string_googlemaps_reserve)).position(new LatLng(e.getStationLatitude(), e.getStationLongitude())).icon(icon));

                        e.setAvailableNumber(-1);
                        e.setSelectable(true);

                        markerPool.put(marker, e);
                    } else Log.d("DEBUG", "INVALID FLAG; HAS BOTH");
                }
        }
        else if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.COLLECTION)
        {
            BitmapDescriptor iconBlue =
                    BitmapDescriptorFactory.fromBitmap(RUAUtils.halfScaledBitmap(this, R.drawable.rua_common_icon_pin_blue));

            BitmapDescriptor iconRed =
                    BitmapDescriptorFactory.fromBitmap(RUAUtils.halfScaledBitmap(this, R.drawable.rua_common_icon_pin_red));

            for (com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker e : getAppData().getMarkers())
            {
                // Both parking types get the same snippet and state and differ only in pin colour,
                // blue for type 1 and red for type 2. Any other type is logged and gets no marker.
                if (e.getParkingFlag() == 1 && e.getDeleteFlag() != 1)
                {
                    if (e.getParkingType() == 1)
                    {
                        Marker marker = map.addMarker(new MarkerOptions().title(e.getStationName()).snippet(
                                this.getString(R.string.string_googlemaps_return)).position(new LatLng(
                                e.getStationLatitude(), e.getStationLongitude())).icon(iconBlue));

                        e.setAvailableNumber(-1);
                        e.setSelectable(true);

                        markerPool.put(marker, e);
                    } else if (e.getParkingType() == 2)
                    {
                        Marker marker = map.addMarker(new MarkerOptions().title(e.getStationName()).snippet(
                                this.getString(R.string.string_googlemaps_return)).position(new LatLng(
                                e.getStationLatitude(), e.getStationLongitude())).icon(iconRed));

                        e.setAvailableNumber(-1);
                        e.setSelectable(true);

                        markerPool.put(marker, e);
                    } else Log.d("DEBUG", "INVALID FLAG");
                }
            }
        }
    }
}
