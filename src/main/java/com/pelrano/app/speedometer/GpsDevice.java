/*
 * Turns GPS fixes into distance, speed and acceleration and passes them, together with status
 * messages and integer state codes, to a listener. startDevice registers for location updates and
 * GPS status events and takes the Context itself as the listener; stopDevice unregisters and drops
 * it. Each accepted fix goes through dataCrunch, which compares it with the previous accepted fix.
 * Data is reported only once more than three fixes have arrived, and a fix that carries an
 * accuracy must be better than 100 m.
 */
package com.pelrano.app.speedometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

public class GpsDevice implements LocationListener, GpsStatus.Listener {
	LocationManager lm;
	OnGpsDeviceUpdateListener onGpsDeviceUpdateListener = null;
	Location locationNow;
	Location locationPrev;
	/**
	 * These four hold results from the latest pair of accepted fixes and are reported as they are.
	 */
	double distance = 0;
	double time = 0;
	double speed = 0;
	double acceleration = 0;
	Context mCtx;
	/**
	 * Only whether this exceeds 3 matters, so it is capped at 10 to stay bounded.
	 */
	int noOfFixes = 0;
	
    public GpsDevice(Context context) {
        mCtx = context;
    }
    
	/**
	 * Uses metres between this fix and the last accepted one, seconds between their timestamps,
	 * and acceleration as the speed change over that interval. The first fix only becomes
	 * locationPrev.
	 */
	private void dataCrunch(Location location) {
		locationNow = location;
		
		if (locationPrev != null) {
			distance = locationNow.distanceTo(locationPrev);
			// Milliseconds to seconds, fractions kept: 1500 ms becomes 1.5.
			time = (locationNow.getTime() - locationPrev.getTime())/1000.0;
			
			double prevSpeed = speed;
			
			// Prefers the speed reported with the fix and falls back to filtered distance/time.
			// With RC 3 s and 1 s between fixes, alpha is 0.25, so a previous speed of 10 and a
			// raw value of 14 give 11.
			if(location.hasSpeed())
				speed = location.getSpeed();
			else
				speed = lowPassFilter((distance/time), time, 3, speed);

			acceleration = (speed-prevSpeed)/time;
		}
		// Updated after every accepted fix, so rejected fixes never become the reference point.
		locationPrev = locationNow;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Data is only reported after more than 3 fixes
		noOfFixes++;
		// The count also includes fixes that are later rejected for accuracy.
		noOfFixes = Math.min(noOfFixes, 10);
		
		if(location != null) {
			if(onGpsDeviceUpdateListener != null)
				onGpsDeviceUpdateListener.onStatusChange("GPS Available", 2);

			// Fixes without an accuracy value are used unfiltered and reported with accuracy 0.
			if(!location.hasAccuracy()) {
				dataCrunch(location);
				
				if(onGpsDeviceUpdateListener != null && noOfFixes > 3)
					onGpsDeviceUpdateListener.onDataChange(System.currentTimeMillis(), 
															distance, 
															speed, 
															acceleration,
															0);
			}
			else {
				// When the error is better than 100 meter, then...
				if(location.getAccuracy() < 100) {
					dataCrunch(location);

					if(onGpsDeviceUpdateListener != null)
						onGpsDeviceUpdateListener.onStatusChange("GPS Accuracy = " + String.format("%.2f", location.getAccuracy()), 5);

					if(onGpsDeviceUpdateListener != null && noOfFixes > 3)
						onGpsDeviceUpdateListener.onDataChange(System.currentTimeMillis(), 
																distance, 
																speed, 
																acceleration,
																location.getAccuracy());
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(onGpsDeviceUpdateListener != null)
			onGpsDeviceUpdateListener.onStatusChange("GPS Device Disabled", 50);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if(onGpsDeviceUpdateListener != null)
			onGpsDeviceUpdateListener.onStatusChange("GPS Device Enabled", 1);
	}

	/**
	 * Status values other than the three handled here produce no message.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(onGpsDeviceUpdateListener != null)
			switch(status) {
				case LocationProvider.AVAILABLE:
					if(onGpsDeviceUpdateListener != null)
						onGpsDeviceUpdateListener.onStatusChange("GPS Device Available", 3);
					break;
				case LocationProvider.OUT_OF_SERVICE:
					if(onGpsDeviceUpdateListener != null)
						onGpsDeviceUpdateListener.onStatusChange("GPS Device Out of Service", 101);
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					if(onGpsDeviceUpdateListener != null)
						onGpsDeviceUpdateListener.onStatusChange("GPS Device Temporarily Unavailable", 102);
					break;
			}
		
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch(event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				if(onGpsDeviceUpdateListener != null)
					onGpsDeviceUpdateListener.onStatusChange("First GPS Fix Obtained", 4);
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				if(onGpsDeviceUpdateListener != null)
					onGpsDeviceUpdateListener.onStatusChange("GPS Device Searching For Fix", 103);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				if(onGpsDeviceUpdateListener != null)
					onGpsDeviceUpdateListener.onStatusChange("GPS Device Has Stopped", 51);
				break;
		}
		
	}

	/**
	 * Asks for every GPS update with no minimum time or distance. Must run before stopDevice,
	 * which uses lm.
	 */
	public void startDevice () {
		lm = (LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		lm.addGpsStatusListener(this);
		// The cast throws ClassCastException unless the Context implements
		// OnGpsDeviceUpdateListener.
		onGpsDeviceUpdateListener = (OnGpsDeviceUpdateListener) mCtx;
		
		// When GPS is off, reports state 52 and offers to open the system location settings; "No"
		// only closes the dialog.
		if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			if(onGpsDeviceUpdateListener != null)
				onGpsDeviceUpdateListener.onStatusChange("GPS Device Disabled", 52);

			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle( "Location Manager" );
			builder.setMessage( "Would you like to enable GPS?" );
			builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick( DialogInterface dialog, int which ) {
			        // Show location settings when the user acknowledges the alert dialog
			        Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					mCtx.startActivity(intent);
			    }
			});
	
			builder.setNegativeButton( "No", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick( DialogInterface dialog, int which ) {}
			});
	
			Dialog alertDialog = builder.create();
			alertDialog.show();
		}
	}	
	
	public void stopDevice () {
		lm.removeGpsStatusListener(this);
		lm.removeUpdates(this);
		onGpsDeviceUpdateListener = null;
	}

	/**
	 * onDataChange gets a wall-clock time in ms, distance in metres, speed, acceleration and
	 * accuracy, which is 0 when the fix has none; onStatusChange gets a message and a state code.
	 */
	public interface OnGpsDeviceUpdateListener {
		public abstract void onDataChange(final double timeStamp, final double distance, final double speed, final double acceleration, final double accuracy);
		public abstract void onStatusChange(final String message, final int state);
	}

	/**
	 * 
	 * @param input - input value;
	 * @param dt - time interval
	 * @param RC - time constant RC = 1/(2*pi*fc)
	 * @param prevOutput - value of the previous filter output
	 * @return - the new filter output
	 */
	private double lowPassFilter(double input, double dt, double RC, double prevOutput) {
	    // alpha grows with dt, so a long gap between fixes gives the new input more weight, e.g.
	    // dt 3 with RC 3 gives 0.5.
	    double alpha = dt / (RC + dt);
	    return prevOutput + (alpha * (input - prevOutput));
	}
}
