/*
 * At process start, shows a long toast that points to the Help menu, but only after the activity
 * has stored false under the same preference key. That happens once an earlier run has reached
 * onStop; on a first launch the default true suppresses the toast.
 */
package com.pelrano.app.speedometer;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

public class SpeedometerApplication extends Application {
	
	private boolean firstAppLaunch = false;
	
	public SpeedometerApplication() {
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        loadFirstAppLaunchCounter();
    }
 
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
	private void loadFirstAppLaunchCounter() {
		SharedPreferences settings = getSharedPreferences(
				"AppLaunchCounter", MODE_PRIVATE);
		firstAppLaunch = settings.getBoolean(
				"appLaunchCounter", true);

		if (firstAppLaunch == false) {
			Toast.makeText(this, 
            		"Welcome to Trackline Speedometer!\n\nPlease tap on the Help menu for more information",
					Toast.LENGTH_LONG).show();
		}
	}
}
