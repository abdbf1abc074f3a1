package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.activity.RUAActivityHistoryMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityReservation;
import com.dravora.rentacycleusersapp.activity.RUAActivityUserSetting;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_REQUEST;
import com.dravora.rentacycleusersapp.common.SwipeView;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CheckAnswer;
import com.dravora.rentacycleusersapp.common.service.RUABroadcastReceiver;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import rentalserver.RentalServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends ServerTestBase {

	private static final String RENTAL = "rental.100001=M900|2025-01-01 09:00|1|1000|B-7|K-7\n";
	private static final String RESERVATION = "reservation.R1=M900|2099-12-31|S001|2|2000\n";

	@Rule
	public TestName name = new TestName();

	@Override
	protected String serverData() {
		switch (name.getMethodName()) {
		case "needUpdateDialogDisablesMenuAndOpensStore": return USER + "minAppVersion=9.9\n";
		case "extraPaymentLeavesOnlyReserve": return USER.replace("\n", "|1500\n");
		case "pushOpenedRunsHistoryFlowOnce":
		case "rentalAndCollectingRouteThroughRentalInfo": return USER + RENTAL;
		case "reservedAndInOrderRouteToOrderAndHistory": return USER + RESERVATION;
		case "invalidHeaderShowsGoToStoreDialog": return USER + "serverKey=OTHER\n";
		case "outsideDemandHoursRefusesInstantOrderAndCollection":
			boolean morning = LocalTime.now().getHour() < 12;
			return USER + RENTAL + "demandHours.start=" + (morning ? "13:00" : "01:00")
					+ "\ndemandHours.end=" + (morning ? "23:00" : "11:00") + "\n";
		default: return USER;
		}
	}

	/** STATUS_INFO enables the buttons of status NONE; the web buttons open the browser with an event. */
	@Test
	public void statusInfoEnablesButtonsAndWebButtonsOpenBrowser() {
		Activity menu = startMenu();
		assertEquals(1, userInfos());
		assertEquals("11001", buttons(menu));
		assertEquals(0.5f, menu.findViewById(R.id.mainmenu_collect_button).getAlpha(), 0.01f);
		click(menu, R.id.mainmenu_howtouse_button);
		assertEquals("VIEW http://rentacycle.example/en/rent/?app", started(menu));
		click(menu, R.id.mainmenu_stationmap_button);
		assertEquals("VIEW http://rentacycle.example/en/maps/?app", started(menu));
		click(menu, R.id.mainmenu_event_button);
		assertEquals("VIEW http://cycle-maker.example/special/happiness/#VOICE", started(menu));
		assertEquals("[how_to_use, station_map, cycle_voice]", hitCategories().toString());
	}

	/** Status 0x0010 (version below the server's minimum) disables everything and leads to the store. */
	@Test
	public void needUpdateDialogDisablesMenuAndOpensStore() {
		Activity menu = startMenu();
		assertEquals("00000", buttons(menu));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.str_error_version), message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("VIEW market://details?id=com.dravora.rentacycleusersapp", started(menu));
		assertTrue(menu.isFinishing());
	}

	/** Status 0x0020 (an amount due) leaves only Reserve usable and says why. */
	@Test
	public void extraPaymentLeavesOnlyReserve() {
		Activity menu = startMenu();
		assertEquals("01000", buttons(menu));
		assertEquals(string(R.string.string_error_extra_payment), message((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	/** Without a registered card no request is made and a collect tap offers the registration. */
	@Test
	public void unregisteredUserIsAskedToRegister() {
		new RUAUserDataStore(app()).setInitialized();
		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		Activity menu = waitNext(start, RUAActivityMainMenu.class);
		assertEquals("11110", buttons(menu));
		click(menu, R.id.mainmenu_collect_button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.str_error_not_exist_user_info), message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("RUAActivityUserinfoEntry", started(menu));
		assertEquals(0, userInfos());
	}

	/** The headline's right button opens the settings: user entry, help and rules pages, version. */
	@Test
	public void settingsShowUserEntryHelpRulesAndVersion() {
		Activity menu = startMenu();
		click(menu, R.id.headline_menubutton);
		RUAActivityUserSetting settings = next(menu, RUAActivityUserSetting.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.rua_user_setting_version_text)).getText().toString());
		click(settings, R.id.usersetting_container1);
		assertEquals("RUAActivityUserinfoEntry", started(settings));
		WebView web = settings.findViewById(R.id.usersetting_webview);
		click(settings, R.id.usersetting_container2);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("https://bike-rental.example/help/?langId=en", shadowOf(web).getLastLoadedUrl());
		click(settings, R.id.usersetting_container3);
		assertEquals("https://bike-rental.example/rule/?langId=en", shadowOf(web).getLastLoadedUrl());
		click(settings, R.id.headline_backbutton);
		assertEquals(View.GONE, web.getVisibility());
		assertFalse(settings.isFinishing());
		click(settings, R.id.headline_backbutton);
		assertTrue(settings.isFinishing());
	}

	/** An opened push starts the app with onPush; the menu then runs the history flow once. */
	@Test
	public void pushOpenedRunsHistoryFlowOnce() {
		storeUser();
		new RUABroadcastReceiver().onReceive(app(), new Intent("com.parse.push.intent.OPEN")
				.putExtra("com.parse.Data", "{\"alert\":\"x\"}"));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("onPush", false));
		RUAActivityInitialize start = open(RUAActivityInitialize.class, intent);
		Activity menu = waitNext(start, RUAActivityMainMenu.class);
		RUAActivityHistoryMenu history = waitNext(menu, RUAActivityHistoryMenu.class);
		assertEquals(3, userInfos());
		assertEquals(string(R.string.str_msg_user_status_rental),
				((TextView) history.findViewById(R.id.historymenu_rentalstatus)).getText().toString());
		menu = reopenMenu();
		assertEquals(4, userInfos());
		assertNull(started(menu));
	}

	/** Swipes and slow drags move the banner item by item and set its arrows; a tap on the last item opens the event page. */
	@Test
	@Config(qualifiers = "w360dp-xhdpi") // banner 720 px, its items 640 px
	public void bannerSwipesAndLastItemOpensEventPage() {
		Activity menu = startMenu();
		click(menu, R.id.mainmenu_reserve_button);
		RUAActivityReservation reservation = next(menu, RUAActivityReservation.class);
		reservation.getWindow().getDecorView().dispatchWindowFocusChanged(true); // SwipeView sets up on focus
		SwipeView banner = reservation.findViewById(R.id.swipeView);
		View left = reservation.findViewById(R.id.swipeViewIndicatorLeft);
		View right = reservation.findViewById(R.id.swipeViewIndicatorRight);
		touch(banner, 200, 200);
		assertNull(started(reservation));
		touch(banner, 250, 50);
		assertEquals(1, banner.getCurrentIndex());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		touch(banner, 200, 200);
		assertEquals("VIEW http://cycle.example/special/happiness/#VOICE", started(reservation));
		assertEquals("[cycle_voice]", hitCategories().toString());
		touch(banner, 50, 250);
		assertEquals(0, banner.getCurrentIndex());
		assertEquals(View.INVISIBLE, left.getVisibility());
		drag(banner, 300, 200); // short: the nearest item stays
		assertEquals(0, banner.getCurrentIndex());
		drag(banner, 650, 90); // slow, no fling: the item under the drag's end is kept
		assertEquals(1, banner.getCurrentIndex());
	}

	/** RENTAL and RESERVED_COLLECT buttons; their collect and history go through RENTAL_INFO; no user entry while renting. */
	@Test
	public void rentalAndCollectingRouteThroughRentalInfo() {
		Activity menu = startMenu();
		assertEquals("01111", buttons(menu));
		click(menu, R.id.mainmenu_collect_button);
		assertEquals("RUAActivityCollectionAttention", started(menu));
		click(menu, R.id.mainmenu_instantcollect_button);
		assertEquals("RUAActivityInstantOrder", started(menu));
		click(menu, R.id.mainmenu_history_button);
		assertEquals("RUAActivityHistoryMenu", started(menu));
		assertEquals(5, userInfos());
		click(menu, R.id.headline_menubutton);
		Activity settings = next(menu, RUAActivityUserSetting.class);
		click(settings, R.id.usersetting_container1);
		assertNull(started(settings));

		confirmedTask(RUA_SERVER_REQUEST.COLLECT, "rentalNo=100001");
		menu = reopenMenu();
		assertEquals("01001", buttons(menu));
		click(menu, R.id.mainmenu_history_button);
		assertEquals("RUAActivityHistoryMenu", started(menu));
		assertEquals(8, userInfos());
	}

	/** RESERVED and IN_ORDER buttons; their history asks RESERVATION_INFO only. */
	@Test
	public void reservedAndInOrderRouteToOrderAndHistory() {
		Activity menu = startMenu();
		assertEquals("11001", buttons(menu));
		click(menu, R.id.mainmenu_instantorder_button);
		assertEquals("RUAActivityInstantOrder", started(menu));
		click(menu, R.id.mainmenu_reserve_button);
		assertEquals("RUAActivityReservation", started(menu));
		click(menu, R.id.mainmenu_history_button);
		assertEquals("RUAActivityHistoryMenu", started(menu));
		assertEquals(2, userInfos());
		assertEquals(1, app().getReservesTemp().size());

		confirmedTask(RUA_SERVER_REQUEST.ORDER, "data1=tok900");
		menu = reopenMenu();
		assertEquals("01001", buttons(menu));
		click(menu, R.id.mainmenu_history_button);
		assertEquals("RUAActivityHistoryMenu", started(menu));
		assertEquals(4, userInfos());
	}

	/** Outside the on-demand hours instant order and collection are refused; return at a parking is not. */
	@Test
	public void outsideDemandHoursRefusesInstantOrderAndCollection() {
		Activity menu = startMenu();
		click(menu, R.id.mainmenu_instantcollect_button);
		assertEquals(string(R.string.string_error_not_running_collect), message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertEquals(1, userInfos());
		click(menu, R.id.mainmenu_collect_button);
		assertEquals("RUAActivityCollectionAttention", started(menu));

		server.rentals().get(0).status = RentalServer.RENTAL_RETURNED;
		menu = reopenMenu();
		assertEquals("11001", buttons(menu));
		click(menu, R.id.mainmenu_instantorder_button);
		assertEquals(string(R.string.string_error_not_running_order), message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertNull(started(menu));
	}

	/** A server answering INVALID_HEADER gets its message dialog, which leads to the store. */
	@Test
	public void invalidHeaderShowsGoToStoreDialog() {
		storeUser();
		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		AlertDialog dialog = waitDialog(null);
		assertEquals(string(R.string.str_msg_response_invalid_header), message(dialog));
		assertEquals(string(R.string.string_common_goto_store), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(Collections.singletonList("demandInfo"), server.requests());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("VIEW market://details?id=com.dravora.rentacycleusersapp", started(start));
	}

	/** Starts the app for the registered user and returns the main menu once STATUS_INFO is handled. */
	private Activity startMenu() {
		storeUser();
		Activity menu = waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityMainMenu.class);
		settle();
		return menu;
	}

	/** Returns to the main menu, as after closing a screen above it. */
	private Activity reopenMenu() {
		Activity menu = open(RUAActivityMainMenu.class, new Intent(app(), RUAActivityMainMenu.class));
		settle();
		return menu;
	}

	/** Waits until no request spinner is showing. */
	private static void settle() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Enabled flags of order, reserve, instant collect, collect and history. */
	private static String buttons(Activity menu) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.mainmenu_instantorder_button, R.id.mainmenu_reserve_button,
				R.id.mainmenu_instantcollect_button, R.id.mainmenu_collect_button, R.id.mainmenu_history_button }) {
			s.append(menu.findViewById(id).isEnabled() ? '1' : '0');
		}
		return s.toString();
	}

	/** The screen's class name, or the action and address, of the next activity started; null if none. */
	private static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		return i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "")
				: i.getAction().replace("android.intent.action.", "") + " " + i.getDataString();
	}

	private int userInfos() {
		return Collections.frequency(server.requests(), "userInfo");
	}

	/** Categories of the analytics hits logged so far. */
	private static List<String> hitCategories() {
		List<String> categories = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			categories.add(item.msg.replaceAll(".*category=([^,}]*).*", "$1"));
		}
		return categories;
	}

	/** A short swipe (or a tap when the points are equal) across the banner. */
	private static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		if (fromX != toX) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 40, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap with the next touch
	}

	/** A slow drag across the banner, 5 px every 100 ms: below the fling speed. */
	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		float x = fromX;
		for (; x > toX; x -= 5) {
			t += 100;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 5, 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 40, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Puts the user's first order or collection on the server and confirms it, through the app's own client. */
	private void confirmedTask(RUA_SERVER_REQUEST request, String field) {
		post(request, Object.class, field, "lati=35.02", "longi=135.79");
		post(RUA_SERVER_REQUEST.CHECK_ANSWER, CheckAnswer.class, "taskNo=" + server.tasks().get(0).taskNo, "replyStatus=1");
	}
}
