/*
 * A pair of seek bars for a trigger on value and a trigger off value, each with a bold heading and
 * a small summary line, built in code inside an inner vertical layout. Both bars report to
 * onProgressChanged, which snaps the progress to a multiple of step and updates the matching field
 * and heading. When the off value would exceed the on value, it moves the other bar. It then
 * passes both values to the listener. setValues drives the same path through setProgress.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	protected SeekBarChangeListener listener;
	private int onValue = 0;
	private int offValue = 0;
	private int maxValue;
	/**
	 * Static, so every instance shares one step and changing it affects all of them.
	 */
	public static int step = 10;
	private String summaryOn;
	private String summaryOff;
	private String onPrefix;
	private String offPrefix;
	private int defaultValue;
	private Context context;
	private TextView onText;
	private SeekBar onBar;
	private TextView offText;
	private SeekBar offBar;




	public SeekBarPreference(Context context) {
		super(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;


		// These attributes are read from the Android namespace. A missing summary gives null text,
		// defaultValue falls back to 700, and max falls back to 100.
		summaryOn = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summaryOn");

		summaryOff = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summaryOff");

		onPrefix = "Trigger On Value : ";
		offPrefix = "Trigger Off Value : ";

		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 700);

		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);


		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(15, 6, 6, 6);


		onText = new TextView(this.context);
		onText.setPadding(15, 15, 0, 0);
		layout.addView(onText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		onText.setTypeface(null, Typeface.BOLD);


		onBar = new SeekBar(this.context);
		onBar.setOnSeekBarChangeListener(this);
		layout.addView(onBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));



		TextView summaryOnView = new TextView(this.context);

		// Skip the text appearance in the layout editor
		if (!isInEditMode()) {
			summaryOnView.setTextAppearance(this.context, android.R.style.TextAppearance_Small);
		}

		summaryOnView.setText(summaryOn);
		summaryOnView.setPadding(15, 0, 0, 0);
		layout.addView(summaryOnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));



		offText = new TextView(this.context);
		offText.setPadding(15, 15, 0, 0);
		layout.addView(offText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		offText.setTypeface(null, Typeface.BOLD);



		offBar = new SeekBar(this.context);
		offBar.setOnSeekBarChangeListener(this);
		layout.addView(offBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));



		TextView summaryOffView = new TextView(this.context);

		// Skip the text appearance in the layout editor
		if (!isInEditMode()) {
			summaryOffView.setTextAppearance(this.context, android.R.style.TextAppearance_Small);
		}
		summaryOffView.setText(summaryOff);
		summaryOffView.setPadding(15, 0, 0, 0);
		layout.addView(summaryOffView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));



		// Both bars get the same maximum, taken from the max attribute.
		onBar.setMax(maxValue);
		offBar.setMax(maxValue);

		addView(layout);

	}

	public void setOnValueChangedListener(SeekBarChangeListener listener) {

		this.listener = listener;
	}

	protected void notifyListener() {

		if (listener != null) {

			listener.onValueChanged(this, onValue, offValue);
		}

	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Snap the progress to a multiple of the step
		progress = Math.round((float) progress / (float) step);
		// With step 10, a raw progress of 47 gives 4.7, which rounds to 5 and becomes 50; a raw 44
		// becomes 40.
		progress = step * progress;

		String t = String.valueOf(progress);

		if (seekBar == onBar) {

			onValue = progress;
			onText.setText(onPrefix != null ? onPrefix.concat(t) : t);

			Log.i("TShot", "On val:"+progress+", Off:"+offValue);
			// If the on value drops below the off value, the off bar is moved down to it, for
			// example on 50 and off 70 sets the off bar to 50. That setProgress re-enters this
			// method for the off bar, which updates offValue and notifies, so one user move can
			// reach the listener twice.
			if (offValue > progress) {

				offBar.setProgress(progress);

			}

		}
		else {

			offValue = progress;
			offText.setText(offPrefix != null ? offPrefix.concat(t) : t);

			// The mirror rule: raising off above on pushes the on bar up to match.
			if (onValue < progress) {

				onBar.setProgress(progress);
			}

		}

		notifyListener();


	}

	public void onStartTrackingTouch(SeekBar seek) {

	}

	public void onStopTrackingTouch(SeekBar seek) {

	}

	/**
	 * The fields are set first. Each setProgress then runs onProgressChanged only if that bar's
	 * position actually changes; in that case the value is snapped, the on/off order rule applies
	 * and the listener fires. Otherwise the raw arguments stay in the fields.
	 */
	public void setValues(int onVal, int offVal) {


		onValue = onVal;
		offValue = offVal;

		onBar.setProgress(onVal);
		offBar.setProgress(offVal);



	}

}
