/*
 * Draws an animated circular speedometer on a 270-degree arc and keeps trip statistics.
 * setSpeedTarget feeds each speed and distance sample. onDraw rebuilds the paints, lays out the
 * dial in the view, and eases the red pointer toward the target. It marks the peak speed with a
 * cyan arrow and the mean distance per sample with a yellow arrow, then schedules itself again
 * every 100 ms. drawNumbers picks a notch count from how many label-sized boxes fit in the dial,
 * and calcMax rounds the scale so labels land on round values in the chosen unit. The odometer
 * persists through SharedPreferences, and the trip statistics persist through instance-state
 * saving.
 */
package com.pelrano.app.speedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class GaugeDisp extends View {
	Context mCtx = null;
	private float canvasWidth;
	private float canvasHeight;
	private float borderLeft;
	private float borderRight;
	private float borderTop;
	private float borderBottom;
	private float gaugeCenterX;
	private float gaugeCenterY;
	private float gaugeRadius;
	private float max = 10;
	private float min = 0;
	/**
	 * Pointer value as drawn, in base speed units; it trails pointerPosTarget through the filter
	 * in onDraw.
	 */
	private float pointerPosCurrent;
	private float pointerPosTarget = 0;
	private float Kp = 0.1f;  // for lowpass filtering of pointer position
	private int unitID;
	/**
	 * Default text size of a freshly built paint, read on each frame so drawNumbers can scale from
	 * it and then restore it.
	 */
	private float oriTextSize = 0f;
	/**
	 * Notch count from the previous frame; calcMax compares against it to choose between growing
	 * from absMax and restarting at 10.
	 */
	private int currentNoOfNotches;
	/**
	 * Counts samples since the last reset, one per setSpeedTarget call; it is the divisor for the
	 * mean arrow.
	 */
	private float totTime = 0.0f;
	/**
	 * Highest filtered pointer value since the last reset, in base units.
	 */
	private float absMax = 0f;
	private float curDist = 0.0f;
	/**
	 * Total distance across sessions, kept as a double here but stored as a float in preferences.
	 */
	private double odometer = 0;
	/**
	 * Latest acceleration sample, used only to tint the glass.
	 */
	private double acc = 0;
	
	private Paint paintT;
	private Paint paintL;
	private Paint paintM;
	private Paint paintB;
	private Paint paintO;
	private Paint paintA1;
	private Paint paintA2;
	
	public GaugeDisp(Context context) {
        super(context);
        mCtx = context;
    }
	
    public GaugeDisp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// The paints are rebuilt on every frame, which also undoes any text size or stroke width
    	// left over from the previous frame.
    	initColour();  // initialize colour paints
    	
    	oriTextSize = paintT.getTextSize();

    	borderLeft = 10;
    	borderRight = 10;
    	borderTop = 10;
    	borderBottom = 10;
    	
    	// The radius fits the view minus 10-pixel margins on each side, while the centre uses the
    	// full size, so the margins stay symmetric.
    	canvasWidth = this.getWidth()-borderLeft-borderRight;
    	canvasHeight = this.getHeight()-borderTop-borderBottom;
    	gaugeRadius = calcGaugeRadius(canvasWidth, canvasHeight);
    	gaugeCenterX = this.getWidth()/2;
    	gaugeCenterY = this.getHeight()/2;

    	drawGlass(canvas);
    	drawBorder(canvas);
    	drawNumbers(canvas);
    	
    	// Implement simple filter to smoothen movements
    	if(pointerPosTarget < 1)
    		pointerPosTarget = -1;
		// While the target is below 1 it is pushed to -1, so the 10 %-per-frame step keeps
		// shrinking the pointer past zero and the clamp stops it at 0 instead of letting it creep
		// there. Example: current 0.5 gives 0.5+0.1*(-1.5)=0.35.
		pointerPosCurrent += Kp*(pointerPosTarget - pointerPosCurrent);
		pointerPosCurrent = Math.max(pointerPosCurrent, 0);
    	// Puts the target back to 0 so the temporary -1 is never seen outside this filter step.
    	if(pointerPosTarget < 1)
    		pointerPosTarget = 0;

		// A NaN speed passes the checks above and Math.max keeps NaN, so the position is reset
		// here to let the pointer and absMax recover.
		if(Float.isNaN(pointerPosCurrent))
			pointerPosCurrent = 0f;
    	
    	drawPointer(pointerPosCurrent, canvas);
    	
    	// The peak follows the smoothed pointer, not the raw samples, so short spikes are
    	// softened.
    	if(pointerPosCurrent > absMax)
    		absMax = pointerPosCurrent;

    	drawArrow(absMax, canvas, paintA2);
    	
    	// The mean arrow appears only after more than five samples and is capped at the peak so it
    	// never points past the cyan arrow.
    	if(totTime > 5.0f) {
    		if(curDist/totTime > absMax)
    			drawArrow(absMax, canvas, paintA1);
    		else
    			drawArrow(curDist/totTime, canvas, paintA1);
    	}
    	else {
    		drawArrow(0.0f, canvas, paintA1);
    	}
    	
    	postInvalidateDelayed(100);  // run animation loop at approx 10 x second
    }

    /**
     * Each call counts as one unit of totTime, so curDist/totTime is distance per sample. The
     * odometer returns to 0 once it passes 10000000.
     */
    public void setSpeedTarget(double speed, double distance, double acceleration) {
		pointerPosTarget = (float)speed;
		totTime += 1;
		curDist += distance;
		odometer += distance;
		if(odometer > 10000000)
			resetOdometer();
		acc = acceleration;
		invalidate();
    }

    private void drawGlass(Canvas canvas) {
    	// Braking tints the glass red and speeding up tints it green. The scale gives 255 at 0.2
    	// g. Example: acc -0.981 gives redness 127 and a colour of (255,128,128). Acc +0.981 gives
    	// redness -127, which becomes greeness 127 and redness 0, for (128,255,128).
    	int redness = (int)(-acc/(9.81*0.2)*255);
    	redness = Math.min(255, redness);
    	int greeness = Math.min(255, Math.abs(Math.min(0, redness)));
    	redness = Math.max(0, redness);
    	
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, gaugeRadius, paintB);
    	
    	// Do a radial gradient first for that glass reflection like finish
    	RadialGradient sgradient = new RadialGradient(gaugeCenterX, gaugeCenterY, gaugeRadius, Color.argb(100, 255-greeness, 255-redness, 255-redness-greeness), Color.argb(0, 255-greeness, 255-redness, 255-redness-greeness), Shader.TileMode.CLAMP); 
    	Paint p = new Paint(); 
    	p.setShader(sgradient);
    	p.setColor(Color.BLACK);
    	// LIGHTEN keeps the brighter of the tinted gradient and the black disc, giving a glow that
    	// fades toward the rim.
    	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, gaugeRadius, p);

    	// Do linear gradient so that the speedometer fades into the background
    	LinearGradient lgradient = new LinearGradient(gaugeCenterX, 0f, gaugeCenterX, gaugeCenterY*2f, 0x11ffffff, Color.WHITE, Shader.TileMode.CLAMP); 
    	Paint p1 = new Paint(); 
    	p1.setShader(lgradient);
    	p1.setColor(Color.BLACK);
    	// DST_IN keeps what is already drawn only to the gradient's alpha, from 0x11 at the top of
    	// the view to opaque at the bottom, so the dial fades upward.
    	p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, gaugeRadius, p1);
    }
    
    private void drawBorder(Canvas canvas) {
    	paintL.setStrokeWidth(10f);
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, gaugeRadius, paintL);

    	paintL.setStrokeWidth(2f);
    	// A thin second ring sits 10 px inside the thick outer one.
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, gaugeRadius-10, paintL);
    }
    
    /**
     * Estimates how many "000"-sized text boxes fit in the dial and takes 2 % of that. Example:
     * radius 300 gives an area of about 282743. With a 60x20 box that is 235.6*0.02, which rounds
     * to 5, falls into the below-8 branch and becomes 6 notches with 1.5x text.
     */
    private void drawNumbers(Canvas canvas) {
    	String sizeText = "000";
    	Rect bounds = new Rect();
    	
    	int noOfNotches;
    	// Get text size
    	paintT.setTextSize(oriTextSize);
    	paintT.getTextBounds(sizeText, 0, sizeText.length(), bounds);
    	float txtArea = (float)bounds.width()*(float)bounds.height();
    	float gaugeArea = calcGaugeArea(gaugeRadius);
    	double notchDensity = 0.02;
        noOfNotches = (int) Math.round(gaugeArea/txtArea*notchDensity);
    	
    	int offset;
    	// Counts are snapped to 6, 8, 10 or 12. Larger counts get bigger text, placed further in
    	// from the rim by offset.
    	if (noOfNotches > 12) {
        	noOfNotches = 12;
    		paintT.setTextSize(oriTextSize*3f);
    		offset = 50;
    	}
    	else if (noOfNotches < 8) {
    		noOfNotches = 6;
    		paintT.setTextSize(oriTextSize*3f/2f);
    		offset = 35;
    	}
    	else if (noOfNotches < 10) {
    		noOfNotches = 8;
    		paintT.setTextSize(oriTextSize*2f);
    		offset = 40;
    	}
    	else {
        	noOfNotches = 10;
    		paintT.setTextSize(oriTextSize*5f/2f);
    		offset = 45;
    	}

    	// Calculate max and min from notch size
    	calcMax(noOfNotches);
    	calcMin(noOfNotches);
    	
    	currentNoOfNotches = noOfNotches;
    	
    	paintL.setStrokeWidth(2f);
        for (int i=0; i<=noOfNotches; i++){
       		// Major ticks are spaced 270/noOfNotches degrees apart in integer arithmetic, for
       		// example 45 degrees for 6 notches. Each label is its share of the range converted by
       		// the unit gain.
       		canvas.drawLine(cartesianX(gaugeRadius, i*270/noOfNotches), cartesianY(gaugeRadius, i*270/noOfNotches), cartesianX(gaugeRadius-20, i*270/noOfNotches), cartesianY(gaugeRadius-25, i*270/noOfNotches), paintL);
       		canvas.drawText(String.format("%.0f",  i*(max-min)/noOfNotches*UnitSelection.UNITGAINspeed[unitID]), cartesianTextX(gaugeRadius-offset, i*270/noOfNotches), cartesianTextY(gaugeRadius-offset, i*270/noOfNotches)+bounds.height()/2, paintT);
        }
        paintL.setStrokeWidth(1f);
        // Draws five minor ticks per major tick. The angle is truncated twice, so with 8 notches
        // i=1 gives 270/8=33, then 33/5=6 degrees, while i=5 gives 33 and lands on the first major
        // tick.
        for (int i=0; i<=noOfNotches*5; i++)
       		canvas.drawLine(cartesianX(gaugeRadius, i*270/noOfNotches/5), cartesianY(gaugeRadius, i*270/noOfNotches/5), cartesianX(gaugeRadius-15, i*270/noOfNotches/5), cartesianY(gaugeRadius-20, i*270/noOfNotches/5), paintL);

        if(noOfNotches<8)
    		paintT.setTextSize(18f);
    	else
    		paintT.setTextSize(24f);
       	canvas.drawText(UnitSelection.UNITLISTspeed[unitID], gaugeCenterX, gaugeCenterY-gaugeRadius/3f, paintT);

    	String odometerText;
    	// Above 10000 display units the reading is shown in thousands with an E3 suffix, e.g.
    	// 12345 becomes "12.3E3". Below that, unit 0 shows whole numbers and other units show one
    	// decimal.
    	if(odometer*UnitSelection.UNITGAINdist[unitID] > 10000) {
    		odometerText = String.format("%.1f",  odometer/1000*UnitSelection.UNITGAINdist[unitID]);
    		odometerText += "E3";
    	}
    	else if (unitID == 0) {
    		odometerText = String.format("%.0f",  odometer*UnitSelection.UNITGAINdist[unitID]);
    	}
    	else {
    		odometerText = String.format("%.1f",  odometer*UnitSelection.UNITGAINdist[unitID]);
    	}
		
		canvas.drawText(odometerText, gaugeCenterX, gaugeCenterY+gaugeRadius/2f, paintT);
    	// Restores the default size for the small distance-unit label drawn just below the
    	// odometer.
    	paintT.setTextSize(oriTextSize);
		canvas.drawText(UnitSelection.UNITLISTdist[unitID], gaugeCenterX, gaugeCenterY+gaugeRadius/2f+bounds.height()+5f, paintT);
    }
    
    /**
     * Sets max to the first multiple of step*noOfNotches, in display units, that exceeds the
     * reference speed, and never lowers it. Example with gain 1, 6 notches and absMax 35: step 5
     * gives 30 and then 60, so max becomes 60. The loop stops after 50 steps.
     */
    private void calcMax(int noOfNotches) {
    	float referenceSpeed;
    	float newMax = 0;
    	int notchValue = 0;
    	int step = 0;

    	if(currentNoOfNotches == noOfNotches)
    		referenceSpeed = absMax*(float)UnitSelection.UNITGAINspeed[unitID];
    	else {
    		// A changed notch count restarts the scale at 10 base units, so the first frame, with
    		// a count of 0, always starts here.
    		max = 10f;
    		referenceSpeed = max*(float)UnitSelection.UNITGAINspeed[unitID];
    	}
		if(referenceSpeed > 30f)
			step = 5;
		else
			step = 2;

    	for(int i=0; i < 50; i++) {
    		notchValue += step;
    		newMax = notchValue*noOfNotches;
    		if (newMax > referenceSpeed) {
    			break;
    		}
    	}

    	max = Math.max(newMax/(float)UnitSelection.UNITGAINspeed[unitID], max);
    }
    
    private void calcMin(int noOfNotches) {
    	min = 0;
    }
    
    /**
     * Maps the value to its share of max-min over 270 degrees and draws a line from the centre to
     * 55 px inside the rim, plus a hub. Values above max turn past the end of the scale.
     */
    private void drawPointer(float pointer, Canvas canvas) {
    	canvas.drawLine(gaugeCenterX, gaugeCenterY, cartesianX(gaugeRadius-55, pointer/(max-min)*270), cartesianY(gaugeRadius-55, pointer/(max-min)*270), paintO);
    	canvas.drawCircle(gaugeCenterX, gaugeCenterY, 10, paintO);
    }

    /**
     * Draws a thin triangle pointing at the value's angle, with its tip near the rim and its base
     * 24 px inward, 2 degrees either side.
     */
    private void drawArrow(float arrow, Canvas canvas, Paint pt) {
    	Path path = new Path();

    	// Make triangular arrow
    	float arrowAngle = 2.0f;  // in degrees
    	float arrowLength = 24.0f;
    	path.setFillType(Path.FillType.EVEN_ODD);

    	path.moveTo(cartesianX(gaugeRadius-5, arrow/(max-min)*270), cartesianY(gaugeRadius, arrow/(max-min)*270));
    	path.lineTo(cartesianX(gaugeRadius-arrowLength, arrow/(max-min)*270-arrowAngle), cartesianY(gaugeRadius-arrowLength, arrow/(max-min)*270-arrowAngle));
    	path.lineTo(cartesianX(gaugeRadius-arrowLength, arrow/(max-min)*270+arrowAngle), cartesianY(gaugeRadius-arrowLength, arrow/(max-min)*270+arrowAngle));
    	path.lineTo(cartesianX(gaugeRadius-5, arrow/(max-min)*270), cartesianY(gaugeRadius, arrow/(max-min)*270));
    	path.close();

    	// And draw the path
   	    canvas.drawPath(path, pt);
    }

    private float calcGaugeRadius(float width, float height) {
    	if (width > height)
    		width = height;
    	
    	return width/2;
    }
    
    private float calcGaugeArea(float radius) {
    	return (float)(Math.PI*radius*radius);
    }
    
    /**
     * Maps scale degrees to screen coordinates. Using -theta-135 puts 0 at the lower left and
     * sweeps clockwise over the top, and Y is subtracted because screen y grows downward. Example:
     * theta 0 lands at cos=sin=-0.707, left of and below the centre; theta 135 lands straight up;
     * theta 270 lands at the lower right.
     */
    private float cartesianX(float r, float theta) {
    	return (float) (gaugeCenterX + r*Math.cos(Math.toRadians(-theta-90-45)));
    }
    
    private float cartesianY(float r, float theta) {
    	return (float) (gaugeCenterY - r*Math.sin(Math.toRadians(-theta-90-45)));    	
    }
    
    /**
     * Same mapping with small pixel nudges so centred text sits on its tick.
     */
    private float cartesianTextX(float r, float theta) {
    	return (float) (gaugeCenterX - 2 + r*Math.cos(Math.toRadians(-theta-90-45)));
    }
    
    private float cartesianTextY(float r, float theta) {
    	return (float) (gaugeCenterY + 5 - r*Math.sin(Math.toRadians(-theta-90-45)));    	
    }
    
	/**
	 * Called at the start of every onDraw, so all seven paints start each frame with these
	 * settings.
	 */
	private void initColour() {
		paintT = new Paint();
		paintT.setColor(Color.WHITE);
		paintT.setStyle(Paint.Style.FILL_AND_STROKE);
		paintT.setTextAlign(Paint.Align.CENTER);
		paintT.setAntiAlias(true);
		
		paintL = new Paint();
		paintL.setColor(Color.WHITE);
		paintL.setStyle(Paint.Style.STROKE);
		paintL.setTextAlign(Paint.Align.CENTER);
		paintL.setAntiAlias(true);
		paintM = new Paint();
		paintM.setColor(Color.GRAY);
		paintM.setStyle(Paint.Style.FILL_AND_STROKE);
		paintM.setTextAlign(Paint.Align.CENTER);
		paintM.setAntiAlias(true);
		paintB = new Paint();
		paintB.setColor(Color.BLACK);
		paintB.setStyle(Paint.Style.FILL);
		paintB.setTextAlign(Paint.Align.CENTER);
		paintB.setAntiAlias(true);
		paintO = new Paint();
		paintO.setColor(Color.RED);
		paintO.setStyle(Paint.Style.FILL);
		paintO.setTextAlign(Paint.Align.CENTER);
		paintO.setAntiAlias(true);
		paintO.setStrokeWidth(5f);
		paintO.setShadowLayer(5f, 2f, 2f, Color.GRAY);
		paintA1 = new Paint();
		paintA1.setColor(Color.YELLOW);
		paintA1.setStyle(Paint.Style.FILL_AND_STROKE);
		paintA1.setTextAlign(Paint.Align.CENTER);
		paintA1.setAntiAlias(true);
		paintA1.setStrokeWidth(2f);
		paintA2 = new Paint();
		paintA2.setColor(Color.CYAN);
		paintA2.setStyle(Paint.Style.FILL_AND_STROKE);
		paintA2.setTextAlign(Paint.Align.CENTER);
		paintA2.setAntiAlias(true);
		paintA2.setStrokeWidth(2f);
	}
	
	/**
	 * Takes effect on the next frame drawn by the animation loop.
	 */
	public void setUnit(int unit) {
		this.unitID = unit;
		// Clearing the count makes the next calcMax rescale from 10 rather than from absMax.
		currentNoOfNotches = 0;
		max = 10f;
	}
	
	/**
	 * Reads the float stored under "Odometer" in the private "Odometer" preferences, or 0 when
	 * nothing is stored.
	 */
	public void loadOdometer() {
		SharedPreferences sharedPref = mCtx.getSharedPreferences("Odometer", Context.MODE_PRIVATE);
		odometer = sharedPref.getFloat("Odometer", 0.0f);
	}
	
	public void saveOdometer() {
		SharedPreferences settings = mCtx.getSharedPreferences("Odometer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Narrowed to float for storage, which keeps about seven significant digits.
		editor.putFloat("Odometer", (float)odometer);
		// Commit the edits!
		editor.commit();
	}
	
	public void resetOdometer() {
		odometer = 0;
	}
	
	/**
	 * Clears the data behind both arrows; the odometer is left alone.
	 */
	public void resetMaxMean() {
		totTime = 0;
		absMax = 0;
		curDist = 0.0f;
		invalidate();
	}
	
	/**
	 * Wraps the superclass state in a Bundle together with the three trip statistics; the odometer
	 * goes through SharedPreferences instead.
	 */
	@Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putFloat("totTime", totTime);
        bundle.putFloat("absMax", absMax);
        bundle.putFloat("curDist", curDist);

        return bundle;
    }

    /**
     * For the Bundle built above, the superclass must get back its own nested state rather than
     * the Bundle itself; any other state goes straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            
            totTime = bundle.getFloat("totTime");
            absMax = bundle.getFloat("absMax");
            curDist = bundle.getFloat("curDist");

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }

        super.onRestoreInstanceState(state);
    }
}
