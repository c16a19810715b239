package com.calnerix.triggershot;

import android.view.MotionEvent;
import android.view.View;

/**
 * Ends the minus button's long-press repeat when the finger lifts; the click itself is left to the
 * button.
 */
class MinusTouchListener implements View.OnTouchListener {
	final NumberPicker picker;
	MinusTouchListener(NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			picker.stopMinusRepeat();
		}
		// Returning false leaves the event to the button, so its click and long press still fire.
		return false;
	}
}
