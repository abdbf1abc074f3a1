/*
 * Sends one form-encoded POST per call to the server endpoint named by a request constant and
 * turns the XML reply into the matching data object with Simple XML. getServerXml builds fixed
 * header parameters, appends the caller's, and runs the request on a fresh client with 20-second
 * timeouts; a 200 reply is read into a string and parsed as the class the switch ties to that
 * request. Network errors, non-200 statuses and most parse failures yield null, while RESERVE,
 * ORDER, COLLECT and PARK_RETURN instead get an object marked with the invalid-card status. The
 * shared instance holds no per-request state.
 */
package com.dravora.rentacycleusersapp.common;

import android.content.Context;
import android.util.Log;

import com.dravora.rentacycleusersapp.common.dataobject.xml.CalcChargeUser;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CheckAnswer;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Collect;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ConvertWord;
import com.dravora.rentacycleusersapp.common.dataobject.xml.DemandInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ErrorLog;
import com.dravora.rentacycleusersapp.common.dataobject.xml.LandmarkList;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Order;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ParkReturn;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Reserve;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ReserveNum;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ScheduleNum;
import com.dravora.rentacycleusersapp.common.dataobject.xml.StaffLocation;
import com.dravora.rentacycleusersapp.common.dataobject.xml.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HttpConnectionManager {
	
	/**
	 * 20,000 ms, applied both to connecting and to waiting for data on the socket.
	 */
	private static final int TIME_OUT = 1000 * 20;

	private static HttpConnectionManager instance;

	/**
	 * Server address setting: the system property "rua.server" when given, else the production address.
	 */
	public static final String SERVER_ADDRESS = "rua.server";

	/**
	 * The constructor also stores itself in the static field, so on first use getInstance assigns
	 * the same object twice.
	 */
	private HttpConnectionManager() {
		// シングルトンだけど一応作っておく
		instance = this;
	}

	/**
	 * HttpConnectionManagerのインスタンスを取得する
	 * @return instance
	 */
	public static HttpConnectionManager getInstance() {
		// The unlocked test avoids locking once the instance exists; the test inside the lock
		// stops two threads that both saw null from each constructing one.
		if (instance == null) {
			synchronized (HttpConnectionManager.class) {
				if (instance == null) {
					instance = new HttpConnectionManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * POSTリクエストでレスポンスを取得する
	 * @param req リクエスト定数
	 * @param resultClass 用途によるオブジェクトクラス
	 * @param reqparams リクエストプロパティ
	 */
	public <T> T getServerXml(Context context, RUAConst.RUA_SERVER_REQUEST req, Class<T> resultClass, List<NameValuePair> reqparams) {
		
		// リクエストURL
		String url = System.getProperty(SERVER_ADDRESS, "https://rentacycle-server.example/rentacycle/cashier/demand/") + req.toString();

		T result = null;
		// A new client per call; the finally block shuts its connection manager down, so nothing
		// is pooled between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		InputStream is = null;
		try {
			// リクエストプロパティ設定
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Header fields go first, so a caller's parameter with the same name is sent as a
			// second value rather than replacing it.
			params.add(new BasicNameValuePair("headerId", RUAUtils.getHashString("YOUR_SERVER_KEY")));
			params.add(new BasicNameValuePair("utCode", "YOUR_UT_CODE"));
			// The constant's position in RUA_SERVER_REQUEST plus 12: the first constant sends 12
			// and the fifth sends 16, so reordering the enum changes what is sent.
			params.add(new BasicNameValuePair("messageId", String.valueOf(req.ordinal() + 12)));
			params.add(new BasicNameValuePair("langId", RUAUtils.getLanguageCode()));
			// A null list is allowed and sends only the four header fields.
			if (reqparams != null) {
				params.addAll(reqparams);
			}
			Log.d("DEBUG", "POST:REQUEST_URL:" + url);

			// タイムアウト設定、接続設定
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIME_OUT);
			HttpConnectionParams.setSoTimeout(client.getParams(),TIME_OUT);

			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// リクエスト
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Any other status, including other 2xx codes, returns null; the finally block still
			// releases the client.
			if(status == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder builder = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so the XML is parsed as one joined line and text
				// that spanned lines loses its breaks.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.d("DEBUG : ", builder.toString());
				// Closing the reader closes the entity stream too; the finally block closes it
				// again.
				reader.close();

				String responseText = builder.toString();

				Serializer serializer = new Persister();

				// resultClass must match the class parsed for req, otherwise cast throws and the outer
				// catch returns null.
				switch (req) {
				// Cases without their own try send a parse exception to the outer catch, so the
				// caller sees null as for a network failure. A constant with no case here leaves
				// result null while returning normally.
				case DEMAND_INFO:
					DemandInfo demandInfo = serializer.read(DemandInfo.class, responseText);
					if (demandInfo != null) {
						Log.d("DEBUG", "RESPONSE STATUS :" + demandInfo.getResponseStatus());
						result = resultClass.cast(demandInfo);
					}
					break;
				case RESERVE_NUM:
					ReserveNum reserveNum = serializer.read(ReserveNum.class, responseText);
					if (reserveNum != null) {
						result = resultClass.cast(reserveNum);
					}
					break;
				case USER_INFO:
					UserInfo userInfo = serializer.read(UserInfo.class, responseText);
					if (userInfo != null) {
						result = resultClass.cast(userInfo);
					}
					break;
				case RESERVE:
					// A parse failure here does not give null: a new Reserve is returned whose
					// status is the ordinal of INVALID_CARD. A ClassCastException from a wrong
					// resultClass is also caught here, and the second cast then throws to the
					// outer catch, giving null.
					try {
						Reserve reserve = serializer.read(Reserve.class, responseText);
						if (reserve != null) {
							result = resultClass.cast(reserve);
						}
					} catch (Exception e) {
						Reserve reserve = new Reserve();
						reserve.setResponseStatus(RUAConst.RUA_SERVER_RESPONSE_STATUS.INVALID_CARD.ordinal());
						result = resultClass.cast(reserve);
					}
					break;
				case ORDER:
					// Same fallback as RESERVE, also used by COLLECT and PARK_RETURN: an empty
					// object carrying the INVALID_CARD ordinal.
					try {
						Order order = serializer.read(Order.class, responseText);
						if (order != null) {
							result = resultClass.cast(order);
						}
					} catch (Exception e) {
						Order order = new Order();
						order.setResponseStatus(RUAConst.RUA_SERVER_RESPONSE_STATUS.INVALID_CARD.ordinal());
						result = resultClass.cast(order);
					}
					break;
				case COLLECT:
					try {
						Collect collect = serializer.read(Collect.class, responseText);
						if (collect != null) {
							result = resultClass.cast(collect);
						}
					} catch (Exception e) {
						Collect collect = new Collect();
						collect.setResponseStatus(RUAConst.RUA_SERVER_RESPONSE_STATUS.INVALID_CARD.ordinal());
						result = resultClass.cast(collect);
					}
					break;
				case PARK_RETURN:
					try {
						ParkReturn parkReturn = serializer.read(ParkReturn.class, responseText);
						if (parkReturn != null) {
							result = resultClass.cast(parkReturn);
						}
					} catch (Exception e) {
						ParkReturn parkReturn = new ParkReturn();
						parkReturn.setResponseStatus(RUAConst.RUA_SERVER_RESPONSE_STATUS.INVALID_CARD.ordinal());
						result = resultClass.cast(parkReturn);
					}
					break;
				case CHECK_ANSWER:
					CheckAnswer checkAnswer = serializer.read(CheckAnswer.class, responseText);
					if (checkAnswer != null) {
						result = resultClass.cast(checkAnswer);
					}
					break;
				case STAFF_LOCATION:
					StaffLocation staffLocation = serializer.read(StaffLocation.class, responseText);
					if (staffLocation != null) {
						result = resultClass.cast(staffLocation);
					}
					break;
				case CONVERT_WORD:
					ConvertWord convertWord = serializer.read(ConvertWord.class, responseText);
					if (convertWord != null) {
						result = resultClass.cast(convertWord);
					}
					break;
				case LANDMARK_LIST:
					LandmarkList landmarkList = serializer.read(LandmarkList.class, responseText);
					if (landmarkList != null) {
						result = resultClass.cast(landmarkList);
					}
					break;
				case CALC_CHARGE_USER:
					CalcChargeUser calcChargeUser = serializer.read(CalcChargeUser.class, responseText);
					if (calcChargeUser != null) {
						result = resultClass.cast(calcChargeUser);
					}
					break;
				case ERROR_LOG:
					ErrorLog errorLog = serializer.read(ErrorLog.class, responseText);
					if (errorLog != null) {
						result = resultClass.cast(errorLog);
					}
					break;
				case SCHEDULE_DATE:
					ScheduleNum scheduleNum = serializer.read(ScheduleNum.class, responseText);
					if (scheduleNum != null) {
						result = resultClass.cast(scheduleNum);
					}
					break;
				}
				
				// Releases the entity after parsing; reached only on the 200 path.
				response.getEntity().consumeContent();
			} else {
				Log.d("DEBUG", "INVALID HTTP STATUS CAUSED BY : " + status);
				return null;
			}
		} catch (Exception e) {
			// Every exception, from connecting through parsing, ends here; the log does not tell
			// the causes apart.
			Log.d("DEBUG", "EXCEPTION : NETWORK ERROR");
			return null;
		} finally {
			// Each cleanup step has its own try, so a failure shutting down the client does not
			// skip closing the stream.
			try {
				if (client != null) { client.getConnectionManager().shutdown(); }
			} catch (Exception ignore) {
			}
			try {
				if (is != null) { is.close(); }
			} catch (IOException e) {
			}  
		}
		// Reached only after a 200 reply; null when the request has no case or the parser returned
		// null.
		return result;
	}
}
