/*
 * Static helpers with no shared state. They build and show progress and alert dialogs, reformat
 * dates and numbers, and hash strings. They also estimate the distance between coordinates,
 * assemble the name/value lists sent with user-info requests, and scale drawable resources to half
 * size. Others test whether a location lies inside a fixed four-point area and read the app
 * version and language code. checkResponseStatus and checkCouponStatus turn server results into
 * dialogs or message text; the former shows its dialogs through dispDialog, so they follow that
 * method's button and outside-touch rules.
 */
package com.dravora.rentacycleusersapp.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.common.RUAConst.GET_USER_INFO_MODE;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_COUPON_ERROR;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_LANGUAGE_CODE;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_RESPONSE_STATUS;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.calc.CalcResult;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.KeyGenerator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RUAUtils {
	/**
	 * Shows a spinner dialog at once and returns it so the caller can dismiss it later. The title
	 * is set only when non-empty. Neither back nor an outside touch cancels the dialog, so the
	 * cancel listener runs only if the caller calls cancel() on the returned dialog. A null
	 * listener is replaced by one that does nothing.
	 */
	public static ProgressDialog dispProgress(final Context context, 
											  final String title,
											  final String message,
											  final OnCancelListener cListener) {
	    final ProgressDialog progressDialog = new ProgressDialog(context);
	    if (title != null && title.length() > 0) {
	    	progressDialog.setTitle(title);	
	    }
	    
	    progressDialog.setMessage(message);
	    progressDialog.setIndeterminate(false);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
	    if (cListener == null) {
	    	progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
				}
	        });
	    } else {
	    	progressDialog.setOnCancelListener(cListener);
	    }
	    progressDialog.show();
	    return progressDialog;
	}
	
	/**
	 * Display dialog
	 * @param context Context of application
	 * @param title title of dialog
	 * @param message message of dialog
	 * @param cancelable whether the dialog can be cancelled
	 * @param buttonLabel label of button
	 * @param okListener a listener of positive button
	 * @param cancelLabel label of cancel button
	 * @param cancelListener a listener of negative button
	 */
	public static void dispDialog(final Context context,
								  final String title, final String message,
								  final boolean cancelable,
								  final String buttonLabel,
								  final OnClickListener okListener,
								  final String cancelLabel,
								  final OnClickListener cancelListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
	
		// Each button is added only when its label is non-empty, so a null or empty label omits
		// that button. A null listener is swapped for a no-op, and the button still dismisses the
		// dialog as AlertDialog buttons do by default.
		if (buttonLabel != null && buttonLabel.length() > 0) {
			if (okListener == null) {
				alertDialogBuilder.setPositiveButton(buttonLabel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								return;
							}
						});
			} else {
				alertDialogBuilder.setPositiveButton(buttonLabel,
						okListener);
			}
		}

		if (cancelLabel != null && cancelLabel.length() > 0) {
			if (cancelListener == null) {
				alertDialogBuilder.setNegativeButton(cancelLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								return;
							}
						});
			} else {
				alertDialogBuilder.setNegativeButton(cancelLabel,
						cancelListener);
			}
		}
		alertDialogBuilder.setCancelable(cancelable);
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Outside taps never dismiss the dialog, even when cancelable is true; in that case only
		// the back key does.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		
	}
	
	/**
	 * Parses dateStr with dateStrFormat and reformats it with targetFormat, both in the default
	 * locale. For example, "1305" with "HHmm" to "HH:mm" gives "13:05".
	 */
	public static String getDateForm(final String dateStr, final String dateStrFormat, final String targetFormat) {
		// Parse the input Date Format
		SimpleDateFormat sdf = new SimpleDateFormat(dateStrFormat);
		// Stays null when parsing fails, so input that does not match dateStrFormat yields null
		// instead of an exception.
		String dateString = null;
		try {
			Date date = sdf.parse(dateStr);
		
			// Set the target format
			sdf = new SimpleDateFormat(targetFormat);
			dateString = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateString;
	}
	
	/**
	 * Unlike the string overload, it does no parsing, so there is no path that returns null.
	 */
	public static String getDateForm(final Date date, final String targetFormat) {
		// Set the target format
		SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);
		return sdf.format(date);
	}

	private static Key genKey() {
		Key secretKey = null;
		try {
			KeyGenerator oKeyGenerator = KeyGenerator.getInstance("AES");
			SecureRandom oSecureRandom = SecureRandom.getInstance("SHA1PRNG");
			oKeyGenerator.init(128, oSecureRandom);
			secretKey = oKeyGenerator.generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return secretKey;
	}

	/**
	 * Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
	 */
	public static String cNumber(final int number){
		NumberFormat nfCur= NumberFormat.getNumberInstance();
		return nfCur.format(number);
	} 
	
	/**
	 * Left-pads the decimal form of number with zeros up to unit characters, e.g. (7, 3) gives
	 * "007". A number that already has unit or more characters comes back unchanged, e.g. (1234,
	 * 3) gives "1234".
	 */
	public static String zPadding(int number, final int unit) {
		StringBuffer result = new StringBuffer();
		String sNum = String.valueOf(number);
		
		if (unit > sNum.length()) {
			for (int i = 0; i < unit - sNum.length(); i++) {
				result.append("0");
			}
			sNum = result.append(sNum).toString();
		}
		return sNum;
	}
	
	/**
	 * Formats the current moment shifted by second seconds, negative for the past. For example, 90
	 * with "HH:mm:ss" gives the time one and a half minutes from now.
	 */
	public static String getCurrentTimeString(final int second, final String format) {
		SimpleDateFormat sd = new SimpleDateFormat(format);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));		
		now.add(Calendar.SECOND, second);
		return sd.format(now.getTime());
	}
	
	/**
	 * Returns the great-circle distance in metres, rounded down to a multiple of 10, using the
	 * spherical law of cosines on degree inputs. If lat1 or lon1 equals -1, the first point is
	 * treated as unknown and the result is -1.
	 */
	public static int getDistanceFromTo(final double lat1, final double lon1,
										final double lat2, final double lon2) {
		int distance = -1;
		double theta;
		if (lat1 != -1 && lon1 != -1) {
			theta = lon1 - lon2;
			double dist = Math.sin(Math.PI * lat1/180) * Math.sin(Math.PI * lat2/180) + 
						  Math.cos(Math.PI * lat1/180) * Math.cos(Math.PI * lat2/180) *
						  Math.cos(Math.PI * theta/180);
			// acos gives the central angle in radians. Converting it to degrees and multiplying by
			// 60 gives nautical miles, and 1.1515 turns those into statute miles.
			dist = Math.acos(dist);
	        dist = dist * 180 / Math.PI;
	        dist = dist * 60 * 1.1515;
	        // Converts miles to kilometres, truncates to hundredths of a kilometre, then
	        // multiplies by 10 to get metres floored to 10. For example, 1.2345 km becomes 123,
	        // then 1230.
	        distance = (int)(dist * 1.609344 * 100) * 10;
		}
	    return distance;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 digest of the string's bytes in the platform
	 * default charset, or an empty string if MD5 is unavailable.
	 */
	public static String getHashString(final String targetString){
		String result = "";
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] msg = targetString.getBytes();
			md.update(msg);
			byte[] messageDigest = md.digest();
		
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<messageDigest.length;i++) {
				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
				// rather than a sign-extended "ffffffff". The loop then pads one-digit values such
				// as "a" to "0a".
				String str = Integer.toHexString(0xFF & messageDigest[i]);
				while(str.length() < 2){
					str = "0" + str;
				}
				hexString.append(str);
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds the parameters for a dated user-info query. They are the four stored user values, the
	 * start date as yyyyMMdd, the mode's toString, the given version and a fixed type of "1".
	 */
	public static ArrayList<NameValuePair> createUserInfoParams(final RUAUserDataStore uds, final Date startDate, final GET_USER_INFO_MODE mode, final String version) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data1", uds.getCdno()));
		params.add(new BasicNameValuePair("phoneNo", uds.getTelno()));
		params.add(new BasicNameValuePair("email", uds.getMadr()));
		params.add(new BasicNameValuePair("data2", uds.getIv()));
		params.add(new BasicNameValuePair("startDate",
				RUAUtils.getDateForm(startDate, "yyyyMMdd")));
		params.add(new BasicNameValuePair("infoType", mode.toString()));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("type", "1"));
		return params;
	}
	
	/**
	 * Paged variant with the same four user values and infoType as the dated overload. It takes a
	 * page number instead of startDate, version and type.
	 */
	public static ArrayList<NameValuePair> createUserInfoParams(final RUAUserDataStore uds, final GET_USER_INFO_MODE mode, final int page) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data1", uds.getCdno()));
		params.add(new BasicNameValuePair("phoneNo", uds.getTelno()));
		params.add(new BasicNameValuePair("email", uds.getMadr()));
		params.add(new BasicNameValuePair("data2", uds.getIv()));
		params.add(new BasicNameValuePair("infoType", mode.toString()));
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
		return params;
	}
	
	/**
	 * Halves both dimensions with integer division, so a 101 by 60 bitmap becomes 50 by 30. The
	 * resource must load as a BitmapDrawable or the cast throws ClassCastException. With filtering
	 * off, the scaled image samples the nearest pixels.
	 */
	public static Drawable halfScaledDrawable(final Context context, final int imgRes) {
		Drawable orgDrawable = context.getResources().getDrawable(imgRes);
		Bitmap orgBitmap = ((BitmapDrawable)orgDrawable).getBitmap();
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth() / 2, orgBitmap.getHeight() / 2, false);
		return new BitmapDrawable(context.getResources(), resizedBitmap);
	}
	
	/**
	 * Same scaling as halfScaledDrawable, but returns the Bitmap itself without wrapping it in a
	 * BitmapDrawable.
	 */
	public static Bitmap halfScaledBitmap(final Context context, final int imgRes) {
		Drawable orgDrawable = context.getResources().getDrawable(imgRes);
		Bitmap orgBitmap = ((BitmapDrawable)orgDrawable).getBitmap();
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth() / 2, orgBitmap.getHeight() / 2, false);
		return resizedBitmap;
	}
	
	/**
	 * Tests the location against a fixed quadrilateral whose four vertices are listed in order
	 * around it; the list is rebuilt on each call.
	 */
	public static boolean isUserLocationValid(final LatLng userLocation) {
		// Operation Area
		ArrayList<LatLng> operationArea = new ArrayList<LatLng>();
		operationArea.add(new LatLng(35.064702, 135.659526));
		operationArea.add(new LatLng(34.891646, 135.647873));
		operationArea.add(new LatLng(34.889655, 135.825092));
		operationArea.add(new LatLng(35.067484, 135.820237));
		
		// With geodesic set to false, PolyUtil treats each edge as a rhumb line rather than a
		// great-circle arc.
		return PolyUtil.containsLocation(userLocation, operationArea, false);
	}
	
	/**
	 * Reads this package's versionName and returns an empty string if the package lookup fails.
	 */
	public static String getVersionName(final Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return versionName;
	}
	
	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		// Locale.JAPAN is ja_JP, so equals matches only that exact locale, and plain ja falls
		// through to English. Chinese is matched by language alone, so zh_CN and zh_TW both give
		// CHINESE.
		if (Locale.JAPAN.equals(locale)) {
			return RUA_LANGUAGE_CODE.JAPANESE.toString();
		} else if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
			return RUA_LANGUAGE_CODE.CHINESE.toString();
		} else {
			return RUA_LANGUAGE_CODE.ENGLISH.toString();
		}
	}
	
	/**
	 * Returns true only for OK. Each handled error status shows a non-cancelable dialog with that
	 * status's message and returns false. INVALID_DATA, INTERNAL_ERROR and INVALID_CARD wire a
	 * Close button to listener. INVALID_HEADER ignores listener and offers a store button instead.
	 * Any other status returns false with no dialog.
	 */
	public static boolean checkResponseStatus(final Context context, 
			final RUA_SERVER_RESPONSE_STATUS status,
			final OnClickListener listener) {
		boolean result = false;
		switch (status) {
		case OK:
			result = true;
			break;
			
		case INVALID_HEADER:
			RUAUtils.dispDialog(context,
					context.getString(R.string.str_common_error),
					status.getMessage(context.getApplicationContext()),
					false,
					context.getString(R.string.string_common_goto_store),
					new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							// Opens this package's store page via a market: URI; this dialog
							// offers no other button.
							Uri uri = Uri.parse("market://details?id=com.dravora.rentacycleusersapp");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						}
					},
					null, null);
			break;

		case INVALID_DATA:
			RUAUtils.dispDialog(context, null,
					status.getMessage(context.getApplicationContext()),
					false,
					context.getString(R.string.str_common_close), 
					listener, null, null);
			break;

		case INTERNAL_ERROR:
			RUAUtils.dispDialog(context,
					context.getString(R.string.str_common_error),
					status.getMessage(context.getApplicationContext()),
					false,
					context.getString(R.string.str_common_close),
					listener, null, null);
			break;

		case INVALID_CARD:
			RUAUtils.dispDialog(context, null,
					status.getMessage(context.getApplicationContext()),
					false,
					context.getString(R.string.str_common_close),
					listener, null, null);
			break;
		}
		return result;
	}
	
	/**
	 * Adds one line per result whose code matches one of the six coupon errors checked here, as
	 * that error's message followed by the coupon string. results and coupons are paired by
	 * position, so coupons needs at least as many entries as results. Returns an empty string when
	 * nothing matches.
	 */
	public static String checkCouponStatus(final Context context, final String[] coupons, final List<CalcResult> results) {
		StringBuffer sb = new StringBuffer();
		int index = 0;
		for(CalcResult calcResult : results) {
			boolean insertLine = false;
			if (calcResult.getResult() == RUA_COUPON_ERROR.ALREADY_USED.getCode()) {
				sb.append(RUA_COUPON_ERROR.ALREADY_USED.getMessage(context) + coupons[index]);
				insertLine = true;
			} else if (calcResult.getResult() == RUA_COUPON_ERROR.EXPIRED.getCode()) {
				sb.append(RUA_COUPON_ERROR.EXPIRED.getMessage(context) + coupons[index]);
				insertLine = true;
			} else if (calcResult.getResult() == RUA_COUPON_ERROR.NOT_REGISTERED.getCode()) {
				sb.append(RUA_COUPON_ERROR.NOT_REGISTERED.getMessage(context) + coupons[index]);
				insertLine = true;
			} else if (calcResult.getResult() == RUA_COUPON_ERROR.NOT_USABLE.getCode()) {
				sb.append(RUA_COUPON_ERROR.NOT_USABLE.getMessage(context) + coupons[index]);
				insertLine = true;
			} else if (calcResult.getResult() == RUA_COUPON_ERROR.OTHER_ENTERPRENUER.getCode()) {
				sb.append(RUA_COUPON_ERROR.OTHER_ENTERPRENUER.getMessage(context) + coupons[index]);
				insertLine = true;
			} else if (calcResult.getResult() == RUA_COUPON_ERROR.STOCK_OUT.getCode()) {
				sb.append(RUA_COUPON_ERROR.STOCK_OUT.getMessage(context) + coupons[index]);
				insertLine = true;
			}
			if (insertLine) {
				sb.append("\n");
			}
			// Advanced for every result, matched or not, to keep the pairing with coupons.
			index++;
		} // End of for
		return sb.toString();
	}
}
