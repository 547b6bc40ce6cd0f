/*
 * Drives SpeedometerActivity through its lifecycle one step at a time with Robolectric and follows
 * the GPS status line and its dialogs. GPS starts disabled, which brings up the enable prompt; the
 * test then toggles the provider and fires GNSS started, first fix and stopped events through the
 * location manager shadow. Each event is posted to the main looper, so every step calls Host.idle
 * before it asserts. The welcome dialog is captured early and dismissed midway, because the
 * progress dialog is expected only after it closes. The last part checks that a paused activity
 * ignores both fixes and GPS events.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The GPS status that the host reports, on the status line and in dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GpsStatusTest {

	@Test
	public void statusFollowsProviderAndGpsEvents() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).create();
		SpeedometerActivity activity = controller.get();
		TextView status = activity.findViewById(R.id.textInfo);
		ShadowLocationManager gps = Host.gps(activity);
		// The provider is disabled before start(), so the first status check already sees GPS off.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		// Launch with GPS disabled: the user is asked to enable it.
		controller.start();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		controller.postCreate(null).resume().visible();
		assertEquals("GPS Device Disabled", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		// After resume the enable prompt is the newest dialog and covers the welcome.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Manager", shadowOf(ask).getTitle().toString());
		assertEquals("Would you like to enable GPS?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The positive button is expected to open the system location settings;
		// getNextStartedActivity consumes that intent.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// GPS is still disabled, so a pause and resume is expected to raise the prompt again as a
		// new dialog.
		controller.pause().resume();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(ask.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The provider changes while running.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Provider changes reach the app on the main looper, so the status updates only after
		// idle.
		Host.idle();
		assertEquals("GPS Device Enabled", status.getText().toString());
		assertEquals(Color.WHITE, status.getCurrentTextColor());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.idle();
		assertEquals("GPS Device Disabled", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// GPS events: no progress dialog while the welcome shows, then one until the first fix.
		gps.simulateGnssStatusStarted();
		Host.idle();
		assertEquals("GPS Device Searching For Fix", status.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Closing the welcome allows the next started event to open the progress dialog.
		welcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		gps.simulateGnssStatusStarted();
		Host.idle();
		assertEquals(Color.RED, status.getCurrentTextColor());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The 1000 ms time to first fix never reaches the app; the listener gets only the event
		// constant.
		gps.simulateGnssStatusFirstFix(1000);
		Host.idle();
		assertEquals("First GPS Fix Obtained", status.getText().toString());
		assertEquals(Color.WHITE, status.getCurrentTextColor());
		assertFalse(progress.isShowing());
		gps.simulateGnssStatusStopped();
		Host.idle();
		assertEquals("GPS Device Has Stopped", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());

		// Paused, the device is stopped: nothing reaches the displays.
		controller.pause();
		Host.drive(activity, 10);
		gps.simulateGnssStatusStarted();
		Host.idle();
		assertEquals("0.0", Host.text(activity, R.id.value));
		assertEquals("GPS Device Has Stopped", status.getText().toString());
		// The same progress dialog is still the latest one, so no new dialog was opened while
		// paused.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}
}
