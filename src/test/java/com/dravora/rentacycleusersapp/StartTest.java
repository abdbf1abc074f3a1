package com.dravora.rentacycleusersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;
import com.dravora.rentacycleusersapp.activity.RUAActivityMainMenu;
import com.dravora.rentacycleusersapp.common.RUAUncaughtExceptionHandler;
import com.dravora.rentacycleusersapp.common.service.RUALocatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	/** The launcher starts the locator service, loads the demand info and opens the main menu. */
	@Test
	public void startLoadsDemandInfoAndOpensMainMenu() {
		storeUser();
		RUAActivityInitialize start = open(RUAActivityInitialize.class, new Intent());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof RUAUncaughtExceptionHandler);
		assertEquals(RUALocatorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertNull(waitNext(start, RUAActivityMainMenu.class).getActionBar()); // only the app's own headline
		assertEquals(6, app().getMarkers().size());
		assertEquals(2, app().getServiceAreas().size());
		assertNotNull(app().getServiceAreas().get(0).getLatLngs().get(0));
		assertEquals("00:00", app().getDemandHoursSt());
		assertTrue(server.requests().contains("demandInfo"));
	}
}
