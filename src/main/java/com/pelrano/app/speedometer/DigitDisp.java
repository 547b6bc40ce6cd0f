/*
 * Shows one labelled numeric reading. After inflation it fills its child views from a layout, and
 * setValue keeps the raw value and shows it scaled by the current unit's gain to one decimal.
 * setUnit swaps the gain and label and redraws the stored value, so changing units keeps the
 * reading.
 */
package com.pelrano.app.speedometer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DigitDisp extends RelativeLayout {
	private TextView name;
	private TextView units;
	private EditText value;
	private int unitID = 0;
	private double numValue;
	
	public DigitDisp(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.digital_disp, this);
		
		name = findViewById(R.id.name);
		units = findViewById(R.id.units);
		value = findViewById(R.id.value);

		// Must follow the findViewById calls, because setUnit writes to both the value and units
		// views; unitID is still 0 here unless it was assigned earlier.
		setUnit(unitID);
		this.setKeepScreenOn(true);
	}
	
	public void setName(String val) {
		name.setText(val);
	}
	
	public void setValue(double val) {
		// numValue stays in base units and the gain is applied only to the text, so a later
		// setUnit can redisplay it.
		numValue = val;
		value.setText(String.format("%.1f", numValue
				* UnitSelection.UNITGAINspeed[unitID]));
	}
	
	public void setUnit(int unit) {
		this.unitID = unit;
		setValue(numValue);
		units.setText(UnitSelection.UNITLISTspeed[unitID]);
	}
}
