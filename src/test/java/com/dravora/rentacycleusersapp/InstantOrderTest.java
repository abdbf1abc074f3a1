package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityInstantOrder;
import com.dravora.rentacycleusersapp.activity.RUAActivityInstantOrderConfirm;
import com.dravora.rentacycleusersapp.activity.RUAActivityInstantOrderMap;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityWaitingAccept;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CheckAnswer;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Order;
import com.dravora.rentacycleusersapp.common.service.RUALocatorService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rentalserver.RentalServer;

@RunWith(RobolectricTestRunner.class)
public class InstantOrderTest extends ServerTestBase {

	/** A second user, renting bikes BC0001/BC0002 as rental 100001. */
	private static final String RENTER = "user.M901=tok901|exp901|iv901|5555555555554444|2812|Hana Rent|0311112222|hana@example.com\n"
			+ "rental.100001=M901|2026-01-01 09:00|2|2000|BC0001,BC0002|1234,5678\n";

	/** Three more users, whose orders keep the three staff members of the data busy. */
	private static final String OTHERS = "user.M902=tok902|exp902|iv902|4111111111111111|2812|Aki|0300000002|m902@example.com\n"
			+ "user.M903=tok903|exp903|iv903|4111111111111111|2812|Ben|0300000003|m903@example.com\n"
			+ "user.M904=tok904|exp904|iv904|4111111111111111|2812|Cho|0300000004|m904@example.com\n";

	@Override
	protected String serverData() {
		return USER + RENTER + OTHERS;
	}

	/** The phone's geocoder answer at any point (Robolectric's own gives one per Geocoder object). */
	@Implements(Geocoder.class)
	public static class KyotoGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.JAPAN);
			address.setAddressLine(0, "Japan");
			address.setAddressLine(1, line1());
			address.setAddressLine(2, "1-2");
			return List.of(address);
		}

		protected String line1() {
			return "Kyoto Shimogyo-ku Karasuma";
		}
	}

	/** The same answer, its second line without a second word. */
	@Implements(Geocoder.class)
	public static class OneWordGeocoder extends KyotoGeocoder {
		@Override
		protected String line1() {
			return "Kyoto";
		}
	}

	/** Instant order from the main menu, a place in a service area, the charge, ORDER, the waiting screen. */
	@Test
	@Config(shadows = KyotoGeocoder.class)
	public void instantOrderReachesServerAndWaits() {
		storeUser();
		RUAActivityMainMenu menu = mainMenu();
		menu.findViewById(R.id.mainmenu_instantorder_button).performClick();
		RUAActivityInstantOrder order = next(menu, RUAActivityInstantOrder.class);
		order.findViewById(R.id.instantorder_rbtn_group1_2).performClick();
		pickPlace(order, new LatLng(34.9880, 135.7610));
		assertEquals("Shimogyo-ku1-2", text(order, R.id.instantorder_place));
		order.findViewById(R.id.instantorder_confirm).performClick();
		RUAActivityInstantOrderConfirm confirm = waitNext(order, RUAActivityInstantOrderConfirm.class);
		assertEquals(NumberFormat.getCurrencyInstance(Locale.JAPAN).format(2000), text(confirm, R.id.instantorderconfirm_payment));
		confirm.findViewById(R.id.instantorderconfirm_execute).performClick();
		waitStarted(confirm, RUAActivityWaitingAccept.class);
		RentalServer.Task task = server.tasks().get(0);
		assertEquals(RentalServer.ORDER, task.type);
		assertEquals("ST01", task.staff.id);
		assertEquals(2, task.num);
		assertEquals(34.9880, task.lat, 1e-9);
		assertEquals("Shimogyo-ku1-2", task.address);
		assertEquals(task.taskNo, new RUAUserDataStore(app()).getLasttaskno());
	}

	/** A memorized task; CHECK_ANSWER searches while all staff are busy, finds the one freed with an arrival time, OK confirms it. */
	@Test
	public void waitingConfirmsFoundStaff() {
		List<String> busy = allStaffBusy();
		String taskNo = memorizeOrder();
		RUAActivityWaitingAccept waiting = startWaiting();
		int polls = Collections.frequency(server.requests(), "checkAnswer");
		waitFor(() -> Collections.frequency(server.requests(), "checkAnswer") >= polls + 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // still searching
		post(RUAConst.RUA_SERVER_REQUEST.CHECK_ANSWER, CheckAnswer.class, "taskNo=" + busy.get(0), "replyStatus=2"); // another user cancels
		AlertDialog ask = waitDialog(null);
		assertEquals(string(R.string.str_message_found_staff1), shadowOf(ask).getTitle().toString());
		assertTrue(Pattern.matches(Pattern.quote(string(R.string.str_message_found_staff2)) + "\\d\\d:\\d\\d"
				+ Pattern.quote(string(R.string.str_message_found_staff3)), message(ask)));
		press(ask);
		AlertDialog done = waitDialog(ask);
		assertEquals(string(R.string.str_complete_waiting_accpet), message(done));
		RentalServer.Task task = server.tasks().get(3);
		assertEquals(taskNo, task.taskNo);
		assertEquals(RentalServer.CONFIRMED, task.state);
		assertEquals("ST01", task.staff.id);
		press(done);
		assertEquals(taskNo, app().getLastTaskNo());
		assertNull(new RUAUserDataStore(app()).getLasttaskno());
		RUAActivityMainMenu menu = next(waiting, RUAActivityMainMenu.class);
		waitFor(() -> app().getCurrentRentalStatus() == RUAConst.RUA_USER_STATUS.IN_ORDER);
		assertFalse(menu.findViewById(R.id.mainmenu_instantorder_button).isEnabled());
	}

	/** The waiting screen's cancel, none-found (all staff busy past the limit) and expired answers. */
	@Test
	public void waitingCancelNoneFoundAndExpired() {
		memorizeOrder();
		startWaiting();
		AlertDialog ask = waitDialog(null);
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog stop = waitDialog(ask);
		assertEquals(string(R.string.str_message_stop), message(stop));
		RentalServer.Task cancelled = server.tasks().get(0);
		assertEquals(RentalServer.CANCELLED, cancelled.state);
		assertNull(cancelled.staff.taskNo);

		List<String> busy = allStaffBusy();
		memorizeOrder();
		server.advance(Duration.ofMinutes(11));
		startWaiting();
		AlertDialog none = waitDialog(stop);
		assertEquals(string(R.string.str_error_staff_not_found), shadowOf(none).getTitle().toString());
		press(none);
		assertNull(new RUAUserDataStore(app()).getLasttaskno());

		memorize(busy.get(0)); // its staff member waited unanswered past the limit
		RUAActivityWaitingAccept waiting = startWaiting();
		AlertDialog expired = waitDialog(none);
		assertEquals(string(R.string.str_error_waiting_accept) + RUAConst.RUA_ERROR_CODE.DATA_EXPIRED.ordinal(), message(expired));
		assertEquals(RentalServer.EXPIRED, server.tasks().get(1).state);
		press(expired);
		assertNull(new RUAUserDataStore(app()).getLasttaskno());
		next(waiting, RUAActivityMainMenu.class);
	}

	/** Leaving stops the polling; a cancel while a check is on its way stops once; a failed confirm tells of the network. */
	@Test
	public void waitingLeavesCancelsInFlightAndReportsFailedConfirm() {
		List<String> busy = allStaffBusy();
		memorizeOrder();
		ActivityController<RUAActivityWaitingAccept> left = waiting();
		waitFor(() -> server.requests().contains("checkAnswer"));
		left.get().onBackPressed();
		left.pause().stop().destroy();
		int polls = Collections.frequency(server.requests(), "checkAnswer");
		long end = System.currentTimeMillis() + 3500; // past the next tick
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(polls, Collections.frequency(server.requests(), "checkAnswer"));

		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // requests wait until run below
		waiting();
		waitFor(() -> held.size() == 1);
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE); // cancel while the check is on its way
		new ArrayList<Runnable>(held).forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
				&& string(R.string.str_message_stop).equals(message((AlertDialog) d))).count());
		assertEquals(RentalServer.CANCELLED, server.tasks().get(3).state);
		ShadowPausedAsyncTask.reset();
		AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();

		post(RUAConst.RUA_SERVER_REQUEST.CHECK_ANSWER, CheckAnswer.class, "taskNo=" + busy.get(0), "replyStatus=2"); // a staff member is freed
		memorizeOrder();
		startWaiting();
		AlertDialog ask = waitDialog(stop);
		server.stop();
		press(ask);
		assertEquals(string(R.string.str_error_network), message(waitDialog(ask)));
	}

	/** Instant collection of the current rental from the main menu, COLLECT, the waiting screen. */
	@Test
	public void instantCollectionReachesServerAndWaits() {
		storeRenter();
		RUAActivityMainMenu menu = mainMenu();
		menu.findViewById(R.id.mainmenu_instantcollect_button).performClick();
		RUAActivityInstantOrder collect = waitNext(menu, RUAActivityInstantOrder.class);
		pickPlace(collect, new LatLng(34.9960, 135.7420));
		assertEquals(string(R.string.str_common_unknown), text(collect, R.id.instantorder_place));
		collect.findViewById(R.id.instantorder_confirm).performClick();
		RUAActivityInstantOrderConfirm confirm = next(collect, RUAActivityInstantOrderConfirm.class);
		assertEquals("2", text(confirm, R.id.instantorderconfirm_bicyclenumber));
		confirm.findViewById(R.id.instantorderconfirm_execute).performClick();
		waitStarted(confirm, RUAActivityWaitingAccept.class);
		RentalServer.Task task = server.tasks().get(0);
		assertEquals(RentalServer.COLLECT, task.type);
		assertEquals("100001", task.rental.rentalNo);
		assertEquals("ST03", task.staff.id);
		assertEquals(task.taskNo, new RUAUserDataStore(app()).getLasttaskno());
		assertTrue(server.requests().contains("userInfo"));
	}

	/** The locator service stores a network location in the application data; one stopped at once is no fault. */
	@Test
	public void locatorServiceStoresNetworkLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Robolectric.buildService(RUALocatorService.class).create().destroy(); // stopped at once
		ServiceController<RUALocatorService> service = Robolectric.buildService(RUALocatorService.class).create();
		LocationManager manager = app().getSystemService(LocationManager.class);
		waitFor(() -> !shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(34.9951);
		location.setLongitude(135.7702);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		waitFor(() -> app().getUserLocationLatitude() == 34.9951);
		assertEquals(135.7702, app().getUserLocationLongitude(), 0);
		service.destroy();
	}

	/** A point outside every service area is refused; one in the second area is taken, with an address line of one word. */
	@Test
	@Config(shadows = OneWordGeocoder.class)
	public void orderMapRefusesPointOutsideServiceAreas() {
		storeUser();
		RUAActivityMainMenu menu = mainMenu();
		menu.findViewById(R.id.mainmenu_instantorder_button).performClick();
		RUAActivityInstantOrder order = next(menu, RUAActivityInstantOrder.class);
		RUAActivityInstantOrderMap mapScreen = pickPlace(order, new LatLng(35.0400, 135.7900));
		AlertDialog refused = waitDialog(null);
		assertEquals(string(R.string.str_error_out_of_area), message(refused));
		assertFalse(mapScreen.isFinishing());
		press(refused);
		mapOf(mapScreen).moveCameraByHand(new LatLng(35.0400, 135.7600), 18);
		mapScreen.findViewById(R.id.instantorder_maps_confirm).performClick();
		assertTrue(mapScreen.isFinishing());
		assertEquals(35.0400, shadowOf(mapScreen).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("1-2", shadowOf(mapScreen).getResultIntent().getStringExtra("thoroughfare"));
	}

	private void storeRenter() {
		storeUser();
		RUAUserDataStore uds = new RUAUserDataStore(app());
		uds.setCdno("tok901");
		uds.setExp("exp901");
		uds.setIv("iv901");
		uds.save();
	}

	/** Starts the app, waits for the main menu's status to arrive. */
	private RUAActivityMainMenu mainMenu() {
		RUAActivityMainMenu menu = waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityMainMenu.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	/** Opens the order map, moves it by hand to the point, confirms twice and hands back any result. */
	private RUAActivityInstantOrderMap pickPlace(Activity order, LatLng point) {
		order.findViewById(R.id.instantorder_place_btn).performClick();
		RUAActivityInstantOrderMap mapScreen = next(order, RUAActivityInstantOrderMap.class);
		mapOf(mapScreen).moveCameraByHand(point, 15);
		mapScreen.findViewById(R.id.instantorder_maps_confirm).performClick();
		mapScreen.findViewById(R.id.instantorder_maps_confirm).performClick();
		if (mapScreen.isFinishing()) {
			shadowOf(order).receiveResult(mapScreen.getIntent(), shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
		}
		return mapScreen;
	}

	private static GoogleMap mapOf(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.instantorder_maps)).getMap();
	}

	/** Places an order for USER on the server and memorizes its task on the phone, as the order screen does. */
	private String memorizeOrder() {
		storeUser();
		String taskNo = order(900);
		memorize(taskNo);
		return taskNo;
	}

	/** Orders of the users M902 to M904, which take the three staff members; their tasks. */
	private List<String> allStaffBusy() {
		return List.of(order(902), order(903), order(904));
	}

	private String order(int member) {
		return post(RUAConst.RUA_SERVER_REQUEST.ORDER, Order.class, "data1=tok" + member, "data2=exp" + member, "data3=iv" + member,
				"name=Taro Test", "tel=0312345678", "num=1", "lati=34.9880", "longi=135.7610", "detail=", "registLati=0", "registLongi=0",
				"mail=taro@example.com", "address=Here").getTaskNo();
	}

	private void memorize(String taskNo) {
		RUAUserDataStore uds = new RUAUserDataStore(app());
		uds.setLasttaskno(taskNo);
		uds.save();
	}

	/** Starts the app with a memorized task: it opens the waiting screen. */
	private static RUAActivityWaitingAccept startWaiting() {
		return waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityWaitingAccept.class);
	}

	/** Opens the waiting screen on the memorized task, as the start does. */
	private ActivityController<RUAActivityWaitingAccept> waiting() {
		app().setUserDataStore(new RUAUserDataStore(app()));
		return Robolectric.buildActivity(RUAActivityWaitingAccept.class, new Intent()).setup();
	}

	private static void waitStarted(Activity from, Class<? extends Activity> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
