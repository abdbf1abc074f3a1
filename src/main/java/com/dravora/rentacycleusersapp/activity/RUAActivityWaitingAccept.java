/*
 * Polls the server every three seconds to ask whether staff accepted the user's last task, then
 * lets the user confirm or cancel and reports the outcome. A Timer thread posts each tick to a
 * Handler on the main thread, which starts a getCheckAnswerResult task carrying the task number
 * and replyStatus. The same task class also sends the user's confirm (OK) or cancel (NG) reply.
 * gotAnswer, the timer and the progress dialog pdiag are shared by ticks and tasks: dismissDialog
 * sets gotAnswer and stops the timer once an outcome arrives, and each task acts on the status it
 * sent.
 */
package com.dravora.rentacycleusersapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CheckAnswer;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RUAActivityWaitingAccept extends RUABaseActivity {

	/**
	 * Values sent as replyStatus. toString gives the digit that is sent, so CHECK sends "0", OK
	 * sends "1" and NG sends "2".
	 */
	enum CHECK_ANSWER_PARAM {
		CHECK {
			public String toString() {
				return "0";
			}
		},
		OK {
			public String toString() {
				return "1";
			}
		},
		NG {
			public String toString() {
				return "2";
			}
		};
	}

	/**
	 * Poll period in milliseconds: 3 * 1000 = 3000. With the zero start delay, ticks fall at 0 s,
	 * 3 s, 6 s and so on.
	 */
	private final int REQUEST_INTERVAL = 3 * 1000;
	/**
	 * What the next request sends. It starts as CHECK and is switched to OK or NG only by the
	 * user's dialog buttons, just before one more request.
	 */
	private CHECK_ANSWER_PARAM replyStatus;
	private String currentTaskNo;
	/**
	 * Set by dismissDialog. Once true, queued ticks send nothing and check replies that arrive
	 * late are ignored.
	 */
	private boolean gotAnswer;
	/**
	 * One spinner shared by all requests. It is built only while null, so polling ticks reuse it
	 * instead of stacking dialogs.
	 */
	private ProgressDialog pdiag;

	private Timer mTimer;
	private Handler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.rua_activity_waiting_accept, "", false, false, false, false);
		
		replyStatus = CHECK_ANSWER_PARAM.CHECK;
		currentTaskNo = getAppData().getUserDataStore().getLasttaskno();
		gotAnswer = false;

		mTimer = new Timer();
		mHandler = new Handler();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The Timer runs on its own thread, so the request is posted to the Handler made
				// in onCreate on the main thread, where the task starts and the dialogs are
				// touched.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!gotAnswer) callCheckAnswer();
					}
				});
			}
		}, 0, REQUEST_INTERVAL);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setBackground(R.id.waiting_accept_background);	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen stops polling, ticks already queued included.
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Builds the request from the current task number and replyStatus. Each call starts a new
	 * task, which captures replyStatus when it is constructed.
	 */
	private void callCheckAnswer() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("taskNo", currentTaskNo));
		params.add(new BasicNameValuePair("replyStatus", replyStatus.toString()));
		new getCheckAnswerResult().execute(params);
	}

	/**
	 * Every outcome calls this to stop polling; a tick already queued then asks nothing. Timer.cancel()
	 * is idempotent, so repeated calls do no harm.
	 */
	private void dismissDialog() {
		gotAnswer = true;
		mTimer.cancel();
		if (pdiag != null && pdiag.isShowing()) {
			pdiag.dismiss();
			pdiag = null;
		}
	}

	/**
	 * Used by the confirm, cancel and expired paths. The stored task number is cleared and saved
	 * first, then the main menu is started.
	 */
	private void returnToMain() {
		// LasttaskNoを消す
		getAppData().getUserDataStore().setLasttaskno(null);
		getAppData().getUserDataStore().save();
		startActivity(new Intent(RUAActivityWaitingAccept.this, RUAActivityMainMenu.class));
	}

	/**
	 * One request per instance. The constructor passes the spinner's title and message resources
	 * and the CHECK_ANSWER request kind to RUAProcessTask.
	 */
	protected class getCheckAnswerResult extends RUAProcessTask<CheckAnswer> {

		/** What this request sends as replyStatus. */
		private final CHECK_ANSWER_PARAM sentStatus = replyStatus;

		public getCheckAnswerResult() {
			super(RUAActivityWaitingAccept.this, CheckAnswer.class, R.string.str_inprogress, R.string.str_searching, RUAConst.RUA_SERVER_REQUEST.CHECK_ANSWER);
		}

		@Override
		protected void onPreExecute() {
			// Example: the first tick builds and shows the spinner, and later ticks find it set
			// and skip this step. After an ASK answer, dismissDialog nulls it, so pressing confirm
			// builds a new spinner that the OK reply then dismisses.
			if (pdiag == null) {
				pdiag = new ProgressDialog(RUAActivityWaitingAccept.this);
				pdiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdiag.setTitle(getTitle());
				pdiag.setMessage(getMessage());
				pdiag.setCanceledOnTouchOutside(false);
				pdiag.setCancelable(true);
				pdiag.setButton(DialogInterface.BUTTON_NEGATIVE, RUAActivityWaitingAccept.this.getString(R.string.str_common_cancel), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling from the spinner switches replyStatus to NG and sends
								// it as a new request.
								replyStatus = CHECK_ANSWER_PARAM.NG;
								callCheckAnswer();
							}
				});
				pdiag.show();
			}
		}

		@Override
		protected void onPostExecute(CheckAnswer result) {
			// A null result is handled as a failure.
			if (result != null) {
				onSuccess(result);
			} else {
				onFailure();
			}
		}

		@Override
		protected void onSuccess(final CheckAnswer result) {
			// The server's status number is used as an index into RUA_SERVER_RESPONSE_STATUS. The
			// answer is handled only when checkResponseStatus accepts it, and listener is handed
			// over for its dialog.
			if (RUAUtils.checkResponseStatus(getContext(), 
					RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[result.getResponseStatus()], listener)) {
				// This switches on what this request sent, not on the server's answer. A check
				// answered after an earlier answer is ignored.
				switch (sentStatus) {
				case CHECK:
					if (gotAnswer) break;
					// The result number indexes RUA_CHECK_ANSWER_RESULT. ASK offers the staff
					// arrival time for confirm or cancel, NG reports that no staff was found, and
					// EXPIRED reports expiry. Any other result leaves polling running, because
					// dismissDialog is not called.
					switch (RUAConst.RUA_CHECK_ANSWER_RESULT.values()[result.getResult()]) {
					case ASK:
						dismissDialog();
						RUAUtils.dispDialog(RUAActivityWaitingAccept.this,
								RUAActivityWaitingAccept.this.getString(R.string.str_message_found_staff1), 
								RUAActivityWaitingAccept.this.getString(R.string.str_message_found_staff2) + result.getArriveTime()
									+ RUAActivityWaitingAccept.this.getString(R.string.str_message_found_staff3), false,
								RUAActivityWaitingAccept.this.getString(R.string.str_common_confirm_order), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										replyStatus = CHECK_ANSWER_PARAM.OK;
										callCheckAnswer();
									}
						}, 
						RUAActivityWaitingAccept.this.getString(R.string.str_common_cancel), 
						new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										replyStatus = CHECK_ANSWER_PARAM.NG;
										callCheckAnswer();
									}
						});
						break;
					case NG:
						dismissDialog();
						// The not-found message is the instant-order one when the current process
						// is INSTANT_ORDER, and the collect one otherwise.
						String message = "";
						if (getAppData().getRuaProcess() == RUAConst.RUA_PROCESS.INSTANT_ORDER) {
							message = RUAActivityWaitingAccept.this.getString(R.string.str_error_staff_not_found_order);
						} else {
							message = RUAActivityWaitingAccept.this.getString(R.string.str_error_staff_not_found_collect);
						}
						RUAUtils.dispDialog(RUAActivityWaitingAccept.this, 
								RUAActivityWaitingAccept.this.getString(R.string.str_error_staff_not_found),
								message, false,
								RUAActivityWaitingAccept.this.getString(R.string.str_common_close), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// LasttaskNoを消す
										getAppData().getUserDataStore().setLasttaskno(null);
										getAppData().getUserDataStore().save();
										// Unlike the other outcomes, this one closes the screen
										// instead of opening the main menu.
										finish();
									}
						}, null, null);
						break;
					case EXPIRED:
						dismissDialog();
						// The error text ends with the ordinal of DATA_EXPIRED as its code number.
						RUAUtils.dispDialog(RUAActivityWaitingAccept.this, 
								RUAActivityWaitingAccept.this.getString(R.string.str_common_error), 
								RUAActivityWaitingAccept.this.getString(R.string.str_error_waiting_accept) + RUAConst.RUA_ERROR_CODE.DATA_EXPIRED.ordinal(), false,
								RUAActivityWaitingAccept.this.getString(R.string.str_common_return_main), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										returnToMain();
									}
						}, null, null);
						break;
					}
					break;
				case OK:
					dismissDialog();
					// A confirm succeeds only when the result equals the OK ordinal. Any other
					// result shows the same expired error as the EXPIRED case.
					if (result.getResult() == RUAConst.RUA_CHECK_ANSWER_RESULT.OK.ordinal()) {
						RUAUtils.dispDialog(RUAActivityWaitingAccept.this,
								RUAActivityWaitingAccept.this.getString(R.string.str_complete_waiting_accpet_title), 
								RUAActivityWaitingAccept.this.getString(R.string.str_complete_waiting_accpet), false,
								RUAActivityWaitingAccept.this.getString(R.string.str_common_return_main),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The task number is copied into app data before
										// returnToMain clears the stored one; in the reverse order
										// this would copy null.
										getAppData().setLastTaskNo(getAppData().getUserDataStore().getLasttaskno());
										returnToMain();
									}
						}, null, null);
					} else {
						 RUAUtils.dispDialog(RUAActivityWaitingAccept.this,
								 RUAActivityWaitingAccept.this.getString(R.string.str_common_error), 
								 RUAActivityWaitingAccept.this.getString(R.string.str_error_waiting_accept) + RUAConst.RUA_ERROR_CODE.DATA_EXPIRED.ordinal(), false,
								 RUAActivityWaitingAccept.this.getString(R.string.str_common_return_main), 
								 new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										returnToMain();
									}
						}, null, null);
					}
					break;
				// Reply to the user's cancel: whatever the result, the stop message is shown and
				// leads back to the main menu.
				case NG:
					dismissDialog();
					RUAUtils.dispDialog(RUAActivityWaitingAccept.this, null, 
							RUAActivityWaitingAccept.this.getString(R.string.str_message_stop),
							false,
							RUAActivityWaitingAccept.this.getString(R.string.str_common_return_main),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									returnToMain();
								}
					}, null, null);
					break;
				}
			}
		}

		/**
		 * For a CHECK request nothing is done here, so the spinner stays up and polling continues.
		 */
		@Override
		protected void onFailure() {
			// A failed check is asked again on the next tick. A failed confirm or cancel closes the
			// spinner and shows the network error.
			if (sentStatus != CHECK_ANSWER_PARAM.CHECK) {
				dismissDialog();
				RUAUtils.dispDialog(RUAActivityWaitingAccept.this, null,
						RUAActivityWaitingAccept.this.getString(R.string.str_error_network), false,
						RUAActivityWaitingAccept.this.getString(R.string.str_common_open_settings),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							}
				}, RUAActivityWaitingAccept.this.getString(R.string.str_common_close), null);
			}
		}

		/**
		 * Click action given to checkResponseStatus; it sends the user to the main menu.
		 */
		private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnToMain();
			}
		};

	}

}
