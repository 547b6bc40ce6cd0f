/*
 * Feeds GPS fixes through Host and checks the numeric readout, the status line's accuracy text and
 * color, the gauge odometer and the graph's saved samples. The test's own comments trace the
 * low-pass filter arithmetic fix by fix. A second test fills GraphDisp directly to check that its
 * speed scale follows only the samples in the shown window.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live speed from the host's GPS fixes to the readout, the status line, the gauge and the graph. */
@RunWith(RobolectricTestRunner.class)
public class LiveSpeedTest {

	@Test
	public void fixesReachReadoutStatusGaugeAndGraph() {
		SpeedometerActivity activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		TextView status = activity.findViewById(R.id.textInfo);

		// The first three fixes only prime the device.
		for (int i = 0; i < 3; i++) {
			// The fixes are 20 m and 1 s apart, each reporting 20 m/s with 5 m accuracy.
			Host.fix(activity, 20 * i, i, 20, 5);
			assertEquals("0.0", Host.text(activity, R.id.value));
		}
		// From the fourth on, a fix's own speed is shown.
		Host.fix(activity, 60, 3, 20, 5);
		assertEquals("20.0", Host.text(activity, R.id.value));
		// Accuracy is shown with two decimals, and the test expects 5 m in white and 12 m in red.
		assertEquals("GPS Accuracy = 5.00", status.getText().toString());
		assertEquals(Color.WHITE, status.getCurrentTextColor());
		// No speed: 12 m in 1 s through the low-pass filter, 20 + (12 - 20) / 4.
		Host.fix(activity, 72, 4, Float.NaN, 12);
		assertEquals("18.0", Host.text(activity, R.id.value));
		assertEquals("GPS Accuracy = 12.00", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		// 100 m or worse is not used.
		Host.fix(activity, 90, 5, 30, 150);
		assertEquals("18.0", Host.text(activity, R.id.value));
		assertEquals("GPS Available", status.getText().toString());
		// No accuracy is used: 28 m in 2 s since the last used fix, 18 + (14 - 18) * 2 / 5.
		Host.fix(activity, 100, 6, Float.NaN, Float.NaN);
		assertEquals("16.4", Host.text(activity, R.id.value));
		assertEquals("GPS Available", status.getText().toString());
		assertEquals(Color.WHITE, status.getCurrentTextColor());

		// The odometer adds the reported distances, 20 + 12 + 28 m.
		assertEquals(Arrays.asList("60", "meter"), Host.odometer(activity.findViewById(R.id.speedGaugeDisp)));
		Bundle graph = (Bundle) ((GraphDisp) activity.findViewById(R.id.speedGraphDisp)).onSaveInstanceState();
		double[] speeds = graph.getDoubleArray("GraphValues");
		double[] accuracies = graph.getDoubleArray("AccuracyValues");
		// The arrays hold 601 samples, and indexes 598 to 600 are the three newest. The 0.05
		// tolerance covers filter rounding, for example 16.4 stored as a near value.
		assertArrayEquals(new double[] { 20, 18, 16.4 }, Arrays.copyOfRange(speeds, 598, 601), 0.05);
		assertArrayEquals(new double[] { 5, 12, 0 }, Arrays.copyOfRange(accuracies, 598, 601), 0);

		// Half a second later, 8 m: 16 m/s through the filter, 16.4 + (16 - 16.4) * 0.5 / 3.5.
		Host.fix(activity, 108, 6.5, Float.NaN, Float.NaN);
		assertEquals("16.3", Host.text(activity, R.id.value));
	}

	@Test
	public void graphScalesToTheShownWindowOnly() {
		SpeedometerActivity activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		GraphDisp graph = activity.findViewById(R.id.speedGraphDisp);

		// A fast stretch, then the 31 samples that the 30 s window shows.
		for (int i = 0; i < 600; i++)
			graph.addValue(40, 5);
		for (int i = 0; i < 31; i++)
			graph.addValue(5, 5);
		// Only the window's 5 m/s samples count, so the top label is 20 and the earlier 40s do not
		// set it.
		assertEquals(20, Host.speedScale(graph).getMax(), 0);

		// A slow stretch, then a fast window.
		for (int i = 0; i < 600; i++)
			graph.addValue(20, 5);
		for (int i = 0; i < 31; i++)
			graph.addValue(50, 5);
		// Only the window's 50 m/s samples count, so the lowest label is 40 and the earlier 20s do
		// not lower it.
		assertEquals(40, Host.speedScale(graph).getMin(), 0);
	}
}
