/*
 * Runs a booking screen with up to three reservation slots, each with a date, a pickup place, a
 * bike count, insurance, a raincoat count and an optional coupon. All choices are written into the
 * shared user operation info from getAppData(), at slot index 0 to 2, and the active reserve count
 * limits how many slots are read. Date and place pickers may first fetch schedule, availability or
 * landmark data through RUAProcessTask subclasses, then open the picker with the stored
 * requestCode. Results come back through onActivityResult into the setResultView overloads. The
 * confirm button validates the slots, requests a charge calculation and, on success, stores
 * payments and opens the confirmation screen.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.SwipeView;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserOperationInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CalcChargeUser;
import com.dravora.rentacycleusersapp.common.dataobject.xml.LandmarkList;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ReserveNum;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ScheduleNum;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 台数選択・予約画面
 */
public class RUAActivityReservation extends RUABaseActivity {

	/**
	 * Request codes for the map and calendar pickers, one per slot. The click listener stores them
	 * in the requestCode field rather than passing them directly, because the picker is often
	 * started later from an async task callback.
	 */
	private final int REQUEST_MAP_1 = 1082;
	private final int REQUEST_MAP_2 = 1083;
	private final int REQUEST_MAP_3 = 1084;
	private final int REQUEST_CALENDAR_1 = 1085;
	private final int REQUEST_CALENDAR_2 = 1086;
	private final int REQUEST_CALENDAR_3 = 1087;
	/**
	 * Request codes for the insurance and raincoat option screens. They are passed straight to
	 * startActivityForResult, since these screens open without a server call.
	 */
	private final int REQUEST_INSURANCE_1 = 1091;
	private final int REQUEST_INSURANCE_2 = 1092;
	private final int REQUEST_INSURANCE_3 = 1093;
	private final int REQUEST_RAINCOAT_1 = 1094;
	private final int REQUEST_RAINCOAT_2 = 1095;
	private final int REQUEST_RAINCOAT_3 = 1096;
	/**
	 * Request code for the user info entry screen. A RESULT_OK from it resumes the charge
	 * calculation that was interrupted because no user data was stored.
	 */
	final int USER_INFO_ENTRY = 1001;

	/**
	 * Each widget group below has one field per slot; the suffix 1, 2 or 3 maps to array index 0,
	 * 1 or 2 in the user operation info.
	 */
	private EditText reservation_date1,
			reservation_date2, reservation_date3;
	private EditText reservation_place1,
			reservation_place2, reservation_place3;
	private EditText reservation_option_insurance1,
			reservation_option_insurance2, reservation_option_insurance3;
	private EditText reservation_option_raincoat1,
			reservation_option_raincoat2, reservation_option_raincoat3;
	private EditText reservation_coupon1, reservation_coupon2,
			reservation_coupon3;
	private ImageButton reservation_date1_btn,
			reservation_date2_btn, reservation_date3_btn;
	private ImageButton reservation_place1_btn,
			reservation_place2_btn, reservation_place3_btn;
	private SwipeView swipeView;
	private ImageButton group1Btn, group2Btn;
	private TextView group1BtnLabel, group2BtnLabel;
	private LinearLayout containerGroup2, containerGroup3;
	private Button reservation_confirm;
	private RadioGroup segmentedControl1, segmentedControl2, segmentedControl3;
	/**
	 * Last picker request code chosen by the click listener. The getScheduleNum, getReserveNumber
	 * and getLandmarkList callbacks read it when they open the calendar or map, so a later click
	 * before a task finishes replaces the code that callback will use.
	 */
	private int requestCode = 0;
	private Intent intent = null;
	/**
	 * Per-slot upper limit on selectable bikes, starting at 4. It is updated from the
	 * "resultMaxbikeNum" extra of date or place results, defaulting to 4, and applied to the radio
	 * buttons by changeSegmentedControlStatus.
	 */
	private int[] maxBikeNumResv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.rua_activity_reservation, "", true, true,
				false, true);

		containerGroup2 = (LinearLayout) findViewById(R.id.reservation_container_group2);
		containerGroup3 = (LinearLayout) findViewById(R.id.reservation_container_group3);
		group1BtnLabel = (TextView) findViewById(R.id.reservation_container_group1_label);
		group2BtnLabel = (TextView) findViewById(R.id.reservation_container_group2_label);
		group1Btn = (ImageButton) findViewById(R.id.reservation_container_group1_btn);
		// Toggles the second slot. When slot 3 is visible the click is ignored, so slot 2 cannot
		// be removed while slot 3 is shown, and the reserve count moves only between 1 and 2 here.
		// That count bounds the loops in checkInput, checkDateVaild, executeCalcChargeUser and the
		// payment copy.
		group1Btn
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (containerGroup2
								.getVisibility() == View.GONE) {
							containerGroup2
									.setVisibility(View.VISIBLE);
							group1Btn.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.rua_common_icon_minus));
							group1BtnLabel.setText(getString(R.string.str_common_delete_reserve));
							getAppData().getUserOperationInfo()
									.setReserveCount(2);
						} else if (containerGroup3
								.getVisibility() == View.VISIBLE) {
							// Do nothing
						} else {
							containerGroup2
									.setVisibility(View.GONE);
							group1Btn.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.rua_common_icon_plus));
							group1BtnLabel.setText(getString(R.string.str_common_add_reserve));
							getAppData().getUserOperationInfo()
									.setReserveCount(1);
						}
					}
				});
		group2Btn = (ImageButton) findViewById(R.id.reservation_container_group2_btn);
		// Toggles the third slot and moves the reserve count between 2 and 3. Hiding it leaves its
		// stored date, place and options in the arrays, but they are no longer sent, because every
		// loop stops at the reserve count.
		group2Btn
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (containerGroup3
								.getVisibility() == View.GONE) {
							containerGroup3
									.setVisibility(View.VISIBLE);
							group2Btn.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.rua_common_icon_minus));
							group2BtnLabel.setText(getString(R.string.str_common_delete_reserve));
							getAppData().getUserOperationInfo()
									.setReserveCount(3);
						} else {
							containerGroup3
									.setVisibility(View.GONE);
							group2Btn.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.rua_common_icon_plus));
							group2BtnLabel.setText(getString(R.string.str_common_add_reserve));
							getAppData().getUserOperationInfo()
									.setReserveCount(2);
						}
					}
				});

		reservation_date1 = (EditText) findViewById(R.id.reservation_date1);
		reservation_date2 = (EditText) findViewById(R.id.reservation_date2);
		reservation_date3 = (EditText) findViewById(R.id.reservation_date3);
		reservation_place1 = (EditText) findViewById(R.id.reservation_place1);
		reservation_place2 = (EditText) findViewById(R.id.reservation_place2);
		reservation_place3 = (EditText) findViewById(R.id.reservation_place3);
		reservation_coupon1 = (EditText) findViewById(R.id.reservation_coupon1);
		reservation_coupon2 = (EditText) findViewById(R.id.reservation_coupon2);
		reservation_coupon3 = (EditText) findViewById(R.id.reservation_coupon3);
		reservation_date1_btn = (ImageButton) findViewById(R.id.reservation_date1_btn);
		reservation_date2_btn = (ImageButton) findViewById(R.id.reservation_date2_btn);
		reservation_date3_btn = (ImageButton) findViewById(R.id.reservation_date3_btn);
		reservation_place1_btn = (ImageButton) findViewById(R.id.reservation_place1_btn);
		reservation_place2_btn = (ImageButton) findViewById(R.id.reservation_place2_btn);
		reservation_place3_btn = (ImageButton) findViewById(R.id.reservation_place3_btn);

		// The text field and its icon button of each slot share one listener. That listener tells
		// the slot and picker apart by comparing view identity.
		reservation_date1.setOnClickListener(listener);
		reservation_date1_btn.setOnClickListener(listener);
		reservation_date2.setOnClickListener(listener);
		reservation_date2_btn.setOnClickListener(listener);
		reservation_date3.setOnClickListener(listener);
		reservation_date3_btn.setOnClickListener(listener);
		reservation_place1.setOnClickListener(listener);
		reservation_place1_btn.setOnClickListener(listener);
		reservation_place2.setOnClickListener(listener);
		reservation_place2_btn.setOnClickListener(listener);
		reservation_place3.setOnClickListener(listener);
		reservation_place3_btn.setOnClickListener(listener);

		// Writes the chosen bike count (1 to 4) into slot 0, then clamps the raincoat count so it
		// never exceeds the bikes. For example, with 3 raincoats, choosing 2 bikes sets raincoats
		// to 2 and shows an error dialog.
		segmentedControl1 = (RadioGroup) findViewById(R.id.reservation_rbtn_group1);
		segmentedControl1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.reservation_rbtn_group1_1:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[0] = 1;
							modifyRaincoatNumber(0, 1,
									reservation_option_raincoat1);
							break;
						case R.id.reservation_rbtn_group1_2:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[0] = 2;
							modifyRaincoatNumber(0, 2,
									reservation_option_raincoat1);
							break;
						case R.id.reservation_rbtn_group1_3:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[0] = 3;
							modifyRaincoatNumber(0, 3,
									reservation_option_raincoat1);
							break;
						case R.id.reservation_rbtn_group1_4:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[0] = 4;
							modifyRaincoatNumber(0, 4,
									reservation_option_raincoat1);
							break;
						// Unrecognized ids leave the stored bike count unchanged.
						default:
							break;
						}
					}
				});

		// Same as the first group, but for slot index 1 and its raincoat field.
		segmentedControl2 = (RadioGroup) findViewById(R.id.reservation_rbtn_group2);
		segmentedControl2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.reservation_rbtn_group2_1:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[1] = 1;
							modifyRaincoatNumber(1, 1,
									reservation_option_raincoat2);
							break;
						case R.id.reservation_rbtn_group2_2:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[1] = 2;
							modifyRaincoatNumber(1, 2,
									reservation_option_raincoat2);
							break;
						case R.id.reservation_rbtn_group2_3:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[1] = 3;
							modifyRaincoatNumber(1, 3,
									reservation_option_raincoat2);
							break;
						case R.id.reservation_rbtn_group2_4:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[1] = 4;
							modifyRaincoatNumber(1, 4,
									reservation_option_raincoat2);
							break;
						default:
							break;
						}
					}
				});

		// Same as the first group, but for slot index 2 and its raincoat field.
		segmentedControl3 = (RadioGroup) findViewById(R.id.reservation_rbtn_group3);
		segmentedControl3
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.reservation_rbtn_group3_1:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[2] = 1;
							modifyRaincoatNumber(2, 1,
									reservation_option_raincoat3);
							break;
						case R.id.reservation_rbtn_group3_2:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[2] = 2;
							modifyRaincoatNumber(2, 2,
									reservation_option_raincoat3);
							break;
						case R.id.reservation_rbtn_group3_3:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[2] = 3;
							modifyRaincoatNumber(2, 3,
									reservation_option_raincoat3);
							break;
						case R.id.reservation_rbtn_group3_4:
							getAppData().getUserOperationInfo()
									.getBikeNumber()[2] = 4;
							modifyRaincoatNumber(2, 4,
									reservation_option_raincoat3);
							break;
						default:
							break;
						}
					}
				});

		// The checks run in a fixed order. Completeness comes first, because checkDateVaild calls
		// equals on stored dates and needs them non-null. Duplicate dates come next, then stored
		// user data. Without user data, the dialog's action opens the entry screen for
		// USER_INFO_ENTRY, whose OK result calls executeCalcChargeUser directly.
		reservation_confirm = (Button) findViewById(R.id.reservation_confirm);
		reservation_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					if (checkDateVaild()) {
						if (getAppData().getUserDataStore().hasValidData()) {
							executeCalcChargeUser();
						} else {
							RUAUtils.dispDialog(RUAActivityReservation.this,
									null,
									getString(R.string.str_error_not_exist_user_info),
									false,
									getString(R.string.string_common_goto_user_entry),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											startActivityForResult(
													new Intent(
															RUAActivityReservation.this,
															RUAActivityUserinfoEntry.class),
													USER_INFO_ENTRY);
										}
									},
									getString(R.string.str_common_close), null);
						}
					} else {
						RUAUtils.dispDialog(RUAActivityReservation.this, null,
								getString(R.string.str_error_not_allowed_duplicate),
								false, getString(R.string.str_common_close),
								null, null, null);
					}
				} else {
					RUAUtils.dispDialog(RUAActivityReservation.this, null,
							getString(R.string.str_error_not_enough_entry),
							false, getString(R.string.str_common_close), null,
							null, null);
				}
			}
		});

		// Insurance fields use layout ids option1, option3 and option5, and raincoat fields use
		// option2, option4 and option6, so the ids alternate between the two kinds per slot.
		reservation_option_insurance1 = (EditText) findViewById(R.id.reservation_option1);
		reservation_option_insurance2 = (EditText) findViewById(R.id.reservation_option3);
		reservation_option_insurance3 = (EditText) findViewById(R.id.reservation_option5);
		reservation_option_raincoat1 = (EditText) findViewById(R.id.reservation_option2);
		reservation_option_raincoat2 = (EditText) findViewById(R.id.reservation_option4);
		reservation_option_raincoat3 = (EditText) findViewById(R.id.reservation_option6);

		// All six option fields share rentalOptionListener, which picks the screen and request
		// code by view identity.
		reservation_option_insurance1.setOnClickListener(rentalOptionListener);
		reservation_option_insurance2.setOnClickListener(rentalOptionListener);
		reservation_option_insurance3.setOnClickListener(rentalOptionListener);
		reservation_option_raincoat1.setOnClickListener(rentalOptionListener);
		reservation_option_raincoat2.setOnClickListener(rentalOptionListener);
		reservation_option_raincoat3.setOnClickListener(rentalOptionListener);

		// A fresh operation info is created on every onCreate, so selections from any earlier
		// visit are dropped. Bike counts default to 1 per slot. The listeners set above only run
		// on user interaction, which comes after this assignment.
		getAppData().setUserOperationInfo(new RUAUserOperationInfo(3));
		getAppData().getUserOperationInfo().setBikeNumber(
				new int[] { 1, 1, 1 });
		// All limits start at 4, so every bike-count button stays enabled until a date or place
		// result narrows it.
		maxBikeNumResv = new int[] {4,4,4};

		swipeView = (SwipeView) findViewById(R.id.swipeView);
		swipeView.setSwipeViewIndicator(
				(ImageView) findViewById(R.id.swipeViewIndicatorLeft),
				(ImageView) findViewById(R.id.swipeViewIndicatorRight));
		swipeView.setContext(this);
		// The swipe view reports a swipe through this callback, which sends an analytics event
		// with category "cycle_voice", action "click" and label "book".
		swipeView.setCallback(new SwipeView.SendEventTrack() {
			@Override
			public void send() {
				getAppData().getTracker().send(
						new HitBuilders.EventBuilder().setCategory(
								"cycle_voice").setAction("click").setLabel(
								"book").build());
			}
		});
	}

	/**
	 * Builds the charge request from the stored slot data. Blank coupon fields become null before
	 * being stored and sent. Parameters are numbered from 1 per active slot, so two slots give ten
	 * pairs: no1, bikeNum1, date1, option1[Insurance] and option1[Raincoat], then the same five
	 * with suffix 2.
	 */
	private void executeCalcChargeUser() {
		// クーポン番号取得
		String coupon1 = reservation_coupon1.getText().toString();
		String coupon2 = reservation_coupon2.getText().toString();
		String coupon3 = reservation_coupon3.getText().toString();

		coupon1 = (coupon1.length() > 0) ? coupon1 : null;
		coupon2 = (coupon2.length() > 0) ? coupon2 : null;
		coupon3 = (coupon3.length() > 0) ? coupon3 : null;

		getAppData().getUserOperationInfo().getCouponNumber()[0] = coupon1;
		getAppData().getUserOperationInfo().getCouponNumber()[1] = coupon2;
		getAppData().getUserOperationInfo().getCouponNumber()[2] = coupon3;

		// 予約金額・予約オプションの算出
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only active slots are sent; data left in a hidden slot is ignored.
		for (int i = 0; i < getAppData().getUserOperationInfo()
				.getReserveCount(); i++) {
			params.add(new BasicNameValuePair("no" + (i + 1),
					getAppData().getUserOperationInfo()
							.getCouponNumber()[i]));
			params.add(new BasicNameValuePair("bikeNum" + (i + 1), Integer
					.toString(getAppData().getUserOperationInfo()
							.getBikeNumber()[i])));
			params.add(new BasicNameValuePair("date" + (i + 1),
					getAppData().getUserOperationInfo()
							.getReserveDate()[i]));
			params.add(new BasicNameValuePair("option" + (i + 1)
					+ "[Insurance]", Integer.toString(getAppData()
					.getUserOperationInfo().getApplyInsurance()[i])));
			params.add(new BasicNameValuePair("option" + (i + 1)
					+ "[Raincoat]", Integer.toString(getAppData()
					.getUserOperationInfo().getRaincoatNumber()[i])));
		}
		// The response is handled in getCalcChargeUserXml.onSuccess, which moves on to the
		// confirmation screen.
		new getCalcChargeUserXml().execute(params);
	}

	/**
	 * Only lowers the raincoat count, never raises it. If the stored count for the slot exceeds
	 * the new bike count, it becomes that number, the field text is rebuilt as option_9 text +
	 * number + " " + option_10 text, and an error dialog appears. Raising the bike count changes
	 * nothing here.
	 */
	public void modifyRaincoatNumber(int index, int number, EditText target) {
		if (getAppData().getUserOperationInfo()
				.getRaincoatNumber()[index] > number) {
			getAppData().getUserOperationInfo().getRaincoatNumber()[index] = number;
			target.setText(getString(R.string.string_common_option_9) + number + " "
					+ getString(R.string.string_common_option_10));
			RUAUtils.dispDialog(RUAActivityReservation.this,
					getString(R.string.str_common_error),
					getString(R.string.string_option_error_1), false,
					getString(R.string.str_common_close), null, null, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the reserve-number and landmark data fetched for an earlier picker, so a calendar
		// or map opened later does not reuse availability from another slot or date. The schedule
		// data is not cleared, so showCalendar's middle branch can reuse it across calendar
		// openings.
		getAppData().getUserOperationInfo().setReserveRNsTemp(null);
		getAppData().getUserOperationInfo().setReserveLNsTemp(null);
	}

	/**
	 * A slot is complete only when its date, location id and location name are all non-null. Empty
	 * strings pass. Slots beyond the reserve count are not checked.
	 */
	private boolean checkInput() {

		for (int i = 0; i < getAppData().getUserOperationInfo()
				.getReserveCount(); i++) {
			if (getAppData().getUserOperationInfo()
					.getReserveDate()[i] == null
					|| getAppData().getUserOperationInfo()
							.getLocationId()[i] == null
					|| getAppData().getUserOperationInfo()
							.getLocationName()[i] == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares the stored date strings pairwise among the active slots: slots 0 and 1 when the
	 * count is above 1, and also 1–2 and 0–2 when it is 3. For example, dates A, B, A with three
	 * slots fail. It relies on checkInput having run first, since it calls equals on those
	 * entries.
	 */
	private boolean checkDateVaild() {
		if (getAppData().getUserOperationInfo().getReserveCount() > 1
				&& getAppData().getUserOperationInfo().getReserveDate()[0]
						.equals(getAppData().getUserOperationInfo()
								.getReserveDate()[1])) {
			return false;
		}
		if (getAppData().getUserOperationInfo().getReserveCount() > 2
				&& (getAppData().getUserOperationInfo().getReserveDate()[1]
						.equals(getAppData().getUserOperationInfo()
								.getReserveDate()[2]) || getAppData()
						.getUserOperationInfo().getReserveDate()[0]
						.equals(getAppData().getUserOperationInfo()
								.getReserveDate()[2]))) {
			return false;
		}
		return true;
	}

	/**
	 * Records the request code before calling the show method, because the picker may be launched
	 * later from an async task that reads requestCode.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == reservation_date1 || v == reservation_date1_btn) {
				requestCode = REQUEST_CALENDAR_1;
				showCalendar(0);
			} else if (v == reservation_date2 || v == reservation_date2_btn) {
				requestCode = REQUEST_CALENDAR_2;
				showCalendar(1);
			} else if (v == reservation_date3 || v == reservation_date3_btn) {
				requestCode = REQUEST_CALENDAR_3;
				showCalendar(2);
			} else if (v == reservation_place1 || v == reservation_place1_btn) {
				requestCode = REQUEST_MAP_1;
				showLocationMap(0);
			} else if (v == reservation_place2 || v == reservation_place2_btn) {
				requestCode = REQUEST_MAP_2;
				showLocationMap(1);
			} else if (v == reservation_place3 || v == reservation_place3_btn) {
				requestCode = REQUEST_MAP_3;
				showLocationMap(2);
			}
		}
	};

	/**
	 * The bookable window starts tomorrow before 18:00, or the day after tomorrow from 18:00 on,
	 * and ends two months after the start. GregorianCalendar is lenient by default, so day
	 * overflow rolls forward. For example, 19:00 on the 30th of a 30-day month sets day 32, which
	 * becomes the 2nd of the next month.
	 */
	private void showCalendar(int selectedIndex) {
		final Date date = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 18) {
			// 18時以降の予約は翌々日から
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) + 2);
		} else {
			// 18時以前の予約は翌日から
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
		}
		// The window is stored as yyyy-MM-dd strings for the calendar screen. The schedule request
		// below strips the hyphens to send yyyyMMdd, while the reserve-number request sends them
		// hyphenated.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
		String startDate = df.format(calendar.getTime());
		getAppData().getUserOperationInfo().setCalendarStartDate(startDate);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 2);
		String endDate = df.format(calendar.getTime());
		getAppData().getUserOperationInfo().setCalendarEndDate(endDate);
		Log.d("DEBUG", startDate + "から" + endDate);

		// There are three paths. With a place chosen, availability for that landmark and bike
		// count is fetched. With no place but schedule data cached, the calendar opens at once.
		// With neither, the schedule is fetched first.
		if (getAppData().getUserOperationInfo()
				.getLocationId()[selectedIndex] != null) {
			// 場所の選択済 -> 予約可能台数を取得してカレンダーを表示
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("startDate", startDate));
			params.add(new BasicNameValuePair("endDate", endDate));
			params.add(new BasicNameValuePair("landmarkNo", getAppData()
					.getUserOperationInfo().getLocationId()[selectedIndex]));
			params.add(new BasicNameValuePair("requiredNum", Integer
					.toString(getAppData().getUserOperationInfo()
							.getBikeNumber()[selectedIndex])));
			// getReserveNumber stores the result as the reserve-number data and then opens the
			// calendar with requestCode.
			new getReserveNumber().execute(params);
		} else if (getAppData().getUserOperationInfo()
				.getReserveSNsTemp() != null) {
			// 場所未選択、スケジュールデータが存在する -> そのままカレンダーを表示

			startActivityForResult(
					new Intent(RUAActivityReservation.this,
							RUAActivityCalendar.class), requestCode);
		} else {
			// 場所未選択、スケジュールデータが存在しない -> スケジュールを取得してカレンダーを表示
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("startDate", startDate
					.replaceAll("-", "")));
			params.add(new BasicNameValuePair("endDate", endDate.replaceAll(
					"-", "")));
			// getScheduleNum caches the schedule dates, so later calendar openings for slots
			// without a place skip this request.
			new getScheduleNum().execute(params);
		}
	}

	/**
	 * With a date already chosen, fetches the landmarks that can supply this slot's bike count on
	 * that date before showing the map. Otherwise the map opens at once without a fresh landmark
	 * list.
	 */
	private void showLocationMap(int selectedIndex) {
		if (getAppData().getUserOperationInfo()
				.getReserveDate()[selectedIndex] != null) {
			// 日付が選択済であれば貸出可能な場所を取得して地図を表示
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("date", getAppData()
					.getUserOperationInfo()
					.getReserveDate()[selectedIndex]));
			params.add(new BasicNameValuePair("requiredNum", Integer
					.toString(getAppData().getUserOperationInfo()
							.getBikeNumber()[selectedIndex])));
			new getLandmarkList().execute(params);
		} else {
			startActivityForResult(new Intent(RUAActivityReservation.this,
					RUAActivityGoogleMap.class), requestCode);
		}
	}

	/**
	 * Insurance screens open with no extras. Raincoat screens get "maxNumber" set to the slot's
	 * bike count and "selectedNumber" set to its current raincoat count, so the choice is bounded
	 * by the bikes.
	 */
	private OnClickListener rentalOptionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == reservation_option_insurance1) {
				startActivityForResult(new Intent(
						RUAActivityReservation.this,
						RUAActivityOptionInsurance.class),
						REQUEST_INSURANCE_1);
			} else if (v == reservation_option_insurance2) {
				startActivityForResult(new Intent(
						RUAActivityReservation.this,
						RUAActivityOptionInsurance.class),
						REQUEST_INSURANCE_2);
			} else if (v == reservation_option_insurance3) {
				startActivityForResult(new Intent(
						RUAActivityReservation.this,
						RUAActivityOptionInsurance.class),
						REQUEST_INSURANCE_3);
			} else if (v == reservation_option_raincoat1) {
				final Intent intent = new Intent(RUAActivityReservation.this,
						RUAActivityOptionRaincoat.class);
				intent.putExtra("maxNumber", getAppData()
						.getUserOperationInfo().getBikeNumber()[0]);
				intent.putExtra("selectedNumber", getAppData()
						.getUserOperationInfo().getRaincoatNumber()[0]);
				startActivityForResult(intent, REQUEST_RAINCOAT_1);
			} else if (v == reservation_option_raincoat2) {
				final Intent intent = new Intent(RUAActivityReservation.this,
						RUAActivityOptionRaincoat.class);
				intent.putExtra("maxNumber", getAppData()
						.getUserOperationInfo().getBikeNumber()[1]);
				intent.putExtra("selectedNumber", getAppData()
						.getUserOperationInfo().getRaincoatNumber()[1]);
				startActivityForResult(intent, REQUEST_RAINCOAT_2);
			} else if (v == reservation_option_raincoat3) {
				final Intent intent = new Intent(RUAActivityReservation.this,
						RUAActivityOptionRaincoat.class);
				intent.putExtra("maxNumber", getAppData()
						.getUserOperationInfo().getBikeNumber()[2]);
				intent.putExtra("selectedNumber", getAppData()
						.getUserOperationInfo().getRaincoatNumber()[2]);
				startActivityForResult(intent, REQUEST_RAINCOAT_3);
			}
		}
	};

	/**
	 * The requestCode parameter hides the field of the same name. Which setResultView overload
	 * runs is decided by the array types passed in. Map results fill both location id and name,
	 * calendar results fill the date string, and option results fill int arrays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_MAP_1:
			setResultView(resultCode, data, 0, getAppData()
					.getUserOperationInfo().getLocationId(),
					getAppData().getUserOperationInfo().getLocationName(),
					reservation_place1);
			break;
		case REQUEST_MAP_2:
			setResultView(resultCode, data, 1, getAppData()
					.getUserOperationInfo().getLocationId(),
					getAppData().getUserOperationInfo().getLocationName(),
					reservation_place2);
			break;
		case REQUEST_MAP_3:
			setResultView(resultCode, data, 2, getAppData()
					.getUserOperationInfo().getLocationId(),
					getAppData().getUserOperationInfo().getLocationName(),
					reservation_place3);
			break;
		case REQUEST_CALENDAR_1:
			setResultView(resultCode, data, 0, getAppData()
					.getUserOperationInfo().getReserveDate(),
					reservation_date1);
			break;
		case REQUEST_CALENDAR_2:
			setResultView(resultCode, data, 1, getAppData()
					.getUserOperationInfo().getReserveDate(),
					reservation_date2);
			break;
		case REQUEST_CALENDAR_3:
			setResultView(resultCode, data, 2, getAppData()
					.getUserOperationInfo().getReserveDate(),
					reservation_date3);
			break;
		case REQUEST_INSURANCE_1:
			setResultView(resultCode, data, 0, getAppData()
					.getUserOperationInfo().getApplyInsurance(),
					reservation_option_insurance1);
			break;
		case REQUEST_INSURANCE_2:
			setResultView(resultCode, data, 1, getAppData()
					.getUserOperationInfo().getApplyInsurance(),
					reservation_option_insurance2);
			break;
		case REQUEST_INSURANCE_3:
			setResultView(resultCode, data, 2, getAppData()
					.getUserOperationInfo().getApplyInsurance(),
					reservation_option_insurance3);
			break;
		case REQUEST_RAINCOAT_1:
			setResultView(resultCode, data, 0, getAppData()
					.getUserOperationInfo().getRaincoatNumber(),
					reservation_option_raincoat1);
			break;
		case REQUEST_RAINCOAT_2:
			setResultView(resultCode, data, 1, getAppData()
					.getUserOperationInfo().getRaincoatNumber(),
					reservation_option_raincoat2);
			break;
		case REQUEST_RAINCOAT_3:
			setResultView(resultCode, data, 2, getAppData()
					.getUserOperationInfo().getRaincoatNumber(),
					reservation_option_raincoat3);
			break;
		// Only an OK result resumes the charge calculation; input was already validated before the
		// entry screen opened.
		case USER_INFO_ENTRY:
			if (resultCode == RESULT_OK) {
				executeCalcChargeUser();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used for insurance and raincoat results. On RESULT_OK it stores "resultNo", which becomes 0
	 * when the extra is absent, and shows "resultName". Other result codes change nothing, and
	 * bike-count limits are not touched.
	 */
	private void setResultView(int resultCode, Intent data, int index,
			int[] refTgt, EditText textTgt) {
		if (resultCode == RESULT_OK) {
			refTgt[index] = data.getIntExtra("resultNo", 0);
			textTgt.setText(data.getStringExtra("resultName"));
		}
	}

	/**
	 * Used for calendar results. On RESULT_OK it stores the date and updates the slot's bike
	 * limit, with 4 when the extra is absent. The limits are reapplied to the radio buttons
	 * whatever the result code, including on cancel.
	 */
	private void setResultView(int resultCode, Intent data, int index,
			String[] refTgt, EditText textTgt) {
		if (resultCode == RESULT_OK) {
			refTgt[index] = data.getStringExtra("resultNo");
			textTgt.setText(data.getStringExtra("resultName"));
			maxBikeNumResv[index] = data.getIntExtra("resultMaxbikeNum",4);
			Log.d("DEBUG","SET MAX BIKE NUMBER TO : "+maxBikeNumResv[index]);
		}
		changeSegmentedControlStatus(index);
	}

	/**
	 * Used for map results; it stores both the location id and the displayed name, which
	 * checkInput requires to be non-null, then applies the bike limit like the calendar overload.
	 */
	private void setResultView(int resultCode, Intent data, int index,
			String[] refTgt1, String[] refTgt2, EditText textTgt) {
		if (resultCode == RESULT_OK) {
			refTgt1[index] = data.getStringExtra("resultNo");
			refTgt2[index] = data.getStringExtra("resultName");
			textTgt.setText(data.getStringExtra("resultName"));
			maxBikeNumResv[index] = data.getIntExtra("resultMaxbikeNum",4);
			Log.d("DEBUG","SET MAX BIKE NUMBER TO : "+maxBikeNumResv[index]);
		}
		changeSegmentedControlStatus(index);
	}
	
	/**
	 * Enables buttons 2 to 4 of the slot's group, then disables each one above the limit. For
	 * example, a limit of 2 disables 3 and 4, and a limit of 1 or less disables 2, 3 and 4. Button
	 * 1 is never touched, and only the enabled state changes: the checked button and the stored
	 * bike count stay as they are.
	 */
	private void changeSegmentedControlStatus(int index)
	{
		switch (index) {
		case 0:
			((RadioButton)findViewById(R.id.reservation_rbtn_group1_2)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group1_3)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group1_4)).setEnabled(true);
			if(maxBikeNumResv[index]<4) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group1_4)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<3) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group1_3)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<2) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group1_2)).setEnabled(false);							
			}
			break;
		case 1:
			((RadioButton)findViewById(R.id.reservation_rbtn_group2_2)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group2_3)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group2_4)).setEnabled(true);
			if(maxBikeNumResv[index]<4) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group2_4)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<3) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group2_3)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<2) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group2_2)).setEnabled(false);							
			}
			break;
		case 2:
			((RadioButton)findViewById(R.id.reservation_rbtn_group3_2)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group3_3)).setEnabled(true);
			((RadioButton)findViewById(R.id.reservation_rbtn_group3_4)).setEnabled(true);
			if(maxBikeNumResv[index]<4) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group3_4)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<3) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group3_3)).setEnabled(false);							
			}
			if(maxBikeNumResv[index]<2) {
				((RadioButton)findViewById(R.id.reservation_rbtn_group3_2)).setEnabled(false);							
			}
			break;
		default:
			break;
		}		
	}

	/**
	 * Fetches the schedule dates for the calendar window. Status checks, caching and launching
	 * happen in onSuccess, and network failures are handled in onFailure.
	 */
	protected class getScheduleNum extends
			RUAProcessTask<ScheduleNum> {

		protected getScheduleNum() {
			super(RUAActivityReservation.this, ScheduleNum.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUAConst.RUA_SERVER_REQUEST.SCHEDULE_DATE);
		}

		@Override
		protected void onSuccess(ScheduleNum result) {
			// The response status is an ordinal into the server status enum. The schedule is
			// cached and the calendar opened only when checkResponseStatus returns true.
			if (RUAUtils.checkResponseStatus(getContext(),
					RUAConst.RUA_SERVER_RESPONSE_STATUS
							.values()[result.getResponseStatus()], null)) {
				getAppData().getUserOperationInfo()
						.setReserveSNsTemp(result.getScheduleDate());
				startActivityForResult(new Intent(
						RUAActivityReservation.this,
						RUAActivityCalendar.class), requestCode);
			}
		}

		/**
		 * Offers a button that opens the system Wi-Fi settings, besides a close button.
		 */
		@Override
		protected void onFailure() {
			RUAUtils.dispDialog(RUAActivityReservation.this, null,
					getString(R.string.str_error_network), false,
					getString(R.string.str_common_open_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					}, getString(R.string.str_common_close), null);
		}
	}

	/**
	 * Fetches landmarks available on the slot's date for its bike count, then opens the map with
	 * them.
	 */
	protected class getLandmarkList extends
			RUAProcessTask<LandmarkList> {

		protected getLandmarkList() {
			super(RUAActivityReservation.this, LandmarkList.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUAConst.RUA_SERVER_REQUEST.LANDMARK_LIST);
		}

		@Override
		protected void onSuccess(LandmarkList result) {
			if (RUAUtils.checkResponseStatus(getContext(),
					RUAConst.RUA_SERVER_RESPONSE_STATUS
							.values()[result.getResponseStatus()], null)) {
				// An empty list shows a no-bikes dialog instead of opening the map, and the
				// landmark data stays as it was.
				if (result.getLandmarkNums().size() > 0) {
					getAppData().getUserOperationInfo()
							.setReserveLNsTemp(result.getLandmarkNums());
					startActivityForResult(new Intent(
							RUAActivityReservation.this,
							RUAActivityGoogleMap.class), requestCode);
				} else {
					RUAUtils.dispDialog(RUAActivityReservation.this,
							null,
							getString(R.string.string_error_no_availble_bikes),
							false,
							getString(R.string.str_common_close),
							null, null, null);
				}
			}
		}

		@Override
		protected void onFailure() {
			RUAUtils.dispDialog(RUAActivityReservation.this, null,
					getString(R.string.str_error_network), false,
					getString(R.string.str_common_open_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					}, getString(R.string.str_common_close), null);
		}
	}

	/**
	 * Fetches reservable counts for the chosen landmark over the calendar window, then opens the
	 * calendar with them.
	 */
	protected class getReserveNumber extends RUAProcessTask<ReserveNum> {

		protected getReserveNumber() {
			super(RUAActivityReservation.this, ReserveNum.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUAConst.RUA_SERVER_REQUEST.RESERVE_NUM);
		}

		@Override
		protected void onSuccess(ReserveNum result) {
			if (RUAUtils.checkResponseStatus(getContext(),
					RUAConst.RUA_SERVER_RESPONSE_STATUS
							.values()[result.getResponseStatus()], null)) {
				getAppData().getUserOperationInfo().setReserveRNsTemp(
						result.getReserves());
				startActivityForResult(new Intent(
						RUAActivityReservation.this,
						RUAActivityCalendar.class), requestCode);
			}
		}

		@Override
		protected void onFailure() {
			RUAUtils.dispDialog(RUAActivityReservation.this, null,
					getString(R.string.str_error_network), false,
					getString(R.string.str_common_open_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					}, getString(R.string.str_common_close), null);
		}
	}

	/**
	 * Sends the charge calculation for the active slots and, when every coupon is accepted, stores
	 * per-slot payments and options before moving to confirmation.
	 */
	protected class getCalcChargeUserXml extends
			RUAProcessTask<CalcChargeUser> {

		protected getCalcChargeUserXml() {
			super(RUAActivityReservation.this, CalcChargeUser.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUAConst.RUA_SERVER_REQUEST.CALC_CHARGE_USER);
		}

		@Override
		protected void onSuccess(CalcChargeUser result) {
			if (RUAUtils.checkResponseStatus(getContext(),
					RUAConst.RUA_SERVER_RESPONSE_STATUS
							.values()[result.getResponseStatus()], null)) {
				// An empty result list ends here with no dialog and no screen change.
				if (result.getCalcResults().size() > 0) {
					// クーポンが無効な場合はエラーを出して終了、有効な場合のみ予約確認へ遷移
					String error = RUAUtils.checkCouponStatus(
							RUAActivityReservation.this, getAppData()
									.getUserOperationInfo().getCouponNumber(),
							result.getCalcResults());
					if (error != null && error.length() > 0) {
						RUAUtils.dispDialog(
								RUAActivityReservation.this, null, error, false,
								getString(R.string.str_common_close), null,
								null, null);
					} else {
						// Copies payment and options by position, so the response must hold at
						// least reserveCount results in slot order; get(i) throws otherwise.
						for (int i = 0; i < getAppData()
								.getUserOperationInfo().getReserveCount(); i++) {
							getAppData().getUserOperationInfo()
									.getPayment()[i] = result.getCalcResults()
									.get(i).getPayment();
							getAppData()
									.getUserOperationInfo()
									.getCalcResultOptions()[i] = result
									.getCalcResults().get(i).getOptions();
						}
						// Started without a request code, so nothing comes back to
						// onActivityResult from the confirmation screen.
						startActivity(new Intent(
								RUAActivityReservation.this,
								RUAActivityReservationConfirm.class));
					}
				}
			}
		}

		/**
		 * A network failure shows the same Wi-Fi settings dialog as the other tasks, and no
		 * payment data is written.
		 */
		@Override
		protected void onFailure() {
			RUAUtils.dispDialog(RUAActivityReservation.this, null,
					getString(R.string.str_error_network), false,
					getString(R.string.str_common_open_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					}, getString(R.string.str_common_close), null);
		}
	}

}
