/*
 * Drives the app's reservation screens in Robolectric against the rental server that
 * ServerTestBase provides, seeded from serverData. Each test reaches the reservation screen
 * through the start-up and main-menu screens. It then fills slots with helpers that open the
 * calendar or map screen, tap an entry, and hand the child's result back by hand through back.
 * Assertions read the screens' views and dialogs as well as the server's stored reservations,
 * coupons and logged request names. Dates are counted from the device's today, so the seeded
 * bookings keep the same offsets on every run.
 */
package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.activity.RUAActivityCalendar;
import com.dravora.rentacycleusersapp.activity.RUAActivityGoogleMap;
import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityOptionAgreement;
import com.dravora.rentacycleusersapp.activity.RUAActivityOptionInsurance;
import com.dravora.rentacycleusersapp.activity.RUAActivityOptionRaincoat;
import com.dravora.rentacycleusersapp.activity.RUAActivityReservation;
import com.dravora.rentacycleusersapp.activity.RUAActivityReservationConfirm;
import com.dravora.rentacycleusersapp.common.CalendarAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rentalserver.RentalServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest extends ServerTestBase {

	/**
	 * Titles as the map markers show them; pickPlace matches them exactly, and the assertions
	 * below tie CENTRAL to S001 and RIVERSIDE to S002.
	 */
	private static final String CENTRAL = "Central Station Port", RIVERSIDE = "Riverside Port", CASTLE = "Castle Gate Port";

	/** Another member books every bike on day 5 and two of Castle Gate's four on day 6; the user holds day 7. */
	@Override
	protected String serverData() {
		// Fields are split by '|'; the dates come from day(), and R900005, held by M900, is the
		// booking that reserveRefusesADayAlreadyHeld runs into.
		return USER + "user.M901=tok901|exp901|iv901|5555555555554444|2812|Jiro Other|0398765432|jiro@example.com\n"
				+ "reservation.R900001=M901|" + day(5) + "|S001|10|10000\n"
				+ "reservation.R900002=M901|" + day(5) + "|S002|6|6000\n"
				+ "reservation.R900003=M901|" + day(5) + "|S003|4|4000\n"
				+ "reservation.R900004=M901|" + day(6) + "|S003|2|2000\n"
				+ "reservation.R900005=M900|" + day(7) + "|S001|1|1000\n";
	}

	/** Two slots (date then place, place then date) and a bike count go through the charge and RESERVE. */
	@Test
	public void reservationOfTwoSlotsIsStored() {
		RUAActivityReservation resv = openReservation();
		// This button opens slot 2, and pressing it again closes the slot, as
		// confirmChecksEntriesAndDuplicateDates relies on.
		click(resv, R.id.reservation_container_group1_btn);
		assertEquals(View.VISIBLE, resv.findViewById(R.id.reservation_container_group2).getVisibility());
		pickDate(resv, R.id.reservation_date1, day(2));
		pickPlace(resv, R.id.reservation_place1, CENTRAL);
		// Three bikes; both the charge and the stored num below follow this count.
		click(resv, R.id.reservation_rbtn_group1_3);
		pickPlace(resv, R.id.reservation_place2, RIVERSIDE);
		pickDate(resv, R.id.reservation_date2, day(3));
		// The field shows the ISO yyyy-MM-dd form with slashes, so the expected text swaps each
		// '-' for '/'.
		assertEquals(day(2).toString().replace('-', '/'), text(resv, R.id.reservation_date1));

		click(resv, R.id.reservation_confirm);
		RUAActivityReservationConfirm confirm = waitNext(resv, RUAActivityReservationConfirm.class);
		assertEquals(RIVERSIDE, text(confirm, R.id.reservationconfirm_place2));
		assertTrue(text(confirm, R.id.reservationconfirm_payment).contains("3,000"));
		click(confirm, R.id.reservationconfirm_execute);
		// Execute sends RESERVE, and success shows a dialog titled with the reserve-complete
		// string.
		AlertDialog done = waitDialog(ShadowDialog.getLatestDialog());
		assertEquals(string(R.string.str_complete_title_reserve), shadowOf(done).getTitle());
		// The stored reservation keeps num 3 from the radio button and the place codes of the two
		// stations.
		assertEquals(3, reservation(day(2)).num);
		assertEquals("S001", reservation(day(2)).place);
		assertEquals("S002", reservation(day(3)).place);
		// containsAll only checks that each name was logged at least once, not their order or how
		// often.
		assertTrue(server.requests().containsAll(List.of("scheduleDate", "landmarkList", "reserveNum", "calcChargeUser", "reserve")));
		press(done);
		next(confirm, RUAActivityMainMenu.class);
	}

	/** Insurance and raincoats (capped by the bikes) pass the option agreement once and are charged and reserved. */
	@Test
	public void optionsNeedTheAgreementOnce() {
		RUAActivityReservation resv = openReservation();
		// Two bikes are chosen first, so the raincoat screen below caps at two.
		click(resv, R.id.reservation_rbtn_group1_2);
		click(resv, R.id.reservation_option1);
		RUAActivityOptionInsurance insurance = next(resv, RUAActivityOptionInsurance.class);
		click(insurance, R.id.option_insurance_confirm);
		agree(insurance);
		back(resv, insurance);
		// Back on the reservation screen, the insurance field now shows the chosen-insurance
		// label.
		assertEquals(string(R.string.string_common_option_8), text(resv, R.id.reservation_option1));
		click(resv, R.id.reservation_option1);
		insurance = next(resv, RUAActivityOptionInsurance.class);
		click(insurance, R.id.option_insurance_confirm);
		// Opened again, the insurance screen finishes on confirm without starting the agreement,
		// since it was already accepted.
		assertTrue(insurance.isFinishing());
		assertNull(shadowOf(insurance).getNextStartedActivity());

		click(resv, R.id.reservation_option2);
		RUAActivityOptionRaincoat raincoat = next(resv, RUAActivityOptionRaincoat.class);
		// Three raincoats are disabled because only two bikes were chosen.
		assertFalse(raincoat.findViewById(R.id.option_raincoat_rbtn_group1_3).isEnabled());
		click(raincoat, R.id.option_raincoat_rbtn_group1_2);
		click(raincoat, R.id.option_raincoat_confirm);
		agree(raincoat);
		back(resv, raincoat);
		// The field reads the raincoat label, the count and a unit string, here with 2.
		assertEquals(string(R.string.string_common_option_9) + "2 " + string(R.string.string_common_option_10), text(resv, R.id.reservation_option2));

		pickDate(resv, R.id.reservation_date1, day(2));
		pickPlace(resv, R.id.reservation_place1, CENTRAL);
		click(resv, R.id.reservation_confirm);
		RUAActivityReservationConfirm confirm = waitNext(resv, RUAActivityReservationConfirm.class);
		assertTrue(text(confirm, R.id.reservationconfirm_insurance).contains("600"));
		assertTrue(text(confirm, R.id.reservationconfirm_raincoat).contains("400"));
		click(confirm, R.id.reservationconfirm_execute);
		waitDialog(ShadowDialog.getLatestDialog());
		// Insurance is stored as 1 and raincoats as the chosen count 2.
		assertEquals(1, reservation(day(2)).insurance);
		assertEquals(2, reservation(day(2)).raincoats);
	}

	/** Reservation rule: missing entries (also in an added slot) and the same date twice are refused before any charge request. */
	@Test
	public void confirmChecksEntriesAndDuplicateDates() {
		RUAActivityReservation resv = openReservation();
		// With nothing filled, confirm is refused with the not-enough-entry message.
		click(resv, R.id.reservation_confirm);
		assertEquals(string(R.string.str_error_not_enough_entry), message((AlertDialog) ShadowDialog.getLatestDialog()));
		pickDate(resv, R.id.reservation_date1, day(2));
		pickPlace(resv, R.id.reservation_place1, CENTRAL);
		// An opened but empty slot 2 counts as missing even though slot 1 is complete.
		click(resv, R.id.reservation_container_group1_btn);
		click(resv, R.id.reservation_confirm);
		assertEquals(string(R.string.str_error_not_enough_entry), message((AlertDialog) ShadowDialog.getLatestDialog()));
		pickPlace(resv, R.id.reservation_place2, RIVERSIDE);
		// Slot 2 gets slot 1's date at another place; the date alone makes it a duplicate.
		pickDate(resv, R.id.reservation_date2, day(2));
		click(resv, R.id.reservation_confirm);
		assertEquals(string(R.string.str_error_not_allowed_duplicate), message((AlertDialog) ShadowDialog.getLatestDialog()));
		// None of the refused attempts sent a charge request.
		assertFalse(server.requests().contains("calcChargeUser"));
		// Closing slot 2 leaves only the complete slot 1, which now reaches the confirmation
		// screen.
		click(resv, R.id.reservation_container_group1_btn);
		click(resv, R.id.reservation_confirm);
		waitNext(resv, RUAActivityReservationConfirm.class);
	}

	/** Reservation rule: a place's free bikes cap the bike buttons, and fewer bikes lower the raincoats. */
	@Test
	public void bikeCountFollowsAvailabilityAndCapsRaincoats() {
		RUAActivityReservation resv = openReservation();
		// Castle Gate has 4 − 2 = 2 bikes free on day 6, so only bike buttons 1 and 2 stay
		// enabled.
		pickDate(resv, R.id.reservation_date1, day(6));
		pickPlace(resv, R.id.reservation_place1, CASTLE);
		assertTrue(resv.findViewById(R.id.reservation_rbtn_group1_2).isEnabled());
		assertFalse(resv.findViewById(R.id.reservation_rbtn_group1_3).isEnabled());
		assertFalse(resv.findViewById(R.id.reservation_rbtn_group1_4).isEnabled());

		click(resv, R.id.reservation_rbtn_group1_2);
		click(resv, R.id.reservation_option2);
		RUAActivityOptionRaincoat raincoat = next(resv, RUAActivityOptionRaincoat.class);
		click(raincoat, R.id.option_raincoat_rbtn_group1_2);
		click(raincoat, R.id.option_raincoat_confirm);
		agree(raincoat);
		back(resv, raincoat);
		// Going down to one bike with two raincoats chosen raises the option error and cuts the
		// raincoats to 1.
		click(resv, R.id.reservation_rbtn_group1_1);
		assertEquals(string(R.string.string_option_error_1), message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertEquals(string(R.string.string_common_option_9) + "1 " + string(R.string.string_common_option_10), text(resv, R.id.reservation_option2));
		click(resv, R.id.reservation_option2);
		// Reopened, the raincoat screen now disables two.
		assertFalse(next(resv, RUAActivityOptionRaincoat.class).findViewById(R.id.option_raincoat_rbtn_group1_2).isEnabled());
	}

	/** Calendar rule: with a schedule only its days, with a place's availability only days with bikes free, else days from the start. */
	@Test
	public void calendarSelectableDays() {
		RUAActivityReservation resv = openReservation();
		RUAActivityCalendar calendar = openCalendar(resv, R.id.reservation_date1);
		// With no place chosen, day 5 is left out, because its bookings take 10, 6 and 4 bikes at
		// S001 to S003.
		assertFalse(marked(calendar, day(5)));
		assertFalse(tapDay(calendar, day(5)));
		assertTrue(marked(calendar, day(6)));
		assertTrue(tapDay(calendar, day(6)));

		click(resv, R.id.reservation_container_group1_btn);
		// Slot 2 picks Castle Gate first, so its calendar follows that place's availability.
		pickPlace(resv, R.id.reservation_place2, CASTLE);
		calendar = openCalendar(resv, R.id.reservation_date2);
		assertFalse(marked(calendar, day(5)));
		assertFalse(tapDay(calendar, day(5)));
		assertTrue(tapDay(calendar, day(6)));
		// The calendar returns the place's free bikes that day, 4 − 2 = 2, under resultMaxbikeNum.
		assertEquals(2, shadowOf(calendar).getResultIntent().getIntExtra("resultMaxbikeNum", 0));

		// the server's clock past the window: the schedule comes back empty
		server.advance(Duration.ofDays(100));
		// A new reservation screen from the same intent fetches the schedule again at the moved
		// server clock.
		RUAActivityReservation fresh = open(RUAActivityReservation.class, resv.getIntent());
		calendar = openCalendar(fresh, R.id.reservation_date1);
		// The app's stored calendar start date, parsed as ISO, is the first selectable day; the
		// day before it is not.
		LocalDate start = LocalDate.parse(app().getUserOperationInfo().getCalendarStartDate());
		assertFalse(marked(calendar, start.minusDays(1)));
		assertFalse(tapDay(calendar, start.minusDays(1)));
		assertTrue(tapDay(calendar, start));
	}

	/** Calendar paging from a 31st, as the phone's date gives it: Next and Previous each show the adjacent month. */
	@Test
	public void calendarPagesToTheAdjacentMonth() {
		RUAActivityCalendar calendar = openCalendar(openReservation(), R.id.reservation_date1);
		// A 31st is set because April and February have none, so a step that kept the day of month
		// would overshoot; both titles must name the adjacent month.
		calendar.month.set(2027, Calendar.MARCH, 31);
		click(calendar, R.id.next);
		assertEquals("April 2027", text(calendar, R.id.title));
		// Reset before paging back, since Next has moved the month.
		calendar.month.set(2027, Calendar.MARCH, 31);
		click(calendar, R.id.previous);
		assertEquals("February 2027", text(calendar, R.id.title));
	}

	/** Coupon rule: the charge check names each slot's own bad coupon; RESERVE's COUPON_NG names one used meanwhile. */
	@Test
	public void couponErrorsNameTheCoupon() {
		RUAActivityReservation resv = openReservation();
		pickDate(resv, R.id.reservation_date1, day(2));
		pickPlace(resv, R.id.reservation_place1, CENTRAL);
		click(resv, R.id.reservation_container_group1_btn);
		pickDate(resv, R.id.reservation_date2, day(3));
		pickPlace(resv, R.id.reservation_place2, CENTRAL);
		click(resv, R.id.reservation_container_group2_btn);
		pickDate(resv, R.id.reservation_date3, day(4));
		pickPlace(resv, R.id.reservation_place3, CENTRAL);
		// Slot 1's coupon passes, while slots 2 and 3 carry an expired and a used one.
		setText(resv, R.id.reservation_coupon1, "WELCOME500");
		setText(resv, R.id.reservation_coupon2, "SPRING300");
		setText(resv, R.id.reservation_coupon3, "THANKS1000");
		click(resv, R.id.reservation_confirm);
		// One line per failing coupon, in slot order, each ending in a newline; the passing coupon
		// is not named.
		assertEquals("This coupon has expired: SPRING300\nThis coupon has already been used: THANKS1000\n",
				message(waitDialog(ShadowDialog.getLatestDialog())));
		// The charge check's refusal keeps the user on the reservation screen.
		assertNull(shadowOf(resv).getNextStartedActivity());

		// Closing slot 3 and then slot 2 leaves only slot 1 with WELCOME500.
		click(resv, R.id.reservation_container_group2_btn);
		click(resv, R.id.reservation_container_group1_btn);
		click(resv, R.id.reservation_confirm);
		RUAActivityReservationConfirm confirm = waitNext(resv, RUAActivityReservationConfirm.class);
		assertTrue(text(confirm, R.id.reservationconfirm_payment).contains("500"));
		// another booking uses the coupon up while the user reads the confirmation
		synchronized (server) {
			// Flips the flag directly in the server's store, holding the server's monitor, after
			// the charge check and before RESERVE.
			server.coupons().stream().filter(c -> c.code.equals("WELCOME500")).findFirst().get().used = true;
		}
		click(confirm, R.id.reservationconfirm_execute);
		assertEquals("This coupon has already been used: WELCOME500", message(waitDialog(ShadowDialog.getLatestDialog())));
		// The COUPON_NG refusal stores nothing for day 2.
		assertNull(reservation(day(2)));
	}

	/** RESERVE rule: a day on which the user already holds a reservation comes back DOUBLED and nothing is stored. */
	@Test
	public void reserveRefusesADayAlreadyHeld() {
		RUAActivityReservation resv = openReservation();
		// Day 7 at another place still passes the charge check and reaches the confirmation
		// screen; only RESERVE refuses it.
		pickDate(resv, R.id.reservation_date1, day(7));
		pickPlace(resv, R.id.reservation_place1, RIVERSIDE);
		click(resv, R.id.reservation_confirm);
		RUAActivityReservationConfirm confirm = waitNext(resv, RUAActivityReservationConfirm.class);
		click(confirm, R.id.reservationconfirm_execute);
		AlertDialog doubled = waitDialog(ShadowDialog.getLatestDialog());
		assertEquals(string(R.string.string_atte_error_dupe_reserve_title), shadowOf(doubled).getTitle());
		assertEquals(string(R.string.str_msg_reserve_doubled), message(doubled));
		// Still only the five seeded reservations.
		assertEquals(5, server.reservations().size());
	}

	// ---- the user's steps ----

	/** Starts the app for the registered user and taps the main menu's reserve button. */
	private RUAActivityReservation openReservation() {
		storeUser();
		RUAActivityMainMenu menu = waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityMainMenu.class);
		waitFor(() -> menu.findViewById(R.id.mainmenu_history_button).isEnabled());
		click(menu, R.id.mainmenu_reserve_button);
		return next(menu, RUAActivityReservation.class);
	}

	/**
	 * Taps a date field and waits for the calendar screen it starts; the caller must hand the
	 * result back itself.
	 */
	private RUAActivityCalendar openCalendar(Activity resv, int field) {
		click(resv, field);
		return waitNext(resv, RUAActivityCalendar.class);
	}

	/**
	 * Fails the test if the calendar refuses the day, then delivers the chosen date to the
	 * reservation screen.
	 */
	private void pickDate(Activity resv, int field, LocalDate day) {
		RUAActivityCalendar calendar = openCalendar(resv, field);
		assertTrue(tapDay(calendar, day));
		back(resv, calendar);
	}

	/** Taps the place field, then the info window of the named station's marker on the map. */
	private void pickPlace(Activity resv, int field, String station) {
		click(resv, field);
		RUAActivityGoogleMap mapScreen = waitNext(resv, RUAActivityGoogleMap.class);
		GoogleMap map = ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.googlemaps)).getMap();
		// Markers appear only once the screen has loaded them, so the lookup waits for at least
		// one; get throws if no marker carries the station's title.
		waitFor(() -> !map.getMarkers().isEmpty());
		Marker marker = map.getMarkers().stream().filter(m -> m.getTitle().equals(station)).findFirst().get();
		map.tapInfoWindow(marker);
		back(resv, mapScreen);
	}

	/** Shows the day's month and taps its cell; true when the calendar took the day and closed. */
	private static boolean tapDay(RUAActivityCalendar calendar, LocalDate day) {
		// Pages forward only, so the day must lie in the shown month or later;
		// CalendarAdapter.dayString is static and holds strings matching LocalDate.toString for
		// the grid now shown.
		while (!CalendarAdapter.dayString.contains(day.toString())) {
			click(calendar, R.id.next);
		}
		// The day's index in dayString is its grid position, used as both position and id of the
		// item click.
		int position = CalendarAdapter.dayString.indexOf(day.toString());
		((GridView) calendar.findViewById(R.id.gridview)).performItemClick(null, position, position);
		return calendar.isFinishing();
	}

	/** Whether the calendar's grid shows the day as selectable. */
	private static boolean marked(RUAActivityCalendar calendar, LocalDate day) {
		while (!CalendarAdapter.dayString.contains(day.toString())) {
			click(calendar, R.id.next);
		}
		int position = CalendarAdapter.dayString.indexOf(day.toString());
		GridView grid = calendar.findViewById(R.id.gridview);
		// Builds a fresh cell with no view to recycle and reads its text colour; black counts as
		// selectable and any other colour does not.
		return ((TextView) calendar.adapter.getView(position, null, grid)).getCurrentTextColor() == Color.BLACK;
	}

	/** Ticks the option agreement that the option screen opened and confirms it. */
	private static void agree(Activity option) {
		// The option screen has started the agreement; it is ticked before its confirm is pressed.
		RUAActivityOptionAgreement agreement = next(option, RUAActivityOptionAgreement.class);
		((CheckBox) agreement.findViewById(R.id.rua_option_agreement_checkBox)).setChecked(true);
		click(agreement, R.id.option_agreement_confirm);
		back(option, agreement);
	}

	/** Hands the result that the finished child screen set back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// Only a finished child has a final result to pass on.
		assertTrue(child.isFinishing());
		// Robolectric does not route a child's result on its own; receiveResult finds the request
		// from the child's starting intent and calls the parent's onActivityResult with the
		// child's code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static LocalDate day(int fromToday) {
		// Offsets from the device's today; day(0) is today.
		return LocalDate.now().plusDays(fromToday);
	}

	/** The user's (M900) reservation on the day, or null. */
	private RentalServer.Reservation reservation(LocalDate day) {
		// Matches member M900 and the exact date; with no match it returns null, as
		// couponErrorsNameTheCoupon expects.
		return server.reservations().stream().filter(r -> r.user.memberNo.equals("M900") && r.date.equals(day)).findFirst().orElse(null);
	}
}
