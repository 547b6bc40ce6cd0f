/*
 * Stand-in for the host, not part of the app: a Robolectric shadow of LocationManager that keeps
 * the GpsStatus API working. Robolectric at SDK 35 throws on addGpsStatusListener whatever the
 * app's target, while a phone running this app's target (30) registers the listener and reports
 * GPS status events to it. This shadow does that: each GpsStatus.Listener is wrapped in a
 * GnssStatus.Callback, so the host's started, first fix and stopped events
 * (ShadowLocationManager.simulateGnssStatus...) reach it as GPS_EVENT_STARTED, GPS_EVENT_FIRST_FIX
 * and GPS_EVENT_STOPPED on the looper of the thread that added it.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<>();

	@Implementation
	protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		if (callbacks.containsKey(listener))
			return true;
		GnssStatus.Callback callback = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onStopped() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}
		};
		callbacks.put(listener, callback);
		Handler handler = new Handler(Looper.myLooper());
		return registerGnssStatusCallback(handler::post, callback);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback callback = callbacks.remove(listener);
		if (callback != null)
			unregisterGnssStatusCallback(callback);
	}
}
