/*
 * Starts SpeedometerActivity as Android would and checks the first screen: the status line, the
 * readout, the tray's first page and the welcome dialog. It then imitates a new process start to
 * check the toast shown on a later launch.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's launch, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchWelcomesThenLaterLaunchToasts() {
		ActivityController<SpeedometerActivity> first = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		SpeedometerActivity activity = first.get();

		TextView status = activity.findViewById(R.id.textInfo);
		// No fix has arrived yet, so the status is expected to show the search message in red.
		assertEquals("GPS Device Searching For Fix", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		assertEquals("Speed", Host.text(activity, R.id.name));
		assertEquals("0.0", Host.text(activity, R.id.value));
		assertEquals("m/s", Host.text(activity, R.id.units));
		SwipeTray tray = activity.findViewById(R.id.swipeTray);
		assertSame(activity.findViewById(R.id.speedGaugeDisp), tray.getCurrentView());
		// A first launch shows the welcome dialog and no toast.
		assertNull(ShadowToast.getLatestToast());

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
		welcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertFalse(welcome.isShowing());
		first.pause().stop().destroy();

		// The next start of the app's process: the flag that onStop saved is read again.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome to Trackline Speedometer!"));
		// A full launch and teardown that is expected to open no new dialog.
		Robolectric.buildActivity(SpeedometerActivity.class).setup().pause().stop().destroy();
		// The latest AlertDialog is still the first welcome, which proves the later launch showed
		// none.
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}
}
