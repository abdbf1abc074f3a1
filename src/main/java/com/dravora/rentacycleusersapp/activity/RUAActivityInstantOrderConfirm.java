/*
 * Shows a confirmation screen for either an instant delivery order or an instant collection,
 * chosen by the app-wide process value, and fills its labels from the stored user data and the
 * current operation info. Pressing send builds a list of form parameters from the same shared data
 * and runs one of two inner background tasks, for the order or the collect request. When the
 * server accepts, the task stores the returned order or collect number and task number, saves the
 * last task number and opens the waiting screen. Other answers show a dialog, and a failed request
 * offers the Wi-Fi settings. The layout, the source of the bike count and the visible coupon,
 * option and price fields differ between the two processes.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_ATTESTATION_RESULT_INSTANT_COLLECT;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_ATTESTATION_RESULT_ORDER;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_COUPON_ERROR;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_PROCESS;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_REQUEST;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_RESPONSE_STATUS;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Collect;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Order;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc.Option;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 即時注文の情報確認画面アクティビティ
 *
 */
public class RUAActivityInstantOrderConfirm extends RUABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any process other than INSTANT_ORDER gets the collect layout. Both layouts must contain
		// every view id looked up below outside the INSTANT_ORDER checks, because those lookups
		// run for both processes.
		if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {
			// ビューの初期化
			initContentView(R.layout.rua_activity_instantorder_confirm, "",
					true, false, false, true);

		} else {
			// ビューの初期化
			initContentView(R.layout.rua_activity_instantorder_collect_confirm,
					"", true, false, false, true);
		}

		// 氏名
		final TextView uname = (TextView) findViewById(R.id.instantorderconfirm_name);
		uname.setText(getAppData().getUserDataStore().getUname());

		// フリガナ
		final TextView kana = (TextView) findViewById(R.id.instantorderconfirm_kana);
		kana.setText(getAppData().getUserDataStore().getKana());

		// 電話番号
		final TextView tel = (TextView) findViewById(R.id.instantorderconfirm_tel);
		tel.setText(getAppData().getUserDataStore().getTelno());

		// メールアドレス
		final TextView madr = (TextView) findViewById(R.id.instantorderconfirm_madr);
		madr.setText(getAppData().getUserDataStore().getMadr());

		// クレジットカード下4桁
		final TextView cdno = (TextView) findViewById(R.id.instantorderconfirm_cdno);
		// Only the stored last four digits are shown here, after the prefix string and a space.
		// The full card number is read only when the order request is sent.
		cdno.setText(getString(R.string.string_common_last_four) + ' '
				+ getAppData().getUserDataStore().getCdnouf());

		// An order shows the first entry of the per-request bike count array. A collection shows
		// the current bike count kept directly in the app data instead.
		if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {
			// 台数
			final TextView num = (TextView) findViewById(R.id.instantorderconfirm_bicyclenumber);
			num.setText(Integer.toString(getAppData().getUserOperationInfo()
					.getBikeNumber()[0]));

		} else {
			// 台数
			final TextView num = (TextView) findViewById(R.id.instantorderconfirm_bicyclenumber);
			num.setText(Integer.toString(getAppData().getCurrentBikeNum()));
		}

		// 場所
		final TextView loc = (TextView) findViewById(R.id.instantorderconfirm_address);
		// Operation info keeps location, coupon, insurance, raincoat, option and payment values as
		// arrays, and this screen only ever reads index 0.
		loc.setText(getAppData().getUserOperationInfo().getLocationName()[0]);

		// 配達・回収詳細
		final TextView detail = (TextView) findViewById(R.id.instantorderconfirm_detail);
		detail.setText(getAppData().getUserOperationInfo().getDetail());

		if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {
			// The coupon label is written only for a non-null, non-empty coupon number. Otherwise
			// it keeps whatever text the layout gives it.
			if (getAppData().getUserOperationInfo().getCouponNumber()[0] != null
					&& getAppData().getUserOperationInfo().getCouponNumber()[0]
							.length() > 0) {
				// クーポン
				final TextView coupon = (TextView) findViewById(R.id.instantorderconfirm_coupon_number);
				coupon.setText(getAppData().getUserOperationInfo()
						.getCouponNumber()[0]);
			}

			// 保険
			if (getAppData().getUserOperationInfo().getApplyInsurance()[0] == 0) {
				final TextView insurance = (TextView) findViewById(R.id.instantorderconfirm_insurance);
				insurance.setText(getString(R.string.string_common_option_4));
			} else {
				for (Option v : getAppData().getUserOperationInfo()
						.getCalcResultOptions()[0]) {
					if (v.getId().equals("Insurance")) {
						final TextView insurance = (TextView) findViewById(R.id.instantorderconfirm_insurance);
						insurance.setText(getString(R.string.string_common_option_8)
								+ " ("
								+ NumberFormat.getCurrencyInstance(Locale.JAPAN)
										.format(v.getPrice()) + ")");
					}
				}
			}
			// 雨具
			if (getAppData().getUserOperationInfo().getRaincoatNumber()[0] == 0) {
				// With no raincoats the label is just "0". Otherwise it shows the count, option_10
				// and the option price, so a count of 2 with a price of 400 reads as "2", the
				// option_10 text and the yen-formatted 400 in parentheses. The price is shown as
				// returned and is not multiplied by the count here.
				final TextView raincoat = (TextView) findViewById(R.id.instantorderconfirm_raincoat);
				raincoat.setText("0");
			} else {
				for (Option v : getAppData().getUserOperationInfo()
						.getCalcResultOptions()[0]) {
					if (v.getId().equals("Raincoat")) {
						final TextView raincoat = (TextView) findViewById(R.id.instantorderconfirm_raincoat);
						raincoat.setText(getAppData().getUserOperationInfo()
								.getRaincoatNumber()[0]
								+ " "
								+ getString(R.string.string_common_option_10)
								+ " ("
								+ NumberFormat.getCurrencyInstance(Locale.JAPAN)
										.format(v.getPrice()) + ")");
					}
				}
			}
			// 金額
			String buf = NumberFormat.getCurrencyInstance(Locale.JAPAN).format(
					getAppData().getUserOperationInfo().getPayment()[0]);
			// The payment total is formatted with the Japanese currency format, so it shows as a
			// yen amount with no decimal places.
			final TextView payment = (TextView) findViewById(R.id.instantorderconfirm_payment);
			payment.setText(buf);
		}

		// 送信ボタン
		final Button send = (Button) findViewById(R.id.instantorderconfirm_execute);
		// The listener reads the app data when the button is pressed, not when the screen is
		// created. Values changed in between are sent even though the labels still show the older
		// ones.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getAppData().getRuaProcess() == RUA_PROCESS.INSTANT_ORDER) {

					// The order request carries the full card number, expiry and security code
					// under the keys data1, data2 and data3, along with user, location and device
					// position fields.
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

					// クレジットカード番号
					params.add(new BasicNameValuePair("data1",
							getAppData().getUserDataStore().getCdno()));
					// クレジットカード有効期限
					params.add(new BasicNameValuePair("data2",
							getAppData().getUserDataStore().getExp()));
					// セキュリティーコード
					params.add(new BasicNameValuePair("data3",
							getAppData().getUserDataStore().getIv()));
					// 利用者名
					params.add(new BasicNameValuePair("name",
							getAppData().getUserDataStore().getUname()));
					// フリガナ
					if (getAppData().getUserDataStore().getKana() != null) {
						// kana is skipped only when it is null. An empty string is still sent.
						params.add(new BasicNameValuePair("kana",
								getAppData().getUserDataStore().getKana()));
					}
					// 電話番号
					params.add(new BasicNameValuePair("tel",
							getAppData().getUserDataStore().getTelno()));
					// 台数
					params.add(new BasicNameValuePair("num",
							Integer.toString(getAppData()
									.getUserOperationInfo().getBikeNumber()[0])));
					// 場所（緯度）
					params.add(new BasicNameValuePair("lati", Double
							.toString(getAppData().getUserOperationInfo()
									.getLatitude())));
					// 場所（経度）
					params.add(new BasicNameValuePair("longi", Double
							.toString(getAppData().getUserOperationInfo()
									.getLongitude())));
					// 配達・回収簡易情報
					params.add(new BasicNameValuePair("detail", getAppData()
							.getUserOperationInfo().getDetail()));
					// 端末登録位置(緯度)
					params.add(new BasicNameValuePair("registLati", Double
							.toString(getAppData().getUserLocationLatitude())));
					// 端末登録位置(経度)
					params.add(new BasicNameValuePair("registLongi", Double
							.toString(getAppData().getUserLocationLongitude())));
					// メールアドレス
					params.add(new BasicNameValuePair("mail", getAppData()
							.getUserDataStore().getMadr()));
					// 住所
					params.add(new BasicNameValuePair("address",
							getAppData().getUserOperationInfo()
									.getLocationName()[0]));
					// クーポンNo.
					if (getAppData().getUserOperationInfo().getCouponNumber()[0] != null
							&& getAppData().getUserOperationInfo()
									.getCouponNumber()[0].length() > 0) {
						// The coupon is sent under the same non-null, non-empty test that decides
						// whether it is displayed.
						params.add(new BasicNameValuePair("coupon",
								getAppData().getUserOperationInfo()
										.getCouponNumber()[0]));
					}
					// 保険の有無
					if (getAppData().getUserOperationInfo()
							.getApplyInsurance()[0] == 1) {
						// option[Insurance] is added only when the flag equals exactly 1, and its
						// value is then "1".
						params.add(new BasicNameValuePair("option[Insurance]",
								Integer.toString(getAppData()
										.getUserOperationInfo()
										.getApplyInsurance()[0])));
					}
					// 雨具申請数
					if (getAppData().getUserOperationInfo()
							.getRaincoatNumber()[0] != 0) {
						// option[Raincoat] carries the raincoat count and is omitted when the
						// count is 0.
						params.add(new BasicNameValuePair("option[Raincoat]",
								Integer.toString(getAppData()
										.getUserOperationInfo()
										.getRaincoatNumber()[0])));
					}

					// A new task instance is created on each press and given the parameter list as
					// its single argument.
					getInstantOrderResult proc = new getInstantOrderResult();
					proc.execute(params);

				} else {

					// The collect request names the rental by its contract number. It sends no
					// card data, bike count, coupon or options, unlike the order request.
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

					// 契約No.
					params.add(new BasicNameValuePair("rentalNo", getAppData()
							.getCurrentRentalNo()));
					// 利用者名
					params.add(new BasicNameValuePair("name", getAppData()
							.getUserDataStore().getUname()));
					// フリガナ
					if (getAppData().getUserDataStore().getKana() != null) {
						params.add(new BasicNameValuePair("kana", getAppData()
								.getUserDataStore().getKana()));
					}
					// 電話番号
					params.add(new BasicNameValuePair("tel", getAppData()
							.getUserDataStore().getTelno()));
					// 場所（緯度）
					params.add(new BasicNameValuePair("lati", Double
							.toString(getAppData().getUserOperationInfo()
									.getLatitude())));
					// 場所（経度）
					params.add(new BasicNameValuePair("longi", Double
							.toString(getAppData().getUserOperationInfo()
									.getLongitude())));
					// 配達・回収詳細
					params.add(new BasicNameValuePair("detail", getAppData()
							.getUserOperationInfo().getDetail()));
					// 端末登録位置(緯度)
					params.add(new BasicNameValuePair("registLati", Double
							.toString(getAppData().getUserLocationLatitude())));
					// 端末登録位置(経度)
					params.add(new BasicNameValuePair("registLongi", Double
							.toString(getAppData().getUserLocationLongitude())));
					// 住所
					params.add(new BasicNameValuePair("address",
							getAppData().getUserOperationInfo()
									.getLocationName()[0]));

					getInstantCollectResult proc = new getInstantCollectResult();
					proc.execute(params);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 即時回収送信
	 *
	 */
	public class getInstantCollectResult extends RUAProcessTask<Collect> {

		/**
		 * コンストラクタ.
		 */
		protected getInstantCollectResult() {
			// Binds the task to this activity, asks for the reply to be parsed as a Collect,
			// passes the in-progress and please-wait string ids, and targets the COLLECT request.
			super(RUAActivityInstantOrderConfirm.this, Collect.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUA_SERVER_REQUEST.COLLECT);
		}

		@Override
		protected void onSuccess(Collect result) {
			// The integer response status is used as an index into the status enum's values. The
			// attestation result is examined only when checkResponseStatus returns true.
			if (RUAUtils.checkResponseStatus(
					getContext(),
					RUA_SERVER_RESPONSE_STATUS.values()[result
							.getResponseStatus()], null)) {
				// Success needs the OK result and both a collect number and a task number. An OK
				// result missing either number falls through the later checks to the final else.
				if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_INSTANT_COLLECT.OK
						.ordinal() && result.getCollectNo() != null
						&& result.getTaskNo() != null) {

					// The returned numbers replace the ones held in the shared operation info
					// before the waiting screen starts.
					getAppData().getUserOperationInfo().setCollectNo(
							result.getCollectNo());
					getAppData().getUserOperationInfo().setTaskNo(
							result.getTaskNo());

					// 最終タスク更新
					getAppData().getUserDataStore().setLasttaskno(
							result.getTaskNo());
					// The last task number is saved before navigating, so the stored value is
					// already in place when the waiting screen opens.
					getAppData().getUserDataStore().save();

					// 待受け画面へ
					startActivity(new Intent(
							RUAActivityInstantOrderConfirm.this,
							RUAActivityWaitingAccept.class));

				} else if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_INSTANT_COLLECT.RETURNED_OTHER
						.ordinal()) {
					// 既に返却済の場合
					RUAUtils.dispDialog(
							RUAActivityInstantOrderConfirm.this,
							getString(R.string.str_common_error),
							RUA_ATTESTATION_RESULT_INSTANT_COLLECT
									.values()[result.getAttestationResult()]
									.getMessage(getApplicationContext()),
							false,
							getString(R.string.str_common_return_main),
							new OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The dialog's only button leads back to the main menu,
									// because a collection cannot go ahead once the rental has
									// already been returned.
									startActivity(new Intent(
											RUAActivityInstantOrderConfirm.this,
											RUAActivityMainMenu.class));
								}
							}, null, null);

				} else if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_INSTANT_COLLECT.NO_STAFF
						.ordinal()) {
					// 回収の場合、スタッフが0の時はエラーとして投げる
					RUAUtils.dispDialog(
							RUAActivityInstantOrderConfirm.this,
							getString(R.string.str_error_staff_not_found),
							getString(R.string.str_error_staff_not_found_collect),
							false,
							getString(R.string.str_common_close), null, null, null);

				} else {
					// Every remaining result shows the message of the enum value at the result's
					// index, with no title and only a close button, and the screen stays as it is.
					RUAUtils.dispDialog(
							RUAActivityInstantOrderConfirm.this,
							null,
							RUA_ATTESTATION_RESULT_INSTANT_COLLECT.values()[result
									.getAttestationResult()]
									.getMessage(getApplicationContext()),
							false,
							getString(R.string.str_common_close), null, null,
							null);
				}
			}
		}

		@Override
		protected void onFailure() {
			// On failure the first button opens the system Wi-Fi settings and the second only
			// closes the dialog. The parameters are not resent automatically.
			RUAUtils.dispDialog(
					RUAActivityInstantOrderConfirm.this,
					null,
					getString(R.string.str_error_network),
					false,
					getString(R.string.str_common_open_settings),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					},
					getString(R.string.str_common_close), null);
		}
	}

	/**
	 * 即時注文送信
	 *
	 */
	public class getInstantOrderResult extends RUAProcessTask<Order> {

		/**
		 * コンストラクタ.
		 */
		protected getInstantOrderResult() {
			// Same setup as the collect task, but the reply is parsed as an Order and the ORDER
			// request is used.
			super(RUAActivityInstantOrderConfirm.this, Order.class,
					R.string.str_inprogress, R.string.str_pleasewait,
					RUA_SERVER_REQUEST.ORDER);
		}

		@Override
		protected void onSuccess(Order result) {
			// As with collection, the server status is turned into an enum value by index, and
			// only a status that passes the check leads to handling of the order result.
			if (RUAUtils.checkResponseStatus(
					getContext(),
					RUA_SERVER_RESPONSE_STATUS.values()[result
							.getResponseStatus()], null)) {
				// An OK result counts as success only with both an order number and a task number
				// present. Otherwise it reaches the final else.
				if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_ORDER.OK
						.ordinal() && result.getOrderNo() != null
						&& result.getTaskNo() != null) {

					// The order number and task number go into the shared operation info, and the
					// task number is also stored as the user's last task.
					getAppData().getUserOperationInfo().setOrderNo(
							result.getOrderNo());
					getAppData().getUserOperationInfo().setTaskNo(
							result.getTaskNo());

					// 最終タスク更新
					getAppData().getUserDataStore().setLasttaskno(
							result.getTaskNo());
					// The data store is saved before starting the waiting screen, the same order
					// of steps used for collection.
					getAppData().getUserDataStore().save();

					// 待受け画面へ
					startActivity(new Intent(
							RUAActivityInstantOrderConfirm.this,
							RUAActivityWaitingAccept.class));

				} else if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_ORDER.RESERVED_OTHER
						.ordinal()
						|| result.getAttestationResult() == RUA_ATTESTATION_RESULT_ORDER.IN_RENTAL
								.ordinal()) {
					// 予約が既にある場合 or レンタル中の場合
					RUAUtils.dispDialog(RUAActivityInstantOrderConfirm.this,
							getString(R.string.str_common_error),
							RUA_ATTESTATION_RESULT_ORDER
							.values()[result.getAttestationResult()]
									.getMessage(getApplicationContext()),
							false,
							getString(R.string.str_common_return_main),
							new OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Both an existing reservation and an ongoing rental block a
									// new order, so the dialog sends the user back to the main
									// menu instead of letting them retry.
									startActivity(new Intent(
											RUAActivityInstantOrderConfirm.this,
											RUAActivityMainMenu.class));
								}
							}, null, null);

				} else if (result.getAttestationResult() == RUA_ATTESTATION_RESULT_ORDER.NO_STAFF
						.ordinal()) {
					// 配達の場合、スタッフが0の時はエラーとして表示
					RUAUtils.dispDialog(RUAActivityInstantOrderConfirm.this,
							getString(R.string.str_error_staff_not_found),
							getString(R.string.str_error_staff_not_found_order),
							false,
							getString(R.string.str_common_close), null, null, null);

				} else if (result.getAttestationResult() >= 90) {
					// クーポン関係
					StringBuffer sb = new StringBuffer();
					// Coupon results at 90 and above are matched through getCode() rather than
					// ordinal(), so RUA_COUPON_ERROR carries explicit codes. Each message ends
					// with the coupon number the user entered.
					if (result.getAttestationResult() == RUA_COUPON_ERROR.ALREADY_USED
							.getCode()) {
						// 既に使用済みクーポン
						sb.append(RUA_COUPON_ERROR.ALREADY_USED
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					} else if (result.getAttestationResult() == RUA_COUPON_ERROR.EXPIRED
							.getCode()) {
						// 有効期限切れクーポン
						sb.append(RUA_COUPON_ERROR.EXPIRED
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					} else if (result.getAttestationResult() == RUA_COUPON_ERROR.NOT_REGISTERED
							.getCode()) {
						// 登録されていないクーポン
						sb.append(RUA_COUPON_ERROR.NOT_REGISTERED
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					} else if (result.getAttestationResult() == RUA_COUPON_ERROR.NOT_USABLE
							.getCode()) {
						// クーポン設定が利用不可
						sb.append(RUA_COUPON_ERROR.NOT_USABLE
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					} else if (result.getAttestationResult() == RUA_COUPON_ERROR.OTHER_ENTERPRENUER
							.getCode()) {
						// 他事業者のクーポン
						sb.append(RUA_COUPON_ERROR.OTHER_ENTERPRENUER
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					} else if (result.getAttestationResult() == RUA_COUPON_ERROR.STOCK_OUT
							.getCode()) {
						// クーポンの在庫切れ
						sb.append(RUA_COUPON_ERROR.STOCK_OUT
								.getMessage(getContext())
								+ getAppData().getUserOperationInfo()
								.getCouponNumber()[0]);
					}

					// Results of 90 or more never reach the final else, so they are never used as
					// an index into the order result enum. A code of 90 or more that matches none
					// of the six coupon errors leaves the buffer empty, and the dialog then shows
					// an empty message.
					RUAUtils.dispDialog(RUAActivityInstantOrderConfirm.this,
							null, sb.toString(), false,
							getString(R.string.str_common_close), null, null,
							null);

				} else {
					// その他サーバーエラー
					RUAUtils.dispDialog(
							RUAActivityInstantOrderConfirm.this,
							null,
							RUA_ATTESTATION_RESULT_ORDER
									.values()[result.getAttestationResult()]
									.getMessage(getApplicationContext()),
							false,
							getString(R.string.str_common_close), null, null,
							null);
				}
			}
		}

		@Override
		protected void onFailure() {
			// Network failure is handled exactly as in the collect task: the first button opens
			// the Wi-Fi settings and the second closes the dialog.
			RUAUtils.dispDialog(
					RUAActivityInstantOrderConfirm.this,
					null,
					getString(R.string.str_error_network),
					false,
					getString(R.string.str_common_open_settings),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					},
					getString(R.string.str_common_close), null);
		}

	}
}
