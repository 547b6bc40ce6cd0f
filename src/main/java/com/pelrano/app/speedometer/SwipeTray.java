/*
 * A ViewFlipper that switches its child views on horizontal fling gestures by passing every touch
 * event to a GestureDetector, which calls back into this view's onFling. A leftward fling shows
 * the next child with the left-slide animations, and a rightward fling shows the previous one with
 * the right-slide animations. The index of the displayed child can be saved to a private
 * preferences file and restored from it later.
 */
package com.pelrano.app.speedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class SwipeTray extends ViewFlipper implements GestureDetector.OnGestureListener {

	/**
	 * Distances are in pixels of raw event coordinates, and the velocity limit is in pixels per
	 * second as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureScanner;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private Context mCtx;

	public SwipeTray(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	public SwipeTray(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	private void init() {
		slideLeftIn = AnimationUtils.loadAnimation(mCtx, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(mCtx, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(mCtx, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(mCtx, R.anim.slide_right_out);
		// This view is both the flipper and the detector's listener, so every callback below comes
		// from this detector.
		gestureScanner = new GestureDetector(this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// What the detector returns decides whether this view consumes the touch stream.
		return gestureScanner.onTouchEvent(event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		try {
			// A drag that drifts more than 250 px vertically is treated as not horizontal and
			// ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Example: a fling from x=400 to x=250 moves 150 px left (more than 120) and, at a
			// velocity of -600 (abs 600, more than 200), shows the next child.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left
				this.setInAnimation(slideLeftIn);
				this.setOutAnimation(slideLeftOut);
				this.showNext();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right
				this.setInAnimation(slideRightIn);
				this.setOutAnimation(slideRightOut);
				this.showPrevious();
			}
		} catch (Exception e) {
		}
		// The method returns false even when a flip happened.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on the down event keeps the later move and up events coming, and onFling
		// needs them to fire.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	// Stop flipping if detaching fails with an IllegalArgumentException
	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}

	public void loadSwipeSettings() {
		// Restore preferences
		SharedPreferences settings = mCtx.getSharedPreferences("CurrentScreen",
				Context.MODE_PRIVATE);
		// Both the file and the key are named "CurrentScreen". If nothing is saved yet, the first
		// child is shown.
		int CurrentScreenID = settings.getInt("CurrentScreen", 0);
		this.setDisplayedChild(CurrentScreenID);
	}

	public void saveSwipeSettings() {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = mCtx.getSharedPreferences("CurrentScreen",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("CurrentScreen", this.getDisplayedChild());

		// Commit the edits!
		editor.commit();
	}

}
