/*
 * Holds the state that the app's screens share, as the process's Application object, so every
 * value here is lost when the process ends. onCreate sets up Parse once, taking the server from a
 * system property if one is set, and getTracker makes the analytics tracker the first time it is
 * asked for. Every other member is a plain field with a getter and setter that store whatever they
 * are given, null included. Nothing checks the order of calls, so each reader must allow for a
 * value that has not been set yet.
 */
package com.dravora.rentacycleusersapp.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_PROCESS;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_USER_STATUS;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserOperationInfo;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.Marker;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.demandinfo.ServiceArea;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.Rental;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReserveUI;

import java.util.ArrayList;
import java.util.List;

/**
 * NOTE：アプリケーション共通データ
 * The state the screens share through RUABaseActivity.getAppData(). It lives as long as the
 * process, so nothing here survives a restart except what RUAUserDataStore saves.
 */
public class RUAApplicationData extends Application {

	/**
	 * Parse server address setting: the system property "rua.parse.server" when given, else the
	 * default address.
	 */
	public static final String PARSE_SERVER_ADDRESS = "rua.parse.server";
	private static final String PARSE_SERVER_DEFAULT = "https://parse.example/parse/";
	private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	/**
	 * Null until getTracker() first runs, and set nowhere else.
	 */
	private Tracker tracker;

	private RUAUserDataStore userDataStore; // 端末保存ユーザー情報
	/**
	 * Each flow sets a fresh one when it starts; null until then.
	 */
	private RUAUserOperationInfo userOperationInfo; // 操作中の情報
	private RUA_PROCESS ruaProcess = RUA_PROCESS.NONE; // 現在の処理
	/**
	 * NONE until the first STATUS_INFO answer, so the menu and history screens work before it.
	 */
	private RUA_USER_STATUS currentRentalStatus = RUA_USER_STATUS.NONE; // 現在のレンタル状態
	/**
	 * Null until a setter runs; the bike count below starts at 0 and the push flag at false.
	 */
	private String currentRentalNo; // レンタル中のレンタル番号
	private int currentBikeNum; // レンタル中の台数
	private String lastTaskNo; // 最終タスク番号
	private boolean receivedPush; // プッシュ通知から起動

	/**
	 * Kept as an ArrayList, while DemandInfo.getMarkers() returns a List, so that list has to be
	 * copied or cast before it can be passed to setMarkers().
	 */
	private ArrayList<Marker> markers; // 中継所一覧
	private List<ServiceArea> serviceAreas; // サービスエリア一覧
	/**
	 * Stored as the text received; nothing here parses or checks the "HH:mm" form.
	 */
	private String demandHoursSt; // 即時注文受付開始時刻 HH:mm
	private String demandHoursEd; // 即時注文受付終了時刻 HH:mm

	/**
	 * Both lists are null until a screen sets them.
	 */
	private List<Rental> rentalsTemp; // レンタル情報（履歴画面用）
	private List<ReserveUI> reservesTemp; // 予約情報（履歴画面用）

	/**
	 * Latest network location from RUALocatorService; 0.0 until the first update.
	 */
	private double userLocationLatitude; // 緯度
	/**
	 * As with latitude, 0.0 here cannot be told apart from a real reading of 0.
	 */
	private double userLocationLongitude; // 経度

	@Override
	public void onCreate() {
		// Calls super.onCreate() first, then initializes Parse, so later calls that go through
		// Parse find it ready.
		super.onCreate();
		// The system property is read only here, at process start, so setting it later has no
		// effect until the next process.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(PARSE_APPLICATION_ID)
				.clientKey(PARSE_CLIENT_KEY)
				.server(System.getProperty(PARSE_SERVER_ADDRESS, PARSE_SERVER_DEFAULT))
				.build());
	}

	/**
	 * The analytics tracker, made on first use.
	 */
	public synchronized Tracker getTracker() {
		// The method is synchronized, so two threads that both see null still end up with the same
		// single tracker.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return tracker;
	}

	public ParseInstallation getCurrentInstallation() {
		// Needs the Parse.initialize call in onCreate to have run first.
		return ParseInstallation.getCurrentInstallation();
	}

	// Getter and Setter
	public RUAUserDataStore getUserDataStore() {
		// Null until someone calls setUserDataStore; the waiting-screen test does that before it
		// opens that screen directly.
		return userDataStore;
	}

	public void setUserDataStore(RUAUserDataStore userDataStore) {
		this.userDataStore = userDataStore;
	}

	public RUAUserOperationInfo getUserOperationInfo() {
		// CalendarAdapter.isSelectable calls methods on this result without a null check, so a
		// calendar must be built only after a flow has set it.
		return userOperationInfo;
	}

	public void setUserOperationInfo(RUAUserOperationInfo userOperationInfo) {
		this.userOperationInfo = userOperationInfo;
	}

	public RUA_PROCESS getRuaProcess() {
		return ruaProcess;
	}

	public void setRuaProcess(RUA_PROCESS ruaProcess) {
		this.ruaProcess = ruaProcess;
	}

	public RUA_USER_STATUS getCurrentRentalStatus() {
		// InstantOrderTest waits for IN_ORDER here once an order has been confirmed.
		return currentRentalStatus;
	}

	public void setCurrentRentalStatus(RUA_USER_STATUS currentRentalStatus) {
		this.currentRentalStatus = currentRentalStatus;
	}

	public String getCurrentRentalNo() {
		return currentRentalNo;
	}

	public void setCurrentRentalNo(String currentRentalNo) {
		this.currentRentalNo = currentRentalNo;
	}

	public int getCurrentBikeNum() {
		return currentBikeNum;
	}

	public void setCurrentBikeNum(int currentBikeNum) {
		this.currentBikeNum = currentBikeNum;
	}

	/**
	 * The in-memory copy. After a confirmed order the test finds the task number here, while
	 * RUAUserDataStore's saved copy has been cleared.
	 */
	public String getLastTaskNo() {
		return lastTaskNo;
	}

	public void setLastTaskNo(String lastTaskNo) {
		this.lastTaskNo = lastTaskNo;
	}

	public boolean isReceivedPush() {
		return receivedPush;
	}

	public void setReceivedPush(boolean receivedPush) {
		this.receivedPush = receivedPush;
	}

	public ArrayList<Marker> getMarkers() {
		return markers;
	}

	public void setMarkers(ArrayList<Marker> markers) {
		this.markers = markers;
	}

	public List<ServiceArea> getServiceAreas() {
		return serviceAreas;
	}

	public void setServiceAreas(List<ServiceArea> serviceAreas) {
		this.serviceAreas = serviceAreas;
	}

	public String getDemandHoursSt() {
		return demandHoursSt;
	}

	public void setDemandHoursSt(String demandHoursSt) {
		this.demandHoursSt = demandHoursSt;
	}

	public String getDemandHoursEd() {
		return demandHoursEd;
	}

	public void setDemandHoursEd(String demandHoursEd) {
		this.demandHoursEd = demandHoursEd;
	}

	public List<Rental> getRentalsTemp() {
		return rentalsTemp;
	}

	public void setRentalsTemp(List<Rental> rentalsTemp) {
		this.rentalsTemp = rentalsTemp;
	}

	public List<ReserveUI> getReservesTemp() {
		return reservesTemp;
	}

	public void setReservesTemp(List<ReserveUI> reservesTemp) {
		this.reservesTemp = reservesTemp;
	}

	public double getUserLocationLatitude() {
		return userLocationLatitude;
	}

	public void setUserLocationLatitude(double userLocationLatitude) {
		this.userLocationLatitude = userLocationLatitude;
	}

	public double getUserLocationLongitude() {
		return userLocationLongitude;
	}

	public void setUserLocationLongitude(double userLocationLongitude) {
		this.userLocationLongitude = userLocationLongitude;
	}
}
