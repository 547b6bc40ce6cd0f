/*
 * Keeps one selected unit index that is shared by the parallel speed and distance label and gain
 * arrays. The user picks it in a single-choice dialog, and it is saved in a private preferences
 * file. The constructor casts the context to OnUnitChangeListener, and that listener hears each
 * change made in the dialog and each load of the saved settings.
 */
package com.pelrano.app.speedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class UnitSelection {

	Context mCtx = null;

	public static final String[] UNITLISTspeed = { "m/s", "km/h", "mph" };
	public static final String[] UNITLISTdist = { "meter", "kilometer", "miles" };

	/**
	 * Each gain multiplies a value in m/s. For example, 10 m/s × 3.6 gives 36 km/h, and 10 m/s ×
	 * 2.23693629 gives about 22.37 mph.
	 */
	public static final double[] UNITGAINspeed = { 1, 3.6, 2.23693629 };
	/**
	 * Each gain multiplies a value in meters. For example, 1500 m × .001 gives 1.5 km.
	 */
	public static final double[] UNITGAINdist = { 1, .001, 0.000621371192 };

	/**
	 * An index from 0 to 2 into all four arrays above.
	 */
	public int currentUnit = 0;

	public interface OnUnitChangeListener {
		public abstract void onUnitChange(int unit);
	}

	OnUnitChangeListener onUnitChangeListener = null;

	public UnitSelection(Context context) {
		mCtx = context;
		currentUnit = 0;
		// The cast throws ClassCastException if the context does not implement the interface.
		onUnitChangeListener = (OnUnitChangeListener) mCtx;
	}

	public void buildMenuSelection() {
		AlertDialog.Builder unitSelection = new AlertDialog.Builder(mCtx);
		unitSelection.setTitle("Select Unit");
		// Only the speed labels are listed, and the current unit is preselected.
		unitSelection.setSingleChoiceItems(UNITLISTspeed, currentUnit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						currentUnit = item;
						if (onUnitChangeListener != null)
							onUnitChangeListener.onUnitChange(currentUnit);

						dialog.dismiss();
					}
				});
		unitSelection.create();
		unitSelection.show();
	}

	public void loadUnitSettings() {
		SharedPreferences settings = mCtx.getSharedPreferences("UnitIDSetting",
				Context.MODE_PRIVATE);
		// If nothing is saved yet, this falls back to index 0, which is m/s and meters.
		currentUnit = settings.getInt("unitSetting", 0);

		if (onUnitChangeListener != null)
			onUnitChangeListener.onUnitChange(currentUnit);
	}

	public void saveUnitSettings() {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = mCtx.getSharedPreferences("UnitIDSetting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("unitSetting", currentUnit);

		// Commit the edits!
		editor.commit();
	}
}
