/*
 * Handles uncaught exceptions in three steps. It appends the stack trace to the app-private file
 * RUAReport and schedules the initial activity to relaunch 500 ms later through AlarmManager. It
 * then hands the exception to the previous default handler. The Context is static, so every
 * instance uses the Context of the most recently constructed one.
 */
package com.dravora.rentacycleusersapp.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class RUAUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Read in the static initializer, before any instance exists, so it holds the handler that was
	 * the default before this one. Calling it last lets normal crash handling still run.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler;
	private static Context context = null;
	static {
        sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public RUAUncaughtExceptionHandler(final Context context) {
        RUAUncaughtExceptionHandler.context = context;
    }

	@Override
	public void uncaughtException(final Thread t, final Throwable ex) {
		PrintWriter out  = null;
		try {
			out = new PrintWriter(context.openFileOutput("RUAReport",
					 Context.MODE_APPEND));
			ex.printStackTrace(out);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
            }
		}

		Intent intent = new Intent(context, RUAActivityInitialize.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = 
        		PendingIntent.getActivity(context, 0, intent,
        								  PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // restart the application a few millis after the crash

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pIntent);
        sDefaultHandler.uncaughtException(t, ex);
	}
}
