package com.dravora.rentacycleusersapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Runs the server replacement, opens the launcher as a
 * phone would for a new user and prints the screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTestBase {

	@Test
	public void start() {
		System.out.println("Server replacement: " + server.baseUrl());
		Activity launcher = open(RUAActivityInitialize.class, new Intent(Intent.ACTION_MAIN));
		View startButton = launcher.findViewById(R.id.rua_initialize_init_button);
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null
				|| (startButton != null && startButton.hasOnClickListeners()));
		Activity screen = launcher;
		Intent started = shadowOf(launcher).getNextStartedActivity();
		if (started != null) {
			screen = open(classOf(started), started);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
