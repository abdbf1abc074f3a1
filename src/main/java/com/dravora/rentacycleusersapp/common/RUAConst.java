/*
 * Holds the constants for the app's talk with the rental server and for its own flow state. Most
 * of it is enums. Those with a string give it through toString() as a URL path, language code or
 * info type. Those with a string resource id give a localized message through getMessage(Context).
 * Several others stand for server codes only through their ordinal, so the order of their
 * constants carries meaning.
 */
package com.dravora.rentacycleusersapp.common;

import android.content.Context;

import com.dravora.rentacycleusersapp.R;

/**
 * NOTE：アプリ共通定数
 * Where a value comes from the server, the declaration order is the server's numbering: the
 * callers compare with ordinal() or look up values()[code]. Do not reorder.
 */
public class RUAConst {

	/**
	 * サーバーリクエスト種別
	 * toString() gives the last part of the request URL. The messageId sent is ordinal() + 12.
	 */
	public enum RUA_SERVER_REQUEST {
		/**
		 * DEMAND_INFO has ordinal 0 and goes out as messageId 12; ERROR_LOG, the fourteenth
		 * constant, goes out as 25.
		 */
		DEMAND_INFO("demandInfo"),
		CONVERT_WORD("convertWord"),
		SCHEDULE_DATE("scheduleDate"),
		RESERVE_NUM("reserveNum"),
		LANDMARK_LIST("landmarkList"),
		CALC_CHARGE_USER("calcChargeUser"),
		RESERVE("reserve"),
		USER_INFO("userInfo"),
		ORDER("order"),
		COLLECT("collect"),
		CHECK_ANSWER("checkAnswer"),
		STAFF_LOCATION("staffLocation"),
		PARK_RETURN("parkReturn"),
		ERROR_LOG("errorLog");

		private final String path;

		private RUA_SERVER_REQUEST(final String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	/**
	 * レスポンスステータス（responseStatus）
	 */
	public enum RUA_SERVER_RESPONSE_STATUS {
		/**
		 * OK has ordinal 0, the same value that the data objects' int responseStatus takes when
		 * the element is absent.
		 */
		OK(R.string.str_msg_response_ok),
		INVALID_HEADER(R.string.str_msg_response_invalid_header),
		INVALID_DATA(R.string.str_msg_response_invalid_data),
		INTERNAL_ERROR(R.string.str_msg_response_internal_error),
		INVALID_CARD(R.string.str_msg_response_invalid_card);

		private final int resId;

		private RUA_SERVER_RESPONSE_STATUS(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			// Looks up the text in the given Context, so it follows that context's locale.
			return context.getString(resId);
		}
	}

	/**
	 * 言語コード（langId）
	 */
	public enum RUA_LANGUAGE_CODE {
		/**
		 * toString() gives the two-letter langId; FirstRunTest expects "en" in the agreement
		 * page's address.
		 */
		JAPANESE("ja"),
		CHINESE("zh"),
		ENGLISH("en");

		private final String code;

		private RUA_LANGUAGE_CODE(final String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	/**
	 * ユーザー情報取得モード
	 * toString() gives the infoType value sent with USER_INFO.
	 */
	public enum GET_USER_INFO_MODE {
		/**
		 * These codes are written out, so they do not move if the constants are reordered, unlike
		 * the ordinal-based enums. Each one happens to be ordinal + 1.
		 */
		STATUS_INFO("1"),
		RENTAL_INFO("2"),
		RESERVATION_INFO("3"),
		ALL_RENTAL_HISTORY("4");

		private final String infoType;

		private GET_USER_INFO_MODE(final String infoType) {
			this.infoType = infoType;
		}

		@Override
		public String toString() {
			return infoType;
		}
	}

	/**
	 * 現在の処理（アプリ内のみ）
	 */
	public enum RUA_PROCESS {
		NONE,
		RESERVATION,
		INSTANT_ORDER,
		INSTANT_COLLECTION,
		COLLECTION
	}

	/**
	 * ユーザーのレンタル状態（USER_INFO STATUS_INFO の status）
	 */
	public enum RUA_USER_STATUS {
		/**
		 * Status codes map by position: a server status of 4 gives values()[4], IN_ORDER.
		 */
		NONE(R.string.str_msg_user_status_none),
		RESERVED(R.string.str_msg_user_status_reserved),
		RENTAL(R.string.str_msg_user_status_rental),
		RESERVED_COLLECT(R.string.str_msg_user_status_reserved_collect),
		IN_ORDER(R.string.str_msg_user_status_in_order);

		private final int resId;

		private RUA_USER_STATUS(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * レンタルごとの状態（rentalStatus）
	 */
	public enum RUA_RENTAL_STATUS {
		RENTAL,
		RETURNED
	}

	/**
	 * クーポンエラー
	 * The server's codes start at 90; compare them with getCode(), not ordinal().
	 */
	public enum RUA_COUPON_ERROR {
		/**
		 * The codes run 90 to 96 in declaration order, so each ordinal is the code minus 90, and
		 * 93 is NOT_USABLE at ordinal 3.
		 */
		ALREADY_USED(90, R.string.str_msg_coupon_already_used),
		EXPIRED(91, R.string.str_msg_coupon_expired),
		NOT_REGISTERED(92, R.string.str_msg_coupon_not_registered),
		NOT_USABLE(93, R.string.str_msg_coupon_not_usable),
		OTHER_ENTERPRENUER(94, R.string.str_msg_coupon_other_enterprenuer),
		STOCK_OUT(95, R.string.str_msg_coupon_stock_out),
		COUPON_NG(96, R.string.str_msg_coupon_ng);

		private final int code;
		private final int resId;

		private RUA_COUPON_ERROR(final int code, final int resId) {
			this.code = code;
			this.resId = resId;
		}

		public int getCode() {
			return code;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * 予約結果（RESERVE の attestationResult）
	 */
	public enum RUA_ATTESTATION_RESULT_RESERVE {
		/**
		 * The results 0 to 4 map in order, with ERROR at 4.
		 */
		OK(R.string.str_msg_reserve_ok),
		NEED_UPDATE(R.string.str_msg_need_update),
		DOUBLED(R.string.str_msg_reserve_doubled),
		NO_STOCK(R.string.str_msg_reserve_no_stock),
		ERROR(R.string.str_msg_server_error);

		private final int resId;

		private RUA_ATTESTATION_RESULT_RESERVE(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * 即時注文結果（ORDER の attestationResult）
	 */
	public enum RUA_ATTESTATION_RESULT_ORDER {
		OK(R.string.str_msg_order_ok),
		RESERVED_OTHER(R.string.str_msg_order_reserved_other),
		IN_RENTAL(R.string.str_msg_order_in_rental),
		NO_STAFF(R.string.str_msg_no_staff),
		ERROR(R.string.str_msg_server_error);

		private final int resId;

		private RUA_ATTESTATION_RESULT_ORDER(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * 即時回収結果（COLLECT の attestationResult）
	 */
	public enum RUA_ATTESTATION_RESULT_INSTANT_COLLECT {
		/**
		 * ERROR is at 2 here and NO_STAFF at 3, the reverse of the ORDER results, so one lookup
		 * cannot serve both enums.
		 */
		OK(R.string.str_msg_collect_ok),
		RETURNED_OTHER(R.string.str_msg_returned_other),
		ERROR(R.string.str_msg_server_error),
		NO_STAFF(R.string.str_msg_no_staff);

		private final int resId;

		private RUA_ATTESTATION_RESULT_INSTANT_COLLECT(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * パーキング返却結果（PARK_RETURN の attestationResult）
	 */
	public enum RUA_ATTESTATION_RESULT_PARK_RETURN {
		/**
		 * ERROR is at 3 in this enum.
		 */
		OK(R.string.str_msg_park_return_ok),
		NEED_UPDATE(R.string.str_msg_need_update),
		RETURNED_OTHER(R.string.str_msg_returned_other),
		ERROR(R.string.str_msg_server_error);

		private final int resId;

		private RUA_ATTESTATION_RESULT_PARK_RETURN(final int resId) {
			this.resId = resId;
		}

		public String getMessage(final Context context) {
			return context.getString(resId);
		}
	}

	/**
	 * 確認結果（CHECK_ANSWER の result）
	 * SEARCHING: no staff has answered yet; the waiting screen asks again on the next tick.
	 */
	public enum RUA_CHECK_ANSWER_RESULT {
		/**
		 * The results 0 to 4 map in order, from ASK to SEARCHING.
		 */
		ASK,
		NG,
		EXPIRED,
		OK,
		SEARCHING
	}

	/**
	 * 画面に表示するエラーコード
	 */
	public enum RUA_ERROR_CODE {
		/**
		 * DATA_EXPIRED has ordinal 0; InstantOrderTest expects the waiting error message followed
		 * by that ordinal.
		 */
		DATA_EXPIRED
	}
}
