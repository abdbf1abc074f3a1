/*
 * Shows the selected return parking spot, rental number and bike count, then posts a park-return
 * request when the execute button is tapped. The request runs through the getCollectResult task.
 * Its onSuccess first passes the server status to RUAUtils.checkResponseStatus and then branches
 * on the attestation result. Success returns to the main menu, an update requirement or a return
 * from another device sends the user to the initialize screen, and anything else shows that
 * result's message. A network failure offers the Wi-Fi settings instead.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ParkReturn;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 返却完了画面
 */
public class RUAActivityCollectionConfirm extends RUABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.rua_activity_collection_confirm,"",true,false,false,true);
		
		for(Marker e: getAppData().getMarkers()){
			// Unlike the previous return screen, a marker must match both the first location name
			// and the first location id before its details are shown.
			if(e.getParkingFlag()==1 && e.getParkingType()==2)
				if(getAppData().getUserOperationInfo().getLocationName()[0].equals(e.getStationName())){
					if(getAppData().getUserOperationInfo().getLocationId()[0].equals(e.getStationNo())){
						((TextView)findViewById(R.id.collection_parking_name)).setText(e.getStationName());
						((TextView)findViewById(R.id.collection_parking_timezone)).setText(e.getBusinessHours());
						((TextView)findViewById(R.id.collection_parking_address)).setText(e.getStationAddress());
						((TextView)findViewById(R.id.collection_parking_detail)).setText(e.getDetail());
						((TextView)findViewById(R.id.collection_parking_note)).setText(e.getParkingNote());
					}
			}
		}
		
		((TextView)findViewById(R.id.collection_confirm_no)).setText(getAppData().getCurrentRentalNo());
		((TextView)findViewById(R.id.collection_confirm_count)).setText(getAppData().getCurrentBikeNum()
				+ getString(R.string.string_calendar_bike_left_count));
		
		((Button)findViewById(R.id.collection_confirm_execute)).setOnClickListener(
				new View.OnClickListener() {
			
			// Parameter names follow the PARK_RETURN request; data1 to data3 are taken from the
			// user store as stored, with no transformation here.
			@Override
			public void onClick(View v) {
				// パラメータを設定して、accessAPI
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// Each parameter is read from app data at tap time, so the values current at that
				// moment are what gets sent.
				params.add(new BasicNameValuePair("rentalNo", getAppData().getCurrentRentalNo()));
				params.add(new BasicNameValuePair("parkingNo", getAppData().getUserOperationInfo().getLocationId()[0]));
				// Coordinates are sent as Double.toString text, for example 35.0 rather than 35.
				params.add(new BasicNameValuePair("latitude", Double.toString(getAppData().getUserLocationLatitude())));
				params.add(new BasicNameValuePair("longitude", Double.toString(getAppData().getUserLocationLongitude())));
				params.add(new BasicNameValuePair("name", getAppData().getUserDataStore().getUname()));
				// kana is optional and its key is left out entirely when the store holds null; the
				// other fields are added without a null check.
				if(getAppData().getUserDataStore().getKana() != null){
					params.add(new BasicNameValuePair("kana", getAppData().getUserDataStore().getKana()));
				}
				params.add(new BasicNameValuePair("tel", getAppData().getUserDataStore().getTelno()));
				params.add(new BasicNameValuePair("mail", getAppData().getUserDataStore().getMadr()));
				// POSTパラメータ
				params.add(new BasicNameValuePair("data1", getAppData().getUserDataStore().getCdno()));
				params.add(new BasicNameValuePair("data2", getAppData().getUserDataStore().getExp()));
				params.add(new BasicNameValuePair("data3", getAppData().getUserDataStore().getIv()));
				
				// Each tap creates and executes a new task instance.
				new getCollectResult().execute(params);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
//-------------------------------------------------------------------------
// Android　API
//-------------------------------------------------------------------------
	/**
	 * 完了取得クラス
	 */
	protected class getCollectResult extends RUAProcessTask<ParkReturn>{
			
			protected getCollectResult(){
				// Binds the task to this activity, names ParkReturn as the reply type, passes the
				// in-progress and please-wait string ids, and selects the PARK_RETURN request.
				super(RUAActivityCollectionConfirm.this,
						ParkReturn.class,
						R.string.str_inprogress, 
						R.string.str_pleasewait,
						RUAConst.RUA_SERVER_REQUEST.PARK_RETURN);
			}
			
			/* (非 Javadoc)
			 * データ通信成功
			 */
			@Override
			protected void onSuccess(ParkReturn result) {
				// The numeric status is used as an index into the status enum, so it must lie
				// within its ordinal range; if the check returns false, nothing further happens
				// here.
				if(RUAUtils.checkResponseStatus(getContext(),
						RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()],
						null)){
					int attestationResult = result.getAttestationResult();
					// Attestation results are compared by enum ordinal, and the same number
					// indexes values() for the message in the other branches, so the server's
					// codes must follow the enum order.
					if(attestationResult == RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.OK.ordinal()){
						// On success the single button leads back to the main menu.
						RUAUtils.dispDialog(
								RUAActivityCollectionConfirm.this,
								getString(R.string.str_complete_title_return),
								getString(R.string.str_complete_return),
								false,
								getString(R.string.str_common_return_main),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 画面遷移
										Intent intent = new Intent(RUAActivityCollectionConfirm.this,RUAActivityMainMenu.class);
										startActivity(intent);
									}
								},
								null, 
								null);
						return;
						
					}else if(attestationResult == RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.NEED_UPDATE.ordinal()){
						// アップデートが必要な場合
						RUAUtils.dispDialog(
								RUAActivityCollectionConfirm.this,
								getString(R.string.str_common_info),
								RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.values()[attestationResult].getMessage(getApplicationContext()),
								false,
								getString(R.string.str_common_close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 画面遷移
										Intent intent = new Intent(RUAActivityCollectionConfirm.this,RUAActivityInitialize.class);
										// The update case and the returned-elsewhere case both
										// route to the initialize screen and differ only in their
										// title string.
										startActivity(intent);
									}
								},
								null, 
								null);
					}else if(attestationResult == RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.RETURNED_OTHER.ordinal()){
						// 返却済　別のスマホ端末から返却が行われた場合
						RUAUtils.dispDialog(
								RUAActivityCollectionConfirm.this,
								getString(R.string.str_common_error),
								RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.values()[attestationResult].getMessage(getApplicationContext()),
								false,
								getString(R.string.str_common_close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 画面遷移
										Intent intent = new Intent(RUAActivityCollectionConfirm.this,RUAActivityInitialize.class);
										startActivity(intent);
									}
								},
								null, 
								null);
					}else{
						// Any other result shows that result's message with no title and no
						// follow-up action.
						RUAUtils.dispDialog(RUAActivityCollectionConfirm.this,
				                null,
				                RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.values()[attestationResult].getMessage(getApplicationContext()),
				                false,
				                getString(R.string.str_common_close),
				                null, 
				                null, 
				                null);
					}
				}
			}
			
			@Override
			protected void onFailure() {
				// Network failure shows two buttons: open settings launches the Wi-Fi settings,
				// and close just dismisses the dialog.
				RUAUtils.dispDialog(RUAActivityCollectionConfirm.this,
		                null,
		                getString(R.string.str_error_network),
		                false,
		                getString(R.string.str_common_open_settings),
		                new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							}
						}, 
						getString(R.string.str_common_close), 
						null);
			}
		}
	

}
