/*
 * Drives the on-the-spot rental form: in order mode the user picks a bike count from a radio group
 * plus optional insurance and raincoat choices, while in collect mode those controls are hidden or
 * not wired. Both modes take a place from a map screen. A confirm tap checks that a place is set
 * and that stored user data is valid, and otherwise offers the user-info entry screen. Choices
 * live in slot 0 of the arrays of the shared user operation info held by the app data. In order
 * mode a background task asks the server to price them before the confirm screen opens, while
 * collect mode opens it directly.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.SwipeView;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserOperationInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CalcChargeUser;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RUAActivityInstantOrder extends RUABaseActivity {
	/**
	 * Request codes that onActivityResult matches to tell which child screen returned, so each
	 * must differ from the others.
	 */
	final int GOOLEMAPS_REQUEST_CODE = 999;
	final int USER_INFO_ENTRY = 1001;
	final int REQUEST_INSORDER_INSURANCE = 2039;
	final int REQUEST_INSORDER_RAINCOAT = 2040;

	private ImageButton openGoogleMaps;
	private EditText instantorderPlace, instantorderCoupon, instantorderDetail, instantorder_option_insurance, instantorder_option_raincoat;
	private Button confirmButton;
	private SwipeView swipeView;

	/**
	 * Bike count chosen in the radio group, from 1 to 4; it stays 1 in collect mode because the
	 * group listener is set only in order mode. It caps the raincoat count and is copied into slot
	 * 0 of the bike numbers on confirm.
	 */
	private int selectedBikeCount = 1;

	/**
	 * Shared by the map button and the place field, so tapping either opens the map picker, whose
	 * result arrives under GOOLEMAPS_REQUEST_CODE.
	 */
	private View.OnClickListener openmaps = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RUAActivityInstantOrder.this, RUAActivityInstantOrderMap.class);
			startActivityForResult(intent, GOOLEMAPS_REQUEST_CODE);
		}
	};

	private View.OnClickListener rentalOption = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares view identity, because one listener serves both option fields.
			if (v == instantorder_option_insurance) {
				startActivityForResult(new Intent(RUAActivityInstantOrder.this,RUAActivityOptionInsurance.class),REQUEST_INSORDER_INSURANCE);
			} else if (v == instantorder_option_raincoat) {
				Intent intent = new Intent(RUAActivityInstantOrder.this,RUAActivityOptionRaincoat.class);
				// The raincoat screen gets the current bike count as its upper bound and the count
				// already chosen as its starting value.
				intent.putExtra("maxNumber", selectedBikeCount);
				intent.putExtra("selectedNumber", getAppData().getUserOperationInfo().getRaincoatNumber()[0]);
				startActivityForResult(intent,REQUEST_INSORDER_RAINCOAT);
			}
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The app-wide process mode picks the layout and which widgets get wired; the same check
		// is repeated below before the option fields are looked up.
		if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
			Log.d("DEBUG", "MODE : ORDER");
			initContentView(R.layout.rua_activity_instantorder,"", true, true, false, true);
			((RadioGroup) findViewById(R.id.instantorder_rbtn_group1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.instantorder_rbtn_group1_1:
						selectedBikeCount = 1;
						break;
					case R.id.instantorder_rbtn_group1_2:
						selectedBikeCount = 2;
						break;
					case R.id.instantorder_rbtn_group1_3:
						selectedBikeCount = 3;
						break;
					case R.id.instantorder_rbtn_group1_4:
						selectedBikeCount = 4;
						break;
					}

					// 既に選択された台数より選択台数が少なくなった時の処理ですわ
					if (getAppData().getUserOperationInfo().getRaincoatNumber()[0] > selectedBikeCount) {
						// Example: with 3 raincoats chosen, switching to 2 bikes lowers the stored
						// count to 2, rewrites the field text with the new count and shows an
						// error dialog; choosing more bikes never touches the raincoat count.
						getAppData().getUserOperationInfo().getRaincoatNumber()[0] = selectedBikeCount;
						instantorder_option_raincoat.setText(getString(R.string.string_common_option_9) + selectedBikeCount + " " + getString(R.string.string_common_option_10));

						RUAUtils.dispDialog(RUAActivityInstantOrder.this, getString(R.string.str_common_error),
								getString(R.string.string_option_error_1),
								false, getString(R.string.str_common_close), null, null,null);
					}
				}
			});
		} else {
			Log.d("DEBUG", "MODE : COLLECT");
			initContentView(R.layout.rua_activity_instantorder_collect,"", true, true, false, true);
			findViewById(R.id.instantorder_container3).setVisibility(View.GONE);
		}

		openGoogleMaps = (ImageButton) findViewById(R.id.instantorder_place_btn);
		openGoogleMaps.setOnClickListener(openmaps);

		instantorderPlace = (EditText) findViewById(R.id.instantorder_place);
		instantorderPlace.setOnClickListener(openmaps);

		instantorderDetail = (EditText) findViewById(R.id.instantorder_detail);
		instantorderCoupon = (EditText) findViewById(R.id.instantorder_coupon);

		swipeView = (SwipeView) findViewById(R.id.swipeView);
		swipeView.setSwipeViewIndicator(
				(ImageView) findViewById(R.id.swipeViewIndicatorLeft),
				(ImageView) findViewById(R.id.swipeViewIndicatorRight));
		swipeView.setContext(this);
		// The callback only sends an analytics event (category cycle_voice, action click, label
		// gps_delivery) to the app's tracker whenever the swipe view invokes it.
		swipeView
				.setCallback(new SwipeView.SendEventTrack() {
					@Override
					public void send() {
						getAppData()
								.getTracker()
								.send(new HitBuilders.EventBuilder()
										.setCategory("cycle_voice")
										.setAction("click")
										.setLabel("gps_delivery").build());
					}
				});

		if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
			instantorder_option_insurance = (EditText) findViewById(R.id.instantorder_option1);
			instantorder_option_raincoat = (EditText) findViewById(R.id.instantorder_option2);
			instantorder_option_insurance.setOnClickListener(rentalOption);
			instantorder_option_raincoat.setOnClickListener(rentalOption);
		}

		confirmButton = (Button) findViewById(R.id.instantorder_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A latitude or longitude of exactly 0 is treated as no place picked yet; only a
				// map result sets them.
				if (getAppData().getUserOperationInfo().getLatitude() == 0
						|| getAppData().getUserOperationInfo().getLongitude() == 0) {
					RUAUtils.dispDialog(RUAActivityInstantOrder.this, null,
							getString(R.string.str_error_not_enough_entry),
							false, getString(R.string.str_common_close), null,
							null, null);
				} else {
					if (getAppData().getUserDataStore().hasValidData()) {
						// Form values are copied into slot 0 just before pricing, so edits made
						// after earlier taps are picked up; the coupon is stored only in order
						// mode.
						getAppData().getUserOperationInfo().getBikeNumber()[0] = selectedBikeCount;
						getAppData().getUserOperationInfo().setDetail(instantorderDetail.getText().toString());
						if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
							getAppData().getUserOperationInfo().getCouponNumber()[0] = instantorderCoupon.getText().toString();
						}
						
						// Interface to Calc
						executeCalcChargeUser();
					} else {
						RUAUtils.dispDialog(
								RUAActivityInstantOrder.this,
								null,
								getString(R.string.str_error_not_exist_user_info),
								false,
								getString(R.string.string_common_goto_user_entry),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Once user info is entered, the USER_INFO_ENTRY result
										// repeats the copy and starts pricing without another
										// confirm tap.
										startActivityForResult(new Intent(
												RUAActivityInstantOrder.this,
												RUAActivityUserinfoEntry.class),
												USER_INFO_ENTRY);
									}
								}, getString(R.string.str_common_close), null);
					}
				}
			}
		});

		// Replaces the operation info after the views are built; the listeners above fetch it
		// through getAppData() on each call, so they all work on this new object.
		getAppData().setUserOperationInfo(new RUAUserOperationInfo(1));

	}

	/**
	 * In order mode, builds one group of five form pairs per reservation, keyed with a 1-based
	 * suffix, and runs the pricing task; in collect mode it skips the server and opens the confirm
	 * screen. Example with one reservation of 2 bikes, insurance 0 and 1 raincoat: no1 holds the
	 * coupon text, bikeNum1=2, date1 is today, option1[Insurance]=0 and option1[Raincoat]=1.
	 */
	private void executeCalcChargeUser() {
		if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < getAppData().getUserOperationInfo()
					.getReserveCount(); i++) {
				params.add(new BasicNameValuePair("no" + (i + 1),
						getAppData().getUserOperationInfo().getCouponNumber()[i]));
				params.add(new BasicNameValuePair("bikeNum" + (i + 1),
						Integer.toString(getAppData().getUserOperationInfo()
								.getBikeNumber()[i])));
				// Every group carries today's date formatted as yyyyMMdd.
				params.add(new BasicNameValuePair("date" + (i + 1), RUAUtils
						.getDateForm(new Date(), "yyyyMMdd")));
				params.add(new BasicNameValuePair(
						"option" + (i + 1) + "[Insurance]", Integer
								.toString(getAppData().getUserOperationInfo()
										.getApplyInsurance()[i])));
				params.add(new BasicNameValuePair(
						"option" + (i + 1) + "[Raincoat]", Integer
								.toString(getAppData().getUserOperationInfo()
										.getRaincoatNumber()[i])));
			}
			new getCalcChargeUserXml().execute(params);
		} else {
			startActivity(new Intent(RUAActivityInstantOrder.this,
					RUAActivityInstantOrderConfirm.class));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GOOLEMAPS_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Log.d("DEBUG", "RESULT :" + data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0));
				final String resultAddress = data.getStringExtra("thoroughfare");
				// A blank street name from the map falls back to the unknown label, and the stored
				// location name is read back from the field so it matches what is shown.
				instantorderPlace.setText(resultAddress.trim().length() > 0 ? resultAddress: getString(R.string.str_common_unknown));
				getAppData().getUserOperationInfo().getLocationName()[0] = instantorderPlace.getText().toString();
				// Missing extras read as 0, which the confirm check then treats as no place.
				getAppData().getUserOperationInfo().setLatitude(data.getDoubleExtra("latitude", 0));
				getAppData().getUserOperationInfo().setLongitude(data.getDoubleExtra("longitude", 0));
			}
			break;
		case USER_INFO_ENTRY:
			if (resultCode == RESULT_OK) {
				getAppData().getUserOperationInfo().getBikeNumber()[0] = selectedBikeCount;
				getAppData().getUserOperationInfo().setDetail(instantorderDetail.getText().toString());
				// Unlike the confirm path, this stores the coupon in both modes.
				getAppData().getUserOperationInfo().getCouponNumber()[0] = instantorderCoupon.getText().toString();
				executeCalcChargeUser();
			}
			break;
		case REQUEST_INSORDER_INSURANCE: 
			if (resultCode == RESULT_OK) {
				// The option screens return a number as resultNo and display text as resultName; 0
				// is stored when no number comes back.
				getAppData().getUserOperationInfo().getApplyInsurance()[0] = data.getIntExtra("resultNo", 0);
				instantorder_option_insurance.setText( data.getStringExtra("resultName"));
	       }
			break;
		case REQUEST_INSORDER_RAINCOAT: 
			if (resultCode == RESULT_OK) {
				getAppData().getUserOperationInfo().getRaincoatNumber()[0] = data.getIntExtra("resultNo", 0);
				instantorder_option_raincoat.setText( data.getStringExtra("resultName"));
	       }
			break;
		}
	}

	/**
	 * Server call that prices the order; the super constructor gets the result class, two progress
	 * message strings and the request kind.
	 */
	protected class getCalcChargeUserXml extends
	RUAProcessTask<CalcChargeUser> {
		protected getCalcChargeUserXml() {
			super(RUAActivityInstantOrder.this,
					CalcChargeUser.class,
					R.string.str_inprogress,
					R.string.str_pleasewait,
					RUAConst.RUA_SERVER_REQUEST.CALC_CHARGE_USER);
		}

		@Override
		protected void onSuccess(CalcChargeUser result) {
			// The numeric response status is mapped to the enum by ordinal, so the server's
			// numbers must follow the enum's declaration order, and a number outside that range
			// throws.
			if (RUAUtils.checkResponseStatus(getContext(), RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()], null)) {
				// An empty result list ends here with no dialog and no navigation.
				if (result.getCalcResults().size() > 0) {
					// A non-empty message from the coupon check blocks navigation; otherwise only
					// the first result is kept, in slot 0.
					String error = RUAUtils.checkCouponStatus(RUAActivityInstantOrder.this, getAppData().getUserOperationInfo().getCouponNumber(), result.getCalcResults());
					if (error != null && error.length() > 0) {
						RUAUtils.dispDialog(RUAActivityInstantOrder.this, null, error,false, getString(R.string.str_common_close), null,null, null);
					} else {
						getAppData().getUserOperationInfo().getPayment()[0] = result.getCalcResults().get(0).getPayment();
						getAppData().getUserOperationInfo().getCalcResultOptions()[0] = result.getCalcResults().get(0).getOptions();

						startActivity(new Intent(RUAActivityInstantOrder.this,RUAActivityInstantOrderConfirm.class));
					}
				}
			}
		}

		@Override
		protected void onFailure() {
			// On a network failure, the dialog offers to open the system Wi-Fi settings or to
			// close.
			RUAUtils.dispDialog(
					RUAActivityInstantOrder.this,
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
					}, getString(R.string.str_common_close), null);
		}
	}

}
