/*
 * Runs Robolectric tests of the app's first start and of crash reporting against the test server
 * from ServerTestBase. One test goes from the start button through the how-to-use and agreement
 * screens to the main menu, and checks that the agreement preference is written only once the box
 * is ticked. Two tests use crash() to leave a report file first. At the next start they either
 * send it as errorLog or drop it, and in both cases the file is deleted.
 */
package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dravora.rentacycleusersapp.activity.RUAActivityAgreement;
import com.dravora.rentacycleusersapp.activity.RUAActivityHowToUse;
import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.common.RUAUncaughtExceptionHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends ServerTestBase {

	@Override
	protected String serverData() {
		// The server holds only the USER data.
		return USER;
	}

	/** Start button, how-to-use, agreement (box required) marks the app initialized and opens the main menu. */
	@Test
	public void firstRunGoesThroughAgreementToMainMenu() {
		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		View startButton = start.findViewById(R.id.rua_initialize_init_button);
		// Waits for the button's listener before clicking; by then the start screen must have sent
		// demandInfo.
		waitFor(startButton::hasOnClickListeners);
		assertTrue(server.requests().contains("demandInfo"));
		startButton.performClick();
		RUAActivityHowToUse howTo = next(start, RUAActivityHowToUse.class);
		howTo.findViewById(R.id.rua_howtouse_next_button).performClick();
		RUAActivityAgreement agreement = next(howTo, RUAActivityAgreement.class);
		// The agreement page is loaded with langId "en".
		assertEquals("https://bikeshare.example/rentacycle/rule/?langId=en",
				shadowOf((WebView) agreement.findViewById(R.id.rua_agreement_webview)).getLastLoadedUrl());

		agreement.findViewById(R.id.rua_agreement_next_button).performClick();
		// Without the box ticked, the next button shows an error dialog, writes no preference and
		// starts no screen.
		assertEquals(string(R.string.str_error_agreement), message(waitDialog(null)));
		assertNull(prefs().getString("65gdfo87fd", null));
		assertNull(shadowOf(agreement).getNextStartedActivity());

		((CheckBox) agreement.findViewById(R.id.rua_agreement_checkBox)).setChecked(true);
		agreement.findViewById(R.id.rua_agreement_next_button).performClick();
		// After the box is ticked, the preference holds "checked" and the main menu follows.
		assertEquals("checked", prefs().getString("65gdfo87fd", null));
		next(agreement, RUAActivityMainMenu.class);
	}

	/** A crash is written to RUAReport with a relaunch alarm; Send delivers it as ERROR_LOG and deletes it. */
	@Test
	public void crashReportIsSentOnNextStart() throws Exception {
		File report = crash();
		// The crash handler sets an alarm whose intent opens RUAActivityInitialize again.
		assertEquals(RUAActivityInitialize.class.getName(), shadowOf(shadowOf((AlarmManager) app()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent()
				.getComponent().getClassName());

		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		AlertDialog dialog = waitDialog(null);
		assertEquals(string(R.string.str_error_send_report), message(dialog));
		// The positive button sends the report.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitNext(start, RUAActivityMainMenu.class);
		// Exactly one report arrived, and it holds the exception text.
		assertEquals(1, server.errorReports().size());
		assertTrue(new String(Files.readAllBytes(server.errorReports().get(0)), StandardCharsets.UTF_8)
				.contains("IllegalStateException: boom"));
		assertFalse(report.exists());
	}

	/** Cancel deletes the report without any request. */
	@Test
	public void cancelledCrashReportIsDeletedUnsent() throws Exception {
		File report = crash();
		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		// The negative button drops the report.
		waitDialog(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitNext(start, RUAActivityMainMenu.class);
		assertFalse(report.exists());
		assertFalse(server.requests().contains("errorLog"));
	}

	/** Lets the app's crash handler take an exception for a registered user; returns the report file. */
	private File crash() throws Exception {
		// Stores a user first, so that the handler runs for a registered user.
		storeUser();
		try {
			new RUAUncaughtExceptionHandler(app()).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (NullPointerException e) {
			// the handler ends by passing on to a default handler that the test JVM does not have
		}
		// The report is the file "RUAReport" in the app's private files directory.
		File report = app().getFileStreamPath("RUAReport");
		assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
		return report;
	}

	private SharedPreferences prefs() {
		// A private preferences file of the app, where the agreement flag is kept.
		return app().getSharedPreferences("sehye23rjy", Context.MODE_PRIVATE);
	}
}
