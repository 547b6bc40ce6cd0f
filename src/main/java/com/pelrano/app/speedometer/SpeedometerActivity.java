/*
 * Main screen that creates a GpsDevice and passes each speed reading to the digit, graph and gauge
 * views, while unit and timescale choices come back through onUnitChange and onTimeChange.
 * Settings are loaded in onStart and saved in onStop, and the GPS device is started in onResume
 * and stopped in onPause, so it runs only while the screen is in the foreground. A first-launch
 * flag in shared preferences decides whether a welcome dialog appears.
 */
package com.pelrano.app.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

public class SpeedometerActivity extends Activity implements
		GpsDevice.OnGpsDeviceUpdateListener, UnitSelection.OnUnitChangeListener,
		SpeedTimeScale.OnTimeChangeListener {

	GpsDevice gpsDevice = null;

	TextView textInfo = null;
	DigitDisp speedDigitDisp = null;
	GraphDisp speedGraphDisp = null;
	GaugeDisp speedGaugeDisp = null;
	SwipeTray swipeTray = null;

	ProgressDialog msgInitGPS = null;
	AlertDialog.Builder helpSelection = null;
	UnitSelection unitSelection = null;
	SpeedTimeScale speedTimeScale = null;

	/**
	 * Always false once loadFirstAppLaunchCounter has run, so the saved value becomes false at the
	 * next onStop.
	 */
	private boolean firstAppLaunch = false;
	/**
	 * While true, GPS progress dialogs are suppressed; the welcome dialog sets it and its button
	 * clears it.
	 */
	private boolean cancelAllMsg = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// set the view
		setContentView(R.layout.main);

		gpsDevice = new GpsDevice(this);

		textInfo = this.findViewById(R.id.textInfo);
		speedDigitDisp = this.findViewById(R.id.speedDigitDisp);
		speedGraphDisp = this.findViewById(R.id.speedGraphDisp);
		speedGaugeDisp = this.findViewById(R.id.speedGaugeDisp);
		swipeTray = this.findViewById(R.id.swipeTray);

		unitSelection = new UnitSelection(this);
		speedTimeScale = new SpeedTimeScale(this);

		// set title, status and speed name to spdText
		onStatusChange("GPS Device Searching For Fix", 53);
		speedDigitDisp.setName("Speed");

	}

	@Override
	protected void onStart() {
		super.onStart();

		// restore settings
		unitSelection.loadUnitSettings();
		// loadTimeSettings calls onTimeChange, so the graph's time window is set here before any
		// new data is drawn.
		speedTimeScale.loadTimeSettings();
		if(swipeTray != null) 
			swipeTray.loadSwipeSettings();
		speedGaugeDisp.loadOdometer();
		// Runs after the settings are restored and may open the welcome dialog.
		loadFirstAppLaunchCounter();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gpsDevice.startDevice();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gpsDevice.stopDevice();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// save settings
		unitSelection.saveUnitSettings();
		speedTimeScale.saveTimeSettings();
		if(swipeTray != null) 
			swipeTray.saveSwipeSettings();
		speedGaugeDisp.saveOdometer();
		saveFirstAppLaunchCounter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps a numeric state to feedback: 50 or more turns the status red, 100 or more also opens a
	 * progress dialog unless cancelAllMsg is set, and below 50 turns it white and closes the last
	 * dialog. For example the 53 passed from onCreate gives red text with no dialog.
	 */
	public void onStatusChange(String status, int state) {

		textInfo.setText(status);

		if (state >= 50) {
			// Turns status text red when GPS Device is Searching for Fix
			textInfo.setTextColor(Color.RED);

			// message state "GPS Device Searching For Fix"
			if (state >= 100 && cancelAllMsg == false) {
				msgInitGPS = ProgressDialog.show(this, "", status + "\nTap 'Back' to close", true);
				// Lets the Back key close the dialog, as the message text tells the user.
				msgInitGPS.setCancelable(true);
			}

		} else {
			textInfo.setTextColor(Color.WHITE);

			if(msgInitGPS != null) msgInitGPS.dismiss();
		}
	}

	/**
	 * Each reading goes to all three displays; the graph stores speed together with accuracy and
	 * uses the same threshold of 10 to draw a segment white rather than orange.
	 */
	public void onDataChange(double time, double distance, double speed, 
			double acceleration, double accuracy) {

		speedDigitDisp.setValue(speed);
		speedGraphDisp.addValue(speed, accuracy);
		speedGaugeDisp.setSpeedTarget(speed, distance, acceleration);

		// turns text red if accuracy is greater than 10
		if (accuracy > 10) {
			textInfo.setTextColor(Color.RED);
		} else {
			textInfo.setTextColor(Color.WHITE);
		}

	}

	public void onUnitChange(int unitID) {
		speedDigitDisp.setUnit(unitID);
		speedGraphDisp.setUnit(unitID);
		speedGaugeDisp.setUnit(unitID);
	}

	public void onTimeChange(int timeID) {
		speedGraphDisp.setTimeScale(timeID);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.resetOdometer:
			speedGaugeDisp.resetOdometer();
			break;
		case R.id.resetMaxMean:
			speedGaugeDisp.resetMaxMean();
			break;
		case R.id.resetGraph:
			speedGraphDisp.resetGraph();
			break;
		case R.id.settingsUnits:
			unitSelection.buildMenuSelection();
			break;
		case R.id.settingsGraph:
			speedTimeScale.buildMenuSelection();
			break;
		case R.id.help:
			helpMessage(true);
			break;
		}

		// Returns true for every item, including ids that match no case.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// use a 32-bit window format
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * With isHelp true this shows a closable Help dialog; with false it shows the first-launch
	 * Welcome dialog, which Back cannot cancel and which sets cancelAllMsg so GPS progress dialogs
	 * stay hidden until its button is tapped.
	 */
	private void helpMessage(boolean isHelp) {

		helpSelection = new AlertDialog.Builder(this);

		String buttonText;

		// Closes any GPS progress dialog so it is gone before the help dialog opens.
		if(msgInitGPS != null) msgInitGPS.dismiss();

		if (isHelp == true) {
			helpSelection.setTitle("Help");
			buttonText = "Close";
		} else {
			cancelAllMsg = true;
			helpSelection.setCancelable(false);
			helpSelection.setTitle("Welcome");
			buttonText = "Get Started!";
		}
		helpSelection
				.setMessage("Welcome to Trackline Speedometer!"
						+ "\n\nTo switch between Speed Trace Graph or Speedometer (in portrait mode), simply slide your finger across the screen and lift, either from left to right or vice-versa."
						+ "\n\nUse 'Settings' in the menu option to select the desired unit and to adjust the graph timescale."
						+ "\n\nThe blue and yellow arrows in the analog dial indicate maximum and average speed."
						+ "\n\nAccuracy of data presented in Trackline Speedometer may vary due to phone hardware and a variety of environmental factors. GPS accuracy (meters) is indicated by the status bar at the top of the screen. When acceptable GPS accuracy (<10 meters) is achieved, the speed trace will be shown in orange."
						+ "\n\nFor updates, and to leave comments about Trackline Speedometer, please visit \n"
						+ "www.trackline.example"
						+ "\n\nPlease drive safely and keep your eyes on the road at all times! :)")
						.setNeutralButton(buttonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// In either mode, tapping the button lets GPS progress dialogs appear
						// again.
						cancelAllMsg = false;
						dialog.cancel();
					}
				});

		helpSelection.create();
		helpSelection.show();
	}

	/**
	 * The stored flag defaults to true, so the welcome dialog appears on each start until an
	 * onStop has saved false; if the process ends before onStop, it shows again next time.
	 */
	private void loadFirstAppLaunchCounter() {
		SharedPreferences settings = getSharedPreferences("AppLaunchCounter", MODE_PRIVATE);
		firstAppLaunch = settings.getBoolean("appLaunchCounter", true);

		if (firstAppLaunch == true) {
			helpMessage(false);
		}

		firstAppLaunch = false;
	}

	private void saveFirstAppLaunchCounter() {
		SharedPreferences settings = getSharedPreferences("AppLaunchCounter", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writes false whenever loadFirstAppLaunchCounter has run earlier, because that method
		// clears the field.
		editor.putBoolean("appLaunchCounter", firstAppLaunch);

		editor.commit();
	}

}
