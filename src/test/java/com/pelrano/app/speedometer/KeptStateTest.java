/*
 * Checks which values survive a full teardown followed by a new activity, and which survive a
 * recreation through saved instance state. The tests read the gauge's and the graph's state
 * through their onSaveInstanceState bundles, using the keys that those views write.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the app keeps across a new start and a recreation. */
@RunWith(RobolectricTestRunner.class)
public class KeptStateTest {

	@Test
	public void odometerIsKeptAcrossStarts() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		Host.drive(controller.get(), 10);
		// A full teardown, so the second activity can see the odometer only through storage that
		// outlives the instance.
		controller.pause().stop().destroy();

		SpeedometerActivity activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		// Only the fourth fix's 10 m leg counts toward the odometer, because the first three fixes
		// only prime the device.
		assertEquals(Arrays.asList("10", "meter"), Host.odometer(activity.findViewById(R.id.speedGaugeDisp)));
	}

	@Test
	public void peakMeanAndTraceSurviveRecreation() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		SpeedometerActivity activity = controller.get();
		Host.drive(activity, 10);
		// The gauge is drawn once before its state is read, as MenuTest also does before it checks
		// the peak.
		new Host.Drawing(activity.findViewById(R.id.speedGaugeDisp));
		Bundle gauge = (Bundle) ((GaugeDisp) activity.findViewById(R.id.speedGaugeDisp)).onSaveInstanceState();
		double[] trace = ((Bundle) ((GraphDisp) activity.findViewById(R.id.speedGraphDisp)).onSaveInstanceState())
				.getDoubleArray("GraphValues");
		// A non-zero peak keeps the equality checks below from passing trivially as 0 == 0.
		assertNotEquals(0, gauge.getFloat("absMax"), 0);

		// recreate() saves and restores instance state, which is the path under test, unlike the
		// teardown in the first test.
		activity = controller.recreate().get();
		Bundle gaugeAfter = (Bundle) ((GaugeDisp) activity.findViewById(R.id.speedGaugeDisp)).onSaveInstanceState();
		for (String key : new String[] { "absMax", "totTime", "curDist" })
			assertEquals(key, gauge.getFloat(key), gaugeAfter.getFloat(key), 0);
		assertArrayEquals(trace, ((Bundle) ((GraphDisp) activity.findViewById(R.id.speedGraphDisp)).onSaveInstanceState())
				.getDoubleArray("GraphValues"), 0);
	}
}
