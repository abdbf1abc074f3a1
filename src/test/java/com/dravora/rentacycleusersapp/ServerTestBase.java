package com.dravora.rentacycleusersapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravora.rentacycleusersapp.common.HttpConnectionManager;
import com.dravora.rentacycleusersapp.common.RUAApplicationData;
import com.dravora.rentacycleusersapp.common.RUAConst.RUA_SERVER_REQUEST;
import com.dravora.rentacycleusersapp.common.dataobject.local.RUAUserDataStore;
import com.parse.ParseTestReset;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rentalserver.RentalServer;

/**
 * Starts the server replacement on 127.0.0.1 for each test and points the app's server settings
 * at it; waits on the main looper for the app's background requests.
 */
public abstract class ServerTestBase {

	/** A registered user that the server knows by the card token tok900. */
	protected static final String USER = "user.M900=tok900|exp900|iv900|4111111111111111|2812|Taro Test|0312345678|taro@example.com\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected RentalServer server;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@BeforeClass
	public static void pointAppAtServer() throws IOException {
		if (System.getProperty("rua.test.port") == null) {
			try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
				System.setProperty("rua.test.port", String.valueOf(socket.getLocalPort()));
			}
		}
		String base = "http://127.0.0.1:" + System.getProperty("rua.test.port");
		System.setProperty(HttpConnectionManager.SERVER_ADDRESS, base + RentalServer.APP_PATH);
		System.setProperty(RUAApplicationData.PARSE_SERVER_ADDRESS, base + RentalServer.PARSE_PATH);
	}

	@Before
	public void startServer() throws IOException {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Path data = tmp.newFile("data.properties").toPath();
		Files.write(data, (new String(Files.readAllBytes(Paths.get("stubs/server/data.properties")), StandardCharsets.UTF_8)
				+ "\n" + serverData()).getBytes(StandardCharsets.UTF_8));
		server = new RentalServer(data, tmp.newFolder("reports").toPath());
		server.start(Integer.getInteger("rua.test.port"));
	}

	@After
	public void stopServer() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		ParseTestReset.reset();
	}

	/** Lines added to the server's data file for this test. */
	protected String serverData() {
		return "";
	}

	protected RUAApplicationData app() {
		return (RUAApplicationData) RuntimeEnvironment.getApplication();
	}

	/** Stores the registered user of USER on the phone, as registration would, and marks it initialized. */
	protected static void storeUser() {
		RUAUserDataStore uds = new RUAUserDataStore(RuntimeEnvironment.getApplication());
		uds.setInitialized();
		uds.setUname("Taro Test");
		uds.setKana("");
		uds.setTelno("0312345678");
		uds.setMadr("taro@example.com");
		uds.setCdno("tok900");
		uds.setExp("exp900");
		uds.setIv("iv900");
		uds.setCdnouf("1111");
		uds.save();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity of the intent (setup: created, started, resumed, visible). */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Opens the next activity that the given one started, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return open(type, intent);
	}

	/** Waits for the given activity to start another one, then opens it. */
	protected static <T extends Activity> T waitNext(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Waits for an alert dialog, not a request spinner, other than the given one to show, and returns it. */
	protected static AlertDialog waitDialog(Dialog previous) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's positive button; its listener runs on the main looper. */
	protected static void press(AlertDialog dialog) {
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sends a request through the app's own client, fields given as "name=value". */
	protected <T> T post(RUA_SERVER_REQUEST request, Class<T> type, String... fields) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String field : fields) {
			pairs.add(new BasicNameValuePair(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1)));
		}
		return HttpConnectionManager.getInstance().getServerXml(app(), request, type, pairs);
	}

	protected static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
