package com.pelrano.app.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;

/**
 * Plots the recent speed trace against seconds on x and speed in the chosen unit on y. Samples are
 * pushed in by addValue, newest at the end of the arrays.
 */
public class GraphDisp extends View {

	private double maxX = 30;
	private double minX = 0;
	private double maxY = 0;
	private double minY = 0;

	// set the amount to store the speed
	private double valuesY[] = new double[601];
	/**
	 * Both arrays hold 601 entries so the longest timescale in SpeedTimeScale.GAINtime (600) still
	 * leaves init at zero or more. They are parallel, index by index.
	 */
	private double accuracyY[] = new double[601];
	
	private int unitID = 0;

	private Canvas canvas;
	private Paint paintT;
	private Paint paintM;
	private Paint paintL;
	private Paint paintO;

	private float canvasWidth;
	private float canvasHeight;

	private float borderLeft;
	private float borderRight;
	private float borderTop;
	private float borderBottom;

	SimpleDateFormat fmt = new SimpleDateFormat("h:mm:ss");

	public GraphDisp(Context context) {
		super(context);
		initGraphDisp();
	}

	public GraphDisp(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGraphDisp();
	}
	
	/**
	 * Order matters. The y range must be set before drawBorder measures the maxY and minY labels,
	 * and drawBorder sets the canvas size that the grid and graph map into.
	 */
	protected void onDraw(Canvas newCanvas) {

		canvas = newCanvas;

		initGraphDisp();
		adjustMaxMinVals();

		drawBorder(paintT);
		drawGrid(paintT, paintL, paintM);
		drawGraph(paintO, paintL);
	}
	
	// initialise paint attributes, called on construction and on every draw
	private void initGraphDisp() {

		paintT = new Paint();
		paintT.setColor(Color.WHITE);
		paintT.setStyle(Paint.Style.FILL_AND_STROKE);
		paintT.setTextAlign(Paint.Align.CENTER);
		paintT.setAntiAlias(true);
		paintT.setTextSize(18);

		paintL = new Paint();
		paintL.setColor(Color.WHITE);
		paintL.setStyle(Paint.Style.STROKE);
		paintL.setTextAlign(Paint.Align.CENTER);
		paintL.setAntiAlias(true);

		paintM = new Paint();
		paintM.setColor(Color.GRAY);
		paintM.setStyle(Paint.Style.STROKE);
		paintM.setTextAlign(Paint.Align.CENTER);
		paintM.setAntiAlias(true);

		paintO = new Paint();
		paintO.setColor(Color.rgb(245, 61, 0)); // orange highlighter
		paintO.setStyle(Paint.Style.FILL);
		paintO.setTextAlign(Paint.Align.CENTER);
		paintO.setAntiAlias(true);
		paintO.setStrokeWidth(2.5f);
		paintO.setShadowLayer(0.1f, 0, 0, Color.WHITE); // white shadow
	}

	// draw the border of the graph
	private void drawBorder(Paint textPaint) {

		Rect bounds = new Rect();
		
		textPaint.getTextBounds(Double.toString(maxX), 0, Double.toString(
				maxX).length(), bounds);
		// set the borders of the grpah
		borderLeft = Math.max(textPaint.measureText(Double.toString(maxY)),
				textPaint.measureText(Double.toString(minY))) + 20;
		borderRight = 25;
		borderTop = 25;
		// Leaves room below the plot for one row of time labels plus 20 pixels.
		borderBottom = bounds.height() + 20;

		canvasWidth = this.getWidth() - borderLeft - borderRight;
		canvasHeight = this.getHeight() - borderTop - borderBottom;
	}

	private void drawGrid(Paint textPaint, Paint gridPaintL, Paint gridPaintM) {
		double i;
		// Vertical Grid lines (seconds)

		int xStrWidth = (int) ((textPaint.measureText(fmt.format(System
				.currentTimeMillis()))) * 1.5);
		int xlines = 50;
		// Drops the line count until labels fit between lines and the x span splits into whole
		// steps. For example, 30 seconds allows 31, 16, 11, 7, 6 or 4 lines. The loop stops at 2.
		while (((canvasWidth / xlines) < xStrWidth)
				|| (((maxX - minX) % (xlines - 1)) != 0)) {
			xlines--;
			if (xlines<=2){break;}
		}

		for (i = minX; i <= maxX; i = i + ((maxX - minX) / (xlines - 1))) {
			if (i == minX) {
				drawLine(i, minY, i, maxY, gridPaintL);
			} else {
				drawLine(i, minY, i, maxY, gridPaintM);
			}
			// The label is wall-clock time, so x = maxX reads as now and x = minX reads as maxX
			// seconds ago.
			drawTimeX(System.currentTimeMillis() - (maxX - i) * 1000, i, paintT);
		}

		// Left Speed Values
		Rect bounds = new Rect();
		textPaint.getTextBounds(Double.toString(maxY), 0, Double.toString(maxY)
				.length(), bounds);
		// Each y step must fit about three label heights.
		int yStrHeight = (int) (bounds.height() * 2 * 1.5);
		int ylines = 50;
		while (((canvasHeight / ylines) < yStrHeight)
				|| (((maxY - minY) % (ylines - 1)) != 0)) {
			ylines--;
			if (ylines<=2){break;}
		}

		for (i = minY; i <= maxY; i = i + ((maxY - minY) / (ylines - 1))) {
			if (i == minY) {
				drawLine(minX, i, maxX, i, gridPaintL);
			} else {
				drawLine(minX, i, maxX, i, gridPaintM);
			}
			drawNumberY(i, i, paintT);
		}

	}

	// draw the line for the speed data stored in the valuesY[] array
	private void drawGraph(Paint accuratePaint, Paint inaccuratePaint) {

		// The first index of the shown window. With maxX 30 that is 600 - 30 = 570, so samples 570
		// to 600 span x from 0 to 30.
		int init = valuesY.length - 1 - (int) maxX;

		for (int i = init; i < (valuesY.length - 1); i++) {

			// draw the speed data
			// origin starts at (0,0), but not byte 0 of array, with every
			// iteration the x axes moves one unit to the left
			if (accuracyY[i + 1] > 10)
			{
			drawLine(i - init, valuesY[i] * (float) UnitSelection.UNITGAINspeed[unitID], i - init + 1,
					valuesY[i + 1] * (float) UnitSelection.UNITGAINspeed[unitID], inaccuratePaint);
			}
			else
			{
			drawLine(i - init, valuesY[i] * (float) UnitSelection.UNITGAINspeed[unitID], i - init + 1,
					valuesY[i + 1] * (float) UnitSelection.UNITGAINspeed[unitID], accuratePaint);
			}
		}

	}

	private double getPixelX(double x) {
		// Maps x into the plot width after the left border. For example, width 300, span 30, x 15
		// gives 150 + borderLeft.
		return ((canvasWidth * x) / (maxX - minX) + borderLeft);
	}

	private double getPixelY(double y) {
		// The y axis is flipped: minY lands on the bottom border and maxY on borderTop.
		return (this.getHeight() - borderBottom
				- ((canvasHeight * y) / (maxY - minY)) + ((canvasHeight * minY) / (maxY - minY)));
	}

	private void drawLine(double x1, double y1, double x2, double y2,
			Paint paint) {
		canvas.drawLine((float) getPixelX(x1), (float) getPixelY(y1),
				(float) getPixelX(x2), (float) getPixelY(y2), paint);
	}

	private void drawNumberY(double num, double y, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(Double.toString(num), 0, Double.toString(num)
				.length(), bounds);

		// The text paint is centre-aligned, so labels sit in the middle of the left border,
		// shifted down half their height to centre on the line.
		canvas.drawText(Double.toString(num), (borderLeft / 2),
				(float) (getPixelY(y)) + (bounds.height() / 2), paint);
	}

	private void drawTimeX(double time, double x, Paint paint) {
		String dateString = fmt.format(time);
		Rect bounds = new Rect();
		paint.getTextBounds(dateString, 0, dateString.length(), bounds);

		canvas.drawText(dateString, (float) (getPixelX(x) - 5), this
				.getHeight()
				- borderBottom / 2 + (bounds.height() / 2), paint);
	}

	// add value of speed at the end of array, move old data 1 unit to the left
	public void addValue(double value, double accuracy) {
	// allow the valueY array's value to be updated

		int i;
		for (i = 0; i < (valuesY.length - 1); i++) {
			valuesY[i] = valuesY[i + 1];
			accuracyY[i] = accuracyY[i + 1];
		}
		
		valuesY[valuesY.length - 1] = value;
		accuracyY[accuracyY.length - 1] = accuracy;
		
		invalidate();
	}

	// sets the vertical scale from the minimum and maximum of the shown speed data
	private void adjustMaxMinVals() {
		int i;
		int init = valuesY.length - 1 - (int) maxX;
		double largestY = valuesY[init];
		double smallestY = valuesY[init];
		double roundValue = 10.00;
		
		// Scans the same window as drawGraph, including the newest sample.
		for (i = init; i < valuesY.length; i++) {
			if (valuesY[i] > largestY) {
				largestY = valuesY[i];
			}
		}

		for (i = init; i < valuesY.length; i++) {
			if (valuesY[i] < smallestY) {
				smallestY = valuesY[i];
			}
		}
		
		// Keeps at least 5 raw units of span so a flat trace still gets a usable scale.
		if((largestY - smallestY) < 5){largestY = smallestY + 5;}//make sure scale works with large small diff
		
		maxY = (float)UnitSelection.UNITGAINspeed[unitID]*largestY; //adjust to the unit chosen
		minY = (float)UnitSelection.UNITGAINspeed[unitID]*smallestY;

		maxY=Math.round(maxY); //correct for rounding error
		minY=Math.round(minY);
		
		if(minY < roundValue && minY > 0){minY = 0; } //correct if minY is between 0 and rV

		// Always moves up to the next multiple of 10, even when already on one: 47 becomes 50 and
		// 50 becomes 60.
		maxY += (roundValue - (maxY % roundValue)); //bring maxY to multiple of 10
		
		if (minY != 0){
		// For example, 23 becomes 23 - (3 + 10) = 10.
		minY -= ((minY % roundValue) + roundValue); //..and minY

		}
	}

	//set the unit for the current speed
	public void setUnit(int unit) {
		unitID = unit;
		invalidate();
	}

	//set the unit for the current graph timescale
	public void setTimeScale(int timeScale) {
		// timeScale is an index into GAINtime, 0 to 4. maxX must stay at most 600 for the array
		// window.
		maxX=SpeedTimeScale.GAINtime[timeScale];
		invalidate();
	}

	// reset graph, clear the valuesY array
	public void resetGraph() {
		for (int i = 0; i < valuesY.length; i++) {
			valuesY[i] = 0;
		    accuracyY[i] = 0;
		}

		invalidate();
	}

	// state saver
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putDoubleArray("GraphValues", valuesY);
		bundle.putDoubleArray("AccuracyValues", accuracyY);

		return bundle;
	}

	// state saver
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// This replaces both arrays with the saved ones, so the next draw uses their length.
			valuesY = bundle.getDoubleArray("GraphValues");
			accuracyY = bundle.getDoubleArray("AccuracyValues");
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
			return;
		}

		super.onRestoreInstanceState(state);
	}

}
