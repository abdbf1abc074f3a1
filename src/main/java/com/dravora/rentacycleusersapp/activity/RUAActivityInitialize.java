/*
 * Runs the app's startup screen: it installs the user data store and a default crash handler, then
 * picks a layout depending on whether the user store is already initialized. Each time the screen
 * resumes, it checks for a saved "RUAReport" file. If one exists, the user can send it to the
 * server or discard it. Either choice, or no report at all, leads to initializeToMain. That method
 * starts the locator service when needed and requests demand info. The reply fills the shared app
 * data with markers, service-area polygons and demand hours, then opens the next screen or enables
 * the start button.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUncaughtExceptionHandler;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.DemandInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ErrorLog;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.ServiceArea;
import com.dravora.rentacycleusersapp.common.service.RUALocatorService;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RUAActivityInitialize extends RUABaseActivity {

	private Button startButton;

	/**
	 * Uploads the crash report. Success and failure both continue to initializeToMain, so a failed
	 * upload never blocks startup.
	 */
	protected class sendErrorLog extends RUAProcessTask<ErrorLog>{
		protected sendErrorLog() {
			super(RUAActivityInitialize.this, ErrorLog.class, R.string.str_inprogress, R.string.str_pleasewait, RUAConst.RUA_SERVER_REQUEST.ERROR_LOG);
		}

		@Override
		protected void onSuccess(ErrorLog result){
			// Deleting the uploaded report stops sendReportIfExist from prompting again on the
			// next resume.
			final File report = RUAActivityInitialize.this.getFileStreamPath("RUAReport");
			if (report.delete()) {
				Log.d("DEBUG","BUG REPORT FILE REMOVED");
			} else {
				Log.d("DEBUG","BUG REPORT FILE DOES NOT REMOVED");
			}
			initializeToMain();
		}

		@Override
		protected void onFailure(){
			initializeToMain();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The store must be set here because isInitialized is queried just below and again inside
		// getDemandInfo.onSuccess.
		this.getAppData().setUserDataStore(new RUAUserDataStore(RUAActivityInitialize.this));

		// Replaces the default uncaught-exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new RUAUncaughtExceptionHandler(getApplicationContext()));

		// The flag is false when the launching intent has no "onPush" extra.
		getAppData().setReceivedPush(getIntent().getBooleanExtra("onPush", false));
		if(getAppData().isReceivedPush()){
			Log.d("DEBUG", "YEAHHHHHHHHHHHHHHH");
		} else {
			Log.d("DEBUG", "NOPPPPPPPPPPPPPPP");
		}

		// startButton is only assigned in the uninitialized branch and stays null otherwise, which
		// getDemandInfo.onSuccess checks before wiring it.
		if(getAppData().getUserDataStore().isInitialized()){
			setContentView(R.layout.rua_activity_initialize);
		}
		else{
			setContentView(R.layout.rua_activity_initialize_init);
			startButton = (Button)findViewById(R.id.rua_initialize_init_button);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// When a report exists, this returns false and the dialog buttons call initializeToMain
		// later. Because onResume runs on every return to the foreground, the startup request
		// repeats each time.
		if(sendReportIfExist()){
			initializeToMain();
		}
	}

	private void initializeToMain(){
		// SERVICE ALREADY BOOTED?
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services, so the locator service cannot be missed
		// by a size limit.
		List<RunningServiceInfo> listServiceInfo = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		for (Iterator<RunningServiceInfo> iterator = listServiceInfo.iterator(); iterator
				.hasNext();) {
			RunningServiceInfo info = iterator.next();
			if (info.service.getClassName().equals(RUALocatorService.class.getName())) {
				isServiceRunning = true;
			}
		}
		// The service is started only when no running service has the locator service's class
		// name.
		if (!isServiceRunning) {
			Log.d("DEBUG","START LOCATION SERVICE");
			Intent service = new Intent(this, RUALocatorService.class);
			startService(service);
		}

		// サーバーリクエスト
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("type", "1"));
		new getDemandInfo().execute(pairs);
	}

	public class getDemandInfo extends RUAProcessTask<DemandInfo>{

		/**
		 * Passed to checkResponseStatus; clicking the error dialog's button finishes this
		 * activity.
		 */
		private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}};

		protected getDemandInfo() {
			super(RUAActivityInitialize.this, DemandInfo.class, R.string.str_inprogress, R.string.str_pleasewait, RUAConst.RUA_SERVER_REQUEST.DEMAND_INFO);
		}

		@Override
		protected void onPreExecute(){
		}

		@Override
		protected void onSuccess(DemandInfo result) {
			// The integer status is used as an index into the enum's values(), so it must lie
			// between 0 and the number of constants minus one.
			if (RUAUtils.checkResponseStatus(getContext(), RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()], listener)) {
				// If markers are null, nothing is stored and no navigation happens, so the screen
				// stays as it is.
				if (result.getMarkers() != null) {
					getAppData().setMarkers((ArrayList<Marker>) result.getMarkers());
					List<ServiceArea> serviceAreas = result.getServiceAreas();
					for (ServiceArea serviceArea : serviceAreas) {
						serviceArea.setLatLngs(new ArrayList<LatLng>());
						for (String point : serviceArea.getPoints()) {
							try {
								if(point == null || "".equals(point)){
									continue;
								} else {
									// For example, "35.68,139.76" splits into two parts and
									// becomes LatLng(35.68, 139.76); a non-numeric part is logged
									// and that point skipped.
									String[] split = point.split(",");
									serviceArea.getLatLngs().add(
											new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1])));
								}
							} catch (NumberFormatException e){
								Log.d("DEBUG","INVALID SERVICE AREA DATA : " + point);
							}
						}
						// Raw strings are dropped after conversion, so later code works only with
						// the LatLng list.
						serviceArea.setPoints(null);
					}
					getAppData().setServiceAreas(serviceAreas);

					if(getAppData().getUserDataStore().isInitialized()){
						// RETRY TASK MEMORIZED?
						if(getAppData().getUserDataStore().getLasttaskno() != null){
							startActivity(new Intent(RUAActivityInitialize.this, RUAActivityWaitingAccept.class));
						} else {
							startActivity(new Intent(RUAActivityInitialize.this, RUAActivityMainMenu.class));
						}
					} else {
						// First-time users can only move to the how-to-use screen once markers and
						// service areas are stored.
						if(startButton != null){
							startButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(RUAActivityInitialize.this, RUAActivityHowToUse.class));
								}
							});
						}
					}
					// Demand hours are saved only in the branch where markers were present.
					getAppData().setDemandHoursSt(result.getDemandHoursSt());
					getAppData().setDemandHoursEd(result.getDemandHoursEd());
				}
			}
		}

		@Override
		protected void onFailure(){
			// The network-error dialog offers Wi-Fi settings, or Close, which finishes the
			// activity.
			RUAUtils.dispDialog(RUAActivityInitialize.this,
					null,
					getString(R.string.str_error_network),
					false,
					getString(R.string.str_common_open_settings),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}},
						getString(R.string.str_common_close),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}});
		}

	}

	/**
	 * Returns true only when no report file exists. Otherwise it shows a send/cancel dialog and
	 * returns false. Send uploads through sendErrorLog; cancel deletes the file and continues
	 * directly.
	 */
	private boolean sendReportIfExist(){
		final File report = getFileStreamPath("RUAReport");
		if (!report.exists()) {
			return true;
		} else {
			RUAUtils.dispDialog(this, null, getString(R.string.str_error_send_report), false,
					getString(R.string.str_common_send),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendInfo(report);
						}
					},
					getString(R.string.str_common_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (report.delete()) {
								Log.d("DEBUG","BUG REPORT FILE REMOVED");
							} else {
								Log.d("DEBUG","BUG REPORT FILE DOES NOT REMOVED");
							}
							initializeToMain();
						}
					});
		}
		return false;
	}

	private void sendInfo(File report){
		StringBuilder sb = new StringBuilder();
		// Try-with-resources closes the reader. On an IOException, whatever text was read so far
		// is still sent.
		try (BufferedReader br = new BufferedReader(new FileReader(report))) {
			String str;
			while ((str = br.readLine()) != null) {
				// readLine strips line terminators, so "\n" restores one after each line.
				sb.append(str + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The device model, OS release and SDK level are sent alongside the report text in
		// "expstr".
		pairs.add(new BasicNameValuePair("model", Build.MODEL));
		pairs.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
		pairs.add(new BasicNameValuePair("sdk", Integer.toString(Build.VERSION.SDK_INT)));
		pairs.add(new BasicNameValuePair("expstr", sb.toString()));
		new sendErrorLog().execute(pairs);
	}
}
