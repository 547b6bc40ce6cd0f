/*
 * Sends synthetic touch gestures to SwipeTray and checks which page it shows: a horizontal fling
 * flips between the gauge and the graph page, and a mostly vertical one does not. The last fling
 * leaves the graph shown before a full teardown, to check that the page is restored on a new
 * activity.
 */
package com.pelrano.app.speedometer;

import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The swipe tray flips between the gauge and the graph page on a horizontal fling. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

	/** A finger's fling across the tray: down, two moves and up, 30 ms in all. */
	private static void fling(View tray, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The fraction f is 0, 0.5, 1 and 1, so a fling from x = 300 to 100 sends down at 300,
			// moves at 200 and 100, and up at 100.
			float f = Math.min(i, 2) / 2f;
			// The event times step by 10 ms from the down time, so the gesture lasts 30 ms.
			MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i],
					fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0);
			tray.dispatchTouchEvent(event);
			event.recycle();
		}
		Host.idle();
	}

	@Test
	public void flingsFlipPagesAndThePageIsKept() {
		ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
		SpeedometerActivity activity = controller.get();
		SwipeTray tray = activity.findViewById(R.id.swipeTray);
		View gaugePage = activity.findViewById(R.id.speedGaugeDisp);
		// The graph page is the parent that holds GraphDisp, not GraphDisp itself.
		View graphPage = (View) activity.findViewById(R.id.speedGraphDisp).getParent();

		// A leftward fling, 200 px across and 20 px down, shows the graph page.
		fling(tray, 300, 100, 100, 120);
		assertSame(graphPage, tray.getCurrentView());
		fling(tray, 100, 100, 300, 80);
		assertSame(gaugePage, tray.getCurrentView());
		// Mostly vertical: no flip.
		fling(tray, 300, 0, 100, 300);
		assertSame(gaugePage, tray.getCurrentView());

		// This leaves the graph page shown so that the next activity can be checked for restoring
		// it.
		fling(tray, 300, 100, 100, 100);
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
		tray = activity.findViewById(R.id.swipeTray);
		assertSame(activity.findViewById(R.id.speedGraphDisp).getParent(), tray.getCurrentView());
	}
}
