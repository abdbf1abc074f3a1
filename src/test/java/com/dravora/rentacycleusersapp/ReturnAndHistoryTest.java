/*
 * Tests returning a bike at a parking and the history screens in Robolectric against the seeded
 * rental server. serverData sets a history page size of 2 and three rentals for M900, so the
 * history lists come in pages of two. Server state is mostly prepared by posting PARK_RETURN,
 * COLLECT and CHECK_ANSWER straight to the server through post, before storeUser and the start-up
 * screen start the app. Assertions check both the screens and the server's stored rentals,
 * histories and tasks, and the names of the requests it logged.
 */
package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravora.rentacycleusersapp.activity.RUAActivityCollection;
import com.dravora.rentacycleusersapp.activity.RUAActivityCollectionAttention;
import com.dravora.rentacycleusersapp.activity.RUAActivityCollectionConfirm;
import com.dravora.rentacycleusersapp.activity.RUAActivityCollectionStation;
import com.dravora.rentacycleusersapp.activity.RUAActivityGoogleMap;
import com.dravora.rentacycleusersapp.activity.RUAActivityHistoryMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityInstantTracking;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityRentalHistory;
import com.dravora.rentacycleusersapp.activity.RUAActivityReservationHistory;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_REQUEST;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.dravora.rentacycleusersapp.common.dataobject.xml.CheckAnswer;
import com.dravora.rentacycleusersapp.common.dataobject.xml.Collect;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ParkReturn;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.HistoryUI;
import com.dravora.rentacycleusersapp.common.dataobject.xml.childnode.userinfo.ReserveUI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rentalserver.RentalServer;

@RunWith(RobolectricTestRunner.class)
public class ReturnAndHistoryTest extends ServerTestBase {

	@Override
	protected String serverData() {
		// Fields are split by '|'; the last holds the keys, which the rental-info dialog shows as
		// 1234,5678 for 100001. With a page size of 2, a third history entry needs a second page.
		return USER + "historyPageSize=2\n"
				+ "rental.100001=M900|2026-01-01 09:00|2|2000|BC0001,BC0002|1234,5678\n"
				+ "rental.100002=M900|2026-01-02 09:00|1|1000|BC0003|1111\n"
				+ "rental.100003=M900|2026-01-03 09:00|1|1000|BC0004|2222\n"
				+ "reservation.R000001=M900|2099-01-01|S001|2|2000\n";
	}

	/** Return at a parking from the main menu; type 1 shows the station, type 2 sends PARK_RETURN (OK, then RETURNED_OTHER). */
	@Test
	public void returnAtParking() {
		storeUser();
		RUAActivityMainMenu menu = mainMenu();
		menu.findViewById(R.id.mainmenu_collect_button).performClick();
		RUAActivityCollectionAttention attention = waitNext(menu, RUAActivityCollectionAttention.class);
		attention.findViewById(R.id.collect_attention_confirm).performClick();
		// The attention screen stays open and is confirmed again below for the second parking.
		RUAActivityGoogleMap parkings = next(attention, RUAActivityGoogleMap.class);
		mapOf(parkings).tapInfoWindow(marker(parkings, "Central Station Port"));
		RUAActivityCollectionStation station = next(parkings, RUAActivityCollectionStation.class);
		assertEquals("1 Station Square", text(station, R.id.collection_station_address));

		attention.findViewById(R.id.collect_attention_confirm).performClick();
		parkings = next(attention, RUAActivityGoogleMap.class);
		mapOf(parkings).tapInfoWindow(marker(parkings, "Temple Road Parking"));
		// Temple Road Parking opens the return screen for rental 100003, the last of the seeded
		// rentals, together with the parking's note.
		RUAActivityCollection collection = next(parkings, RUAActivityCollection.class);
		assertEquals("100003", text(collection, R.id.collection_no));
		assertEquals("Level 1, racks 1-20", text(collection, R.id.collection_parking_note));
		collection.findViewById(R.id.collection_confirm).performClick();
		RUAActivityCollectionConfirm confirm = next(collection, RUAActivityCollectionConfirm.class);
		confirm.findViewById(R.id.collection_confirm_execute).performClick();
		// Execute sends PARK_RETURN, and success shows a dialog titled with the return-complete
		// string.
		AlertDialog done = waitDialog(null);
		assertEquals(string(R.string.str_complete_title_return), shadowOf(done).getTitle().toString());
		// Index 2 is 100003 in the seeded order; it is now returned at S004 and has the only
		// history entry.
		RentalServer.Rental rental = server.rentals().get(2);
		assertEquals(RentalServer.RENTAL_RETURNED, rental.status);
		assertEquals("S004", rental.returnPlace);
		assertEquals("100003", server.histories().get(0).rentalNo);
		press(done);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started() call
		// sees the next one.
		assertEquals(RUAActivityMainMenu.class.getName(), started(confirm));

		// Sending the same return again is answered RETURNED_OTHER, adds no history, and its
		// dialog leads to the start-up screen.
		confirm.findViewById(R.id.collection_confirm_execute).performClick();
		AlertDialog again = waitDialog(done);
		assertEquals(RUAConst.RUA_ATTESTATION_RESULT_PARK_RETURN.RETURNED_OTHER.getMessage(app()), message(again));
		assertEquals(1, server.histories().size());
		press(again);
		assertEquals(RUAActivityInitialize.class.getName(), started(confirm));
	}

	/** History menu after RENTAL_INFO and RESERVATION_INFO: rental info, staff tracking, reservations, rental history. */
	@Test
	public void historyMenu() {
		// Returning 100002 and 100003 leaves 100001 as the only open rental and gives two history
		// entries.
		returnRental("100002");
		returnRental("100003");
		// COLLECT registers a task for 100001 and returns its number; answering it with
		// replyStatus 1 gives the RESERVED_COLLECT status checked below.
		String taskNo = post(RUA_SERVER_REQUEST.COLLECT, Collect.class, "rentalNo=100001", "name=Taro Test", "tel=0312345678",
				"lati=34.9949", "longi=135.7850", "detail=", "registLati=0", "registLongi=0", "address=Here").getTaskNo();
		post(RUA_SERVER_REQUEST.CHECK_ANSWER, CheckAnswer.class, "taskNo=" + taskNo, "replyStatus=1");
		storeUser();
		RUAActivityMainMenu menu = mainMenu();
		menu.findViewById(R.id.mainmenu_history_button).performClick();
		RUAActivityHistoryMenu history = waitNext(menu, RUAActivityHistoryMenu.class);
		assertEquals(RUAConst.RUA_USER_STATUS.RESERVED_COLLECT.getMessage(app()), text(history, R.id.historymenu_rentalstatus));
		assertEquals("1" + string(R.string.str_common_count), text(history, R.id.historymenu_reserve_count));

		history.findViewById(R.id.historymenu_container1).performClick();
		AlertDialog info = waitDialog(null);
		assertEquals(string(R.string.str_common_rental_info), shadowOf(info).getTitle().toString());
		// The rental info lists the keys of 100001 after the key-number label.
		assertTrue(message(info).contains(string(R.string.str_common_key_number) + "1234,5678"));

		history.findViewById(R.id.historymenu_container2).performClick();
		// Robolectric does not launch the started intent, so the tracking screen is built from it
		// and taken through create, start and resume by setup.
		ActivityController<RUAActivityInstantTracking> tracking =
				Robolectric.buildActivity(RUAActivityInstantTracking.class, shadowOf(history).getNextStartedActivity()).setup();
		GoogleMap map = mapOf(tracking.get());
		// The single marker is the staff location at the task's start point, within 0.001 degrees,
		// with the camera at zoom 15.
		waitFor(() -> map.getMarkers().size() == 1);
		RentalServer.Task task = server.tasks().get(0);
		assertEquals(string(R.string.str_common_staff_location), map.getMarkers().get(0).getTitle());
		assertEquals(task.startLat, map.getMarkers().get(0).getPosition().latitude, 0.001);
		assertEquals(task.startLng, map.getMarkers().get(0).getPosition().longitude, 0.001);
		assertEquals(15, map.getCameraPosition().zoom, 0);
		tracking.destroy();

		history.findViewById(R.id.historymenu_container3).performClick();
		ListView reserves = next(history, RUAActivityReservationHistory.class).findViewById(R.id.reservation_history_listview);
		assertEquals(1, reserves.getAdapter().getCount());
		assertEquals("Central Station Port", ((ReserveUI) reserves.getAdapter().getItem(0)).getReservePlaceName());

		history.findViewById(R.id.historymenu_container4).performClick();
		ListView rentals = next(history, RUAActivityRentalHistory.class).findViewById(R.id.rental_history_listview);
		// With a page size of 2 and two histories, both rows show, newest rental first.
		waitFor(() -> rentals.getAdapter().getCount() == 2);
		assertEquals("100003", ((HistoryUI) rentals.getAdapter().getItem(0)).getRentalNo());
	}

	/** A fling to the bottom loads the next page, again after a failed one; after the last page it asks no more. */
	@Test
	public void rentalHistoryPagesUntilLast() throws IOException {
		// Three returns make three histories, one more than a page.
		returnRental("100001");
		returnRental("100002");
		returnRental("100003");
		storeUser();
		// The screen is opened directly, so the app gets a user data store here first.
		app().setUserDataStore(new RUAUserDataStore(app()));
		RUAActivityRentalHistory screen = open(RUAActivityRentalHistory.class, new Intent());
		ListView rentals = screen.findViewById(R.id.rental_history_listview);
		waitFor(() -> rentals.getAdapter().getCount() == 2);
		// With the server down, fetching the next page fails with the network error.
		server.stop();
		flingToBottom(rentals);
		AlertDialog failed = waitDialog(null);
		assertEquals(string(R.string.str_error_network), message(failed));
		press(failed); // Wi-Fi settings: the screen stays
		// Restarts on the port held in the rua.test.port system property.
		server.start(Integer.getInteger("rua.test.port"));
		flingToBottom(rentals);
		// The second page adds the last entry, the oldest rental 100001, at index 2.
		waitFor(() -> rentals.getAdapter().getCount() == 3);
		assertEquals("100001", ((HistoryUI) rentals.getAdapter().getItem(2)).getRentalNo());
		// Counts the userInfo requests so far; a fling past the last page must add none and show
		// no dialog, even after the main looper has run.
		long asked = server.requests().stream().filter("userInfo"::equals).count();
		flingToBottom(rentals);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, server.requests().stream().filter("userInfo"::equals).count());
		assertEquals(3, rentals.getAdapter().getCount());
	}

	/** Starts the app, waits for the main menu's status to arrive. */
	private RUAActivityMainMenu mainMenu() {
		RUAActivityMainMenu menu = waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityMainMenu.class);
		// The latest dialog no longer showing is taken as the status having arrived.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	/** Returns USER's rental at parking S005 on the server, leaving a history entry. */
	private void returnRental(String rentalNo) {
		post(RUA_SERVER_REQUEST.PARK_RETURN, ParkReturn.class, "rentalNo=" + rentalNo, "parkingNo=S005",
				"latitude=0", "longitude=0", "data1=tok900", "data2=exp900", "data3=iv900");
	}

	private static void flingToBottom(ListView list) {
		// Calls the list's scroll listener directly with a fling, then a scroll whose first
		// visible row plus visible count equals the total, then idle; with 2 rows that is
		// onScroll(list, 1, 1, 2), the bottom.
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		listener.onScroll(list, total - 1, 1, total);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static GoogleMap mapOf(Activity screen) {
		// Runs pending main-looper work first so the map fragment and its markers are in place.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.googlemaps)).getMap();
	}

	private static Marker marker(Activity screen, String title) {
		// Calling title.equals keeps a marker with no title from throwing; get throws if no marker
		// matches.
		return mapOf(screen).getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
	}

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}
