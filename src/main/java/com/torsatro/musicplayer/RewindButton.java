/*
 * An ImageButton that tells a tap from a hold. A quick press performs a normal click, while
 * holding past 500 ms runs the onLong Runnable and repeats it every 200 ms until release. All
 * three constructors install the same touch listener, and the isLong flag and the shared repeating
 * Runnable link the touch events to that repeat loop.
 */
package com.torsatro.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class RewindButton extends ImageButton {

	public RewindButton(Context context) {
		super(context);
		commonConstructorCode();
	}
	
	public RewindButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonConstructorCode();
	}
	
	public RewindButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonConstructorCode();
	}
	
	private void commonConstructorCode() {
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Each press clears isLong and removes any pending repeat before scheduling a new
				// one, so a leftover callback cannot fire early.
				if (action == MotionEvent.ACTION_DOWN) {
					isLong = false;
					removeCallbacks(repeatClickWhileButtonHeldRunnable);
					postDelayed(repeatClickWhileButtonHeldRunnable, initialRepeatDelay);
				} else if (action == MotionEvent.ACTION_UP) {
					// A release after at least one repeat skips the click, so a hold never also
					// triggers the click action.
					if (!isLong)
						performClick();
					removeCallbacks(repeatClickWhileButtonHeldRunnable);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					removeCallbacks(repeatClickWhileButtonHeldRunnable);
				}
				// Returning true consumes every touch event, so the only clicks come from
				// performClick here.
				return true;
			}
		});
	}
	
	private long initialRepeatDelay = 500;
	private long repeatIntervalInMilliseconds = 200;
	boolean isLong;
	Runnable onLong;
	
	public void setOnLong(Runnable runnable) {
		onLong = runnable;
	}
	private Runnable repeatClickWhileButtonHeldRunnable = new Runnable() {
		@Override
		public void run() {
			isLong = true;
			if (onLong != null)
				post(onLong);
			// Reschedules itself every 200 ms until ACTION_UP or ACTION_CANCEL removes it.
			postDelayed(repeatClickWhileButtonHeldRunnable, repeatIntervalInMilliseconds);
		}
	};

}
