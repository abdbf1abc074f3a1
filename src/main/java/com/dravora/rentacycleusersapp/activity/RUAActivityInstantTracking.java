/*
 * Shows the live position of a staff member for the user's last task on a map, refreshed by
 * polling. Once the map is ready, a Timer fires every REQUEST_INTERVAL. Its background thread
 * posts to a main-thread Handler, which starts a fresh getStaffLocationInfo request carrying the
 * task number. A successful response with result 0 replaces the marker and re-centres the camera.
 * A nonzero result or a rejected status cancels the timer, and a network failure shows a dialog
 * offering Wi-Fi settings or closing. onDestroy cancels the timer.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.StaffLocation;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RUAActivityInstantTracking extends RUABaseActivity implements OnMapReadyCallback {

    private GoogleMap map;
    private MapFragment mapFragment;
    /**
     * Created only in onMapReady, so it is null if the map never became ready; onDestroy checks
     * for that.
     */
    private Timer mTimer;
    /**
     * Created on the main thread, so the runnables posted to it run there, where the map and the
     * request task are used.
     */
    private Handler mHandler;

    // Interval between staff location requests, in milliseconds.
    private final int REQUEST_INTERVAL = 1000 * 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.rua_activity_instantorder_tracking, "", true,
                false, false, false);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                R.id.googlemaps);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.setMyLocationEnabled(true);

        // 周期的にスタッフ位置情報を取得
        mTimer = new Timer();
        mHandler = new Handler();
        // The first run has delay 0, so a request goes out as soon as the map is ready. Fixed-rate
        // scheduling keeps the spacing by start time, so delayed runs can fire back to back.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // スタッフ位置情報を取得
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                        // The task number is read from app data on every tick, so a new value is
                        // picked up by the next request.
                        nameValuePairs.add(new BasicNameValuePair("taskNo",getAppData().getLastTaskNo()));
                        new getStaffLocationInfo().execute(nameValuePairs);
                    }
                });
            }
        }, 0, REQUEST_INTERVAL);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // cancel() stops all further scheduled runs of the timer.
        if ( mTimer != null ) mTimer.cancel();
    }

    protected class getStaffLocationInfo extends RUAProcessTask<StaffLocation> {

        protected getStaffLocationInfo() {
            super(RUAActivityInstantTracking.this, StaffLocation.class,
                    R.string.str_inprogress, R.string.str_pleasewait,
                    RUAConst.RUA_SERVER_REQUEST.STAFF_LOCATION);
        }

        /**
         * Overriding with an empty body means the superclass's onPreExecute does not run for these
         * repeated polls.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onSuccess(StaffLocation result) {
            // The response status integer is used as an index into the enum's values(). A value
            // outside that range throws ArrayIndexOutOfBoundsException.
            if (RUAUtils.checkResponseStatus(getContext(), RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()], null)) {
                // Result 0 means a position was returned. clear() removes the previous marker, so
                // only one staff pin is shown.
                if (result.getResult()==0) {
                    map.clear();
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromBitmap(RUAUtils.halfScaledBitmap(RUAActivityInstantTracking.this, R.drawable.rua_pin_staff012));
                    map.addMarker(new MarkerOptions()
                            .title(getString(R.string.str_common_staff_location))
                            .position(new LatLng(result.getLatitude(),result.getLongitude()))
                            .icon(icon));
                    // The camera re-centres at zoom 15 on every update, overriding any pan or zoom
                    // the user made since the last one.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.getLatitude(),result.getLongitude()),15));
                } else {
                    // Polling stops before the dialog appears, so no further requests follow it.
                    // Pressing close finishes the activity.
                    mTimer.cancel();
                    RUAUtils.dispDialog(
                            RUAActivityInstantTracking.this,
                            getString(R.string.str_common_error),
                            getString(R.string.str_error_staff_location_not_found),
                            false, getString(R.string.str_common_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null, null);
                }
            } else {
                // When checkResponseStatus returns false, only the timer is cancelled here.
                mTimer.cancel();
            }
        }

        @Override
        protected void onFailure() {
            // Offers to open the Wi-Fi settings or to close, and closing finishes the activity.
            RUAUtils.dispDialog(
                    RUAActivityInstantTracking.this,
                    null,
                    getString(R.string.str_error_network),
                    false,
                    getString(R.string.str_common_open_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(
                                    Settings.ACTION_WIFI_SETTINGS));
                        }
                    },
                    getString(R.string.str_common_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
        }
    }
}
