/*
 * Robolectric tests that drive user registration end to end against the test rental server from
 * ServerTestBase. Each test reaches the entry screen through the main menu's prompt for an
 * initialized but unregistered user. It then fills the form by typing, by the card scanner or by a
 * Facebook profile, and confirms. It checks the dialogs, the user the server stored and the tokens
 * saved to the app's preferences. The Facebook profile one test signs in is cleared after every
 * test so the next test starts signed out.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.activity.RUAActivityUserinfoEntry;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.facebook.login.LoginManager;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rentalserver.RentalServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTestBase {

	/**
	 * Two-digit current year, e.g. 2025 gives 25, so YEAR + 2 is an expiry two years ahead and
	 * YEAR - 1 is one already past.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 2000;

	@After
	public void signOut() {
		LoginManager.setSignedInProfile(null);
	}

	/** A new user registers from the main menu; the card goes by CONVERT_WORD, tokens to the prefs, hash to Parse. */
	@Test
	public void registrationStoresTokensAndCardHash() {
		RUAActivityUserinfoEntry entry = openEntry();
		// Values follow fill's field order: name, kana, tel, e-mail, number, month, year; the
		// empty kana is accepted here.
		fill(entry, "Hanako Test", "", "09012345678", "hanako@example.com", "4111111111111111", "12", "" + (YEAR + 2));
		entry.findViewById(R.id.userinfoentry_confirm).performClick();
		AlertDialog done = waitDialog(ShadowDialog.getLatestDialog());
		assertEquals(string(R.string.str_complete_user_entry), message(done));
		assertEquals(1, server.users().size());
		RentalServer.User user = server.users().get(0);
		assertEquals("1111", user.cardLast4);
		// The server keeps the expiry as year then month, so with YEAR 25 this is "2712".
		assertEquals((YEAR + 2) + "12", user.expiry);
		RUAUserDataStore prefs = new RUAUserDataStore(RuntimeEnvironment.getApplication());
		assertEquals(user.token, prefs.getCdno());
		assertEquals(user.expToken, prefs.getExp());
		assertEquals(user.ivToken, prefs.getIv());
		assertEquals("1111", prefs.getCdnouf());
		assertEquals("Hanako Test", prefs.getUname());
		// The hash reaches the Parse installation after the dialog, so the test polls until any
		// installation's "card" field holds it.
		waitFor(() -> server.installations().stream().anyMatch(i -> user.cardHash.equals(i.get("card"))));
		// Pressing the completion dialog closes the entry screen with RESULT_OK for the menu that
		// opened it.
		press(done);
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
	}

	/** The card scanner fills number and expiry, Facebook fills name and e-mail, and the profile goes as data4. */
	@Test
	@Config(instrumentedPackages = "io.card.payment") // card.io's classes carry no stack map frames; instrumenting adds them
	public void scannerAndFacebookFillTheForm() throws Exception {
		RUAActivityUserinfoEntry entry = openEntry();
		entry.findViewById(R.id.userinfoentry_camerascan).performClick();
		Intent scan = shadowOf(entry).getNextStartedActivity();
		CardIOActivity scanner = open(CardIOActivity.class, scan); // no camera here: card.io goes on to its entry screen
		// Peeking leaves the intent queued for next() to open, and keeps it so the result can be
		// routed back to the scanner below.
		Intent manual = shadowOf(scanner).peekNextStartedActivity();
		DataEntryActivity typed = next(scanner, DataEntryActivity.class);
		List<EditText> edits = views(typed.getWindow().getDecorView(), EditText.class);
		edits.get(0).setText("5555555555554444");
		// Expiry typed as card.io expects, MM/YY, e.g. "07/28" when YEAR + 3 is 28.
		edits.get(1).setText(String.format("07/%02d", YEAR + 3));
		views(typed.getWindow().getDecorView(), Button.class).get(0).performClick(); // Done
		assertTrue(typed.isFinishing());
		// Results are handed back by hand, from the entry screen to the scanner and then from the
		// scanner to the form, each paired with the intent that started it.
		shadowOf(scanner).receiveResult(manual, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
		assertTrue(scanner.isFinishing());
		shadowOf(entry).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("5555555555554444", text(entry, R.id.userinfoentry_number));
		assertEquals("07", text(entry, R.id.userinfoentry_exp1));
		assertEquals("" + (YEAR + 3), text(entry, R.id.userinfoentry_exp2));

		LoginManager.setSignedInProfile(new JSONObject().put("name", "Hanako Book").put("email", "hanako@example.org"));
		entry.findViewById(R.id.userinfoentry_facebook).performClick();
		// The name is filled once the Facebook callback runs, so the test polls instead of
		// asserting at once.
		waitFor(() -> text(entry, R.id.userinfoentry_name).equals("Hanako Book"));
		assertEquals("hanako@example.org", text(entry, R.id.userinfoentry_email));

		((TextView) entry.findViewById(R.id.userinfoentry_tel)).setText("09012345678");
		entry.findViewById(R.id.userinfoentry_confirm).performClick();
		assertEquals(string(R.string.str_complete_user_entry), message(waitDialog(ShadowDialog.getLatestDialog())));
		assertTrue(server.users().get(0).profile.contains("Hanako Book"));
	}

	/** Registration rule: each invalid field shows its error text, a card the server rejects says so, valid entries register. */
	@Test
	@Config(qualifiers = "ja-rJP")
	public void registrationChecksEachField() {
		RUAActivityUserinfoEntry entry = openEntry();
		// The values are chosen so that all six error texts show after the confirm tap.
		fill(entry, "", "たろう", "+123456789", "taro@example", "5011111111111111", "13", "" + (YEAR - 1));
		entry.findViewById(R.id.userinfoentry_confirm).performClick();
		for (int id : new int[] { R.id.userinfoentry_errortext0, R.id.userinfoentry_errortext1, R.id.userinfoentry_errortext2,
				R.id.userinfoentry_errortext3, R.id.userinfoentry_errortext4, R.id.userinfoentry_errortext5 }) {
			assertEquals(View.VISIBLE, entry.findViewById(id).getVisibility());
		}

		// These values pass every field check: full-width space in kana, a +81 number, dots and
		// plus in the e-mail, expiry 14 years ahead. The card number is one the server rejects.
		fill(entry, "太郎", "タロウ　テスト", "+819012345678", "t.a+ro@example.co.jp", "4111111111111112", "01", "" + (YEAR + 14));
		entry.findViewById(R.id.userinfoentry_confirm).performClick();
		for (int id : new int[] { R.id.userinfoentry_errortext0, R.id.userinfoentry_errortext1, R.id.userinfoentry_errortext2,
				R.id.userinfoentry_errortext3, R.id.userinfoentry_errortext4, R.id.userinfoentry_errortext5 }) {
			assertEquals(View.GONE, entry.findViewById(id).getVisibility());
		}
		AlertDialog rejected = waitDialog(ShadowDialog.getLatestDialog());
		assertEquals(string(R.string.string_error_invalid_credit_card), message(rejected));
		// A rejected card leaves no card token in the preferences.
		assertNull(new RUAUserDataStore(RuntimeEnvironment.getApplication()).getCdno());

		((TextView) entry.findViewById(R.id.userinfoentry_number)).setText("4111111111111111");
		entry.findViewById(R.id.userinfoentry_confirm).performClick();
		assertEquals(string(R.string.str_complete_user_entry), message(waitDialog(ShadowDialog.getLatestDialog())));
		assertFalse(server.users().isEmpty());
	}

	/** Starts the app for an initialized but unregistered user and follows the main menu's prompt to the entry screen. */
	private RUAActivityUserinfoEntry openEntry() {
		// Marks the app initialized without storing card tokens, which makes the menu offer
		// registration on a collect tap.
		new RUAUserDataStore(RuntimeEnvironment.getApplication()).setInitialized();
		RUAActivityMainMenu menu = waitNext(open(RUAActivityInitialize.class, new Intent()), RUAActivityMainMenu.class);
		menu.findViewById(R.id.mainmenu_collect_button).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.str_error_not_exist_user_info), message(prompt));
		press(prompt);
		return next(menu, RUAActivityUserinfoEntry.class);
	}

	/**
	 * Values must come in the order of ids; fewer than seven throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void fill(Activity entry, String... values) {
		int[] ids = { R.id.userinfoentry_name, R.id.userinfoentry_kana, R.id.userinfoentry_tel, R.id.userinfoentry_email,
				R.id.userinfoentry_number, R.id.userinfoentry_exp1, R.id.userinfoentry_exp2 };
		for (int i = 0; i < ids.length; i++) {
			((TextView) entry.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** The views of the given type under the root, in layout order (card.io builds its screens in code, without ids). */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order walk: a view comes before its children, so get(0) is the first match in layout
		// order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
