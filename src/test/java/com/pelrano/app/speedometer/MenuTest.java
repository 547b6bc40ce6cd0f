/*
 * Works the options menu through Host.choose and the AlertDialog that each item opens. The unit
 * and timescale choices are checked both on the live displays and on a new activity, to show they
 * are stored. The reset items are checked through the gauge's and the graph's saved state bundles.
 * The helper choose asserts a dialog's title and its first list items in order; list entries
 * beyond those given are not checked.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static AlertDialog choose(SpeedometerActivity activity, int itemId, String title, String... items) {
		Host.choose(activity, itemId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		ListAdapter list = dialog.getListView().getAdapter();
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], list.getItem(i).toString());
		return dialog;
	}

	@Test
	public void unitRescalesDisplaysAndIsKept() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		SpeedometerActivity activity = controller.get();
		Host.drive(activity, 10);
		// In m/s, the 10 m/s reading is expected to give a graph scale that tops out at 20.
		assertEquals(20, Host.speedScale(activity.findViewById(R.id.speedGraphDisp)).getMax(), 0);

		AlertDialog dialog = choose(activity, R.id.settingsUnits, "Select Unit", "m/s", "km/h", "mph");
		// Item 1 is km/h, so 10 m/s × 3.6 = 36.0, the 10 m odometer becomes 0.01 km and shows
		// "0.0", and the graph scale tops out at 40.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("36.0", Host.text(activity, R.id.value));
		assertEquals("km/h", Host.text(activity, R.id.units));
		assertEquals(Arrays.asList("0.0", "kilometer"), Host.odometer(activity.findViewById(R.id.speedGaugeDisp)));
		assertEquals(40, Host.speedScale(activity.findViewById(R.id.speedGraphDisp)).getMax(), 0);
		controller.pause().stop().destroy();

		activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		// The unit is expected to be restored on a fresh activity after a full teardown.
		assertEquals("km/h", Host.text(activity, R.id.units));
	}

	@Test
	public void timescaleSetsGraphWindowAndIsKept() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		SpeedometerActivity activity = controller.get();
		// The default 30 s window spans 31 one-second samples, which are joined by 30 trace
		// segments.
		assertEquals(30, new Host.Drawing(activity.findViewById(R.id.speedGraphDisp)).traceLines);

		AlertDialog dialog = choose(activity, R.id.settingsGraph, "Select Timescale",
				"30 seconds", "1 minute", "2 minutes", "5 minutes", "10 minutes");
		// Item 4 is 10 minutes, so 601 samples give 600 segments, which is the whole sample array.
		shadowOf(dialog).clickOnItem(4);
		assertEquals(600, new Host.Drawing(activity.findViewById(R.id.speedGraphDisp)).traceLines);
		controller.pause().stop().destroy();

		activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		assertEquals(600, new Host.Drawing(activity.findViewById(R.id.speedGraphDisp)).traceLines);
	}

	@Test
	public void resetsClearOdometerPeakAndMeanAndGraph() {
		SpeedometerActivity activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		GaugeDisp gauge = activity.findViewById(R.id.speedGaugeDisp);
		GraphDisp graph = activity.findViewById(R.id.speedGraphDisp);
		Host.drive(activity, 10);
		// The gauge is drawn before its state is read, as in KeptStateTest.
		new Host.Drawing(gauge);

		Host.choose(activity, R.id.resetOdometer);
		assertEquals("0", Host.odometer(gauge).get(0));

		Bundle state = (Bundle) gauge.onSaveInstanceState();
		assertNotEquals(0, state.getFloat("absMax"), 0);
		assertNotEquals(0, state.getFloat("curDist"), 0);
		Host.choose(activity, R.id.resetMaxMean);
		state = (Bundle) gauge.onSaveInstanceState();
		assertEquals(0, state.getFloat("absMax"), 0);
		assertEquals(0, state.getFloat("totTime"), 0);
		assertEquals(0, state.getFloat("curDist"), 0);

		// Index 600 is the newest sample, the 10 m/s from drive.
		assertEquals(10, ((Bundle) graph.onSaveInstanceState()).getDoubleArray("GraphValues")[600], 0);
		Host.choose(activity, R.id.resetGraph);
		// A new double[601] is all zeros, so every sample must be cleared and the length kept.
		assertArrayEquals(new double[601], ((Bundle) graph.onSaveInstanceState()).getDoubleArray("GraphValues"), 0);
	}

	@Test
	public void helpShowsAndCloses() {
		SpeedometerActivity activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		Host.choose(activity, R.id.help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals("Help", shadowOf(help).getTitle().toString());
		assertTrue(shadowOf(help).getMessage().toString().startsWith("Welcome to Trackline Speedometer!"));
		assertEquals("Close", help.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertFalse(help.isShowing());
	}
}
