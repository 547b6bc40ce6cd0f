/*
 * Keeps the graph timescale choice as an index into the parallel arrays LISTtime (labels) and
 * GAINtime (seconds), lets the user change it in a single-choice dialog, and stores it in shared
 * preferences. Each change is pushed to the listener, which is the constructing context itself,
 * whether it was picked in the dialog or loaded from storage.
 */
package com.pelrano.app.speedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class SpeedTimeScale {
	// Time on the horizontal scale
	public static final String LISTtime[] = { "30 seconds", "1 minute",
		"2 minutes", "5 minutes", "10 minutes" };
	/**
	 * Seconds shown across the graph, in the same order as LISTtime; GraphDisp.setTimeScale uses
	 * the entry as maxX, so index 2 gives a 120-second window.
	 */
	public static final double GAINtime[] = { 30, 60, 120, 300, 600 };
	Context mCtx = null;
	public int currentTime = 0;
	OnTimeChangeListener onTimeChangeListener = null;

	public SpeedTimeScale(Context ctx) {
		super();

		this.mCtx = ctx;
		this.currentTime = 0;
		// The context must implement OnTimeChangeListener, or this cast throws ClassCastException.
		this.onTimeChangeListener = (OnTimeChangeListener) mCtx;
	}
	
	public void buildMenuSelection() {
		AlertDialog.Builder menuSelection = new AlertDialog.Builder(mCtx);
		menuSelection.setTitle("Select Timescale");
		menuSelection.setSingleChoiceItems(LISTtime, currentTime,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					currentTime = item;
					if (onTimeChangeListener != null){
						onTimeChangeListener.onTimeChange(currentTime);
					}
					dialog.dismiss();
				}
			});
		menuSelection.create();
		menuSelection.show();
	}
	
	public void loadTimeSettings() {
		SharedPreferences settings = mCtx.getSharedPreferences(
				"TimeIDSetting", Context.MODE_PRIVATE);
		// Defaults to index 0, thirty seconds, when nothing has been saved yet.
		currentTime = settings.getInt("timeSetting", 0);
		
		
		if (onTimeChangeListener != null){
			onTimeChangeListener.onTimeChange(currentTime); 
		}
	}

	public void saveTimeSettings() {
		// save last selected time
		SharedPreferences settings = mCtx.getSharedPreferences(
				"TimeIDSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("timeSetting", currentTime);

		editor.commit();
	}
	
	public interface OnTimeChangeListener  {		
		public abstract void onTimeChange(int timeID);
	}
}
