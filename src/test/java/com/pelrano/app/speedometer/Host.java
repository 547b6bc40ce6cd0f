/*
 * Test helpers that act as the device's host and as the user. They feed GPS fixes and menu picks
 * into SpeedometerActivity through Robolectric shadows, and they record what a custom view draws.
 * Each action ends with idle() on the main looper, so callers can assert right away. Drawing
 * replaces the canvas text and line calls, so tests can read the labels that GaugeDisp and
 * GraphDisp draw and count the graph's trace segments.
 */
package com.pelrano.app.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import org.robolectric.shadows.ShadowLocationManager;

/** Test helper: drives the activity as the host and a user would, and records what a view draws. */
final class Host {

	static ShadowLocationManager gps(Activity activity) {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host delivers a GPS fix `meters` north of (0, 0) at `seconds`; NaN leaves speed or accuracy out. */
	static void fix(Activity activity, double meters, double seconds, float speed, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Latitude in degrees is meters divided by meters per degree of latitude, so 10 m north
		// gives about 0.00009°.
		location.setLatitude(meters / 110574.0);
		// Fractional seconds are kept as milliseconds, for example 6.5 s becomes 6500; anything
		// below a millisecond is truncated.
		location.setTime((long) (seconds * 1000));
		// Leaving speed or accuracy unset keeps hasSpeed() or hasAccuracy() false, so the app must
		// fall back on other data.
		if (!Float.isNaN(speed))
			location.setSpeed(speed);
		if (!Float.isNaN(accuracy))
			location.setAccuracy(accuracy);
		gps(activity).simulateLocation(location);
		// The fix is delivered through the main looper, so idle makes sure the app has handled it
		// before the caller asserts.
		idle();
	}

	/** Four accurate fixes at `speed` m/s, 10 m apart: the fourth reaches the displays. */
	static void drive(Activity activity, float speed) {
		// The fixes are at 0, 10, 20 and 30 m and at 0 to 3 s, all with 5 m accuracy.
		for (int i = 0; i < 4; i++)
			fix(activity, 10 * i, i, speed, 5);
	}

	/** Picks an item of the options menu, as inflated from R.menu.menu. */
	static void choose(Activity activity, int itemId) {
		// The PopupMenu exists only to supply an empty Menu; the activity's own
		// onCreateOptionsMenu fills it, so the item ids match the real menu.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.textInfo)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The gauge's odometer reading and its unit, which it draws last. */
	static List<String> odometer(View gauge) {
		List<String> texts = new Drawing(gauge).texts;
		// This assumes the gauge drew at least two texts; fewer would make subList throw.
		return texts.subList(texts.size() - 2, texts.size());
	}

	/** The graph's speed labels as drawn; the time labels, which hold colons, left out. */
	static DoubleSummaryStatistics speedScale(View graph) {
		// Any label without a colon is parsed as a number, so a non-numeric label would make
		// parseDouble throw.
		return new Drawing(graph).texts.stream().filter(t -> !t.contains(":"))
				.mapToDouble(Double::parseDouble).summaryStatistics();
	}

	/** A view drawn to a bitmap: the texts it drew and the number of trace lines (GraphDisp's orange). */
	static final class Drawing extends Canvas {
		final List<String> texts = new ArrayList<>();
		int traceLines;

		Drawing(View view) {
			// The bitmap and the layout both use 480×320, so the view draws at a known size
			// whatever its on-screen state.
			super(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
			// The graph page is laid out only while it is shown.
			view.layout(0, 0, 480, 320);
			view.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// The text is only recorded and nothing is drawn.
			texts.add(text);
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// Only lines in this exact color are counted; axes and grid lines in other colors are
			// ignored.
			if (paint.getColor() == Color.rgb(245, 61, 0))
				traceLines++;
		}
	}
}
