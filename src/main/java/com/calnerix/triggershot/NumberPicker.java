/*
 * A compound control that shows a value between a minimum and a maximum, with plus and minus
 * buttons and labels for the neighbouring values above and below it. Button clicks go through
 * changeValue, which clamps or wraps the new value, tells the listener, and then refreshes all
 * three labels through format and the current formatter. A long press sets a repeat flag and posts
 * the shared repeater on the view's handler, and stopPlusRepeat and stopMinusRepeat clear those
 * flags. setRange sets both bounds that setValue, changeValue and updateLabels read.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	protected int minValue;
	protected int maxValue;
	protected boolean wrap;
	/**
	 * Only changeValue sets this, so the other setters leave it as it was and the listener's old
	 * value comes from the last button change.
	 */
	protected int previousValue;
	protected int value;
	boolean plusRepeating;
	boolean minusRepeating;

	public final ValueLabelFormatter defaultFormatter = new DefaultValueFormatter(this);
	/**
	 * Starts as defaultFormatter; if it is set to null, format falls back to plain String.valueOf.
	 */
	protected ValueLabelFormatter formatter = defaultFormatter;

	protected NumberPickerChangeListener valueChangedListener;
	private ImageButton plusButton;
	private ImageButton minusButton;
	private TextView valueText;
	private TextView aboveText;
	private TextView belowText;

	/**
	 * Created only outside edit mode, so it is null in the layout editor.
	 */
	Handler handler;

	protected long speed = 200;

	private final Runnable repeater = new RepeatRunnable(this);

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The picker layout is inflated straight into this LinearLayout (attachToRoot true), so
		// the findViewById lookups below find its buttons and labels as children.
		inflater.inflate(R.layout.numpicker, this, true);

		// Wire up the child views only outside the layout editor
		if (!isInEditMode()) {

			handler = new Handler();

			plusButton = (ImageButton) findViewById(R.id.btnNumPickPlus);
			plusButton.setOnClickListener(this);
			plusButton.setOnLongClickListener(this);

			minusButton = (ImageButton) findViewById(R.id.btnNumPickMinus);
			minusButton.setOnClickListener(this);
			minusButton.setOnLongClickListener(this);

			valueText = (TextView) findViewById(R.id.lblNumPickValue);

			aboveText = (TextView) findViewById(R.id.lblNumPickAbove);
			belowText = (TextView) findViewById(R.id.lblNumPickBelow);

			// Re-applies a disabled state that came from the XML attributes, so that the override
			// below also disables the plus and minus buttons.
			if (!isEnabled()) {
				setEnabled(false);
			}

			plusButton.setOnTouchListener(new PlusTouchListener(this));

			minusButton.setOnTouchListener(new MinusTouchListener(this));
		}
	}

	/**
	 * Passes the state on to both buttons, so the constructor must have found them first.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		plusButton.setEnabled(enabled);
		minusButton.setEnabled(enabled);
	}

	public void setOnValueChangedListener(NumberPickerChangeListener listener) {
		this.valueChangedListener = listener;
	}

	public void setFormatter(ValueLabelFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * @param start
	 *            - the value to start the picker with
	 * @param end
	 *            - the maximum value allowed for the picker
	 */
	public void setRange(int start, int end) {
		minValue = start;
		maxValue = end;
		// The current value is reset to start and the labels refresh, but the listener is not
		// notified.
		value = start;

		updateLabels();
	}

	/**
	 * @param wrap
	 *            - set whether the picker should wrap from top to bottom or not. True will allow continuous wrapping from top to bottom. False will put a stop at both ends and the ends are reached.
	 */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public void setValue(int value) {

		if (maxValue < value) {
			throw new IllegalArgumentException("Current value cannot be greater than the range end.");
		}

		this.value = value;

		updateLabels();

	}

	/**
	 * Unlike setValue, this does no bound check and notifies before it updates the labels;
	 * previousValue keeps whatever the last changeValue left.
	 */
	public void setValueAndNotify(int value) {
		this.value = value;

		notifyValueChanged();

		updateLabels();

	}

	public void setSpeed(long speed) {

		this.speed = speed;
	}

	public void onClick(View v) {

		if (R.id.btnNumPickPlus == v.getId()) {
			changeValue(value + 1);
		} else if (R.id.btnNumPickMinus == v.getId()) {
			changeValue(value - 1);
		}
	}

	protected String format(int value) {
		return (formatter != null) ? formatter.formatValue(value) : String.valueOf(value);
	}

	/**
	 * Example with range 1..10, value 10 and plus pressed: 11 exceeds the max, so wrap gives 1 and
	 * otherwise the value stays 10. The listener fires even when clamping leaves the value
	 * unchanged.
	 */
	protected void changeValue(int newValue) {

		if (newValue > maxValue) {
			newValue = (wrap) ? minValue : maxValue;
		} else if (newValue < minValue) {
			newValue = (wrap) ? maxValue : minValue;
		}
		previousValue = value;
		value = newValue;

		notifyValueChanged();

		updateLabels();
	}

	protected void notifyValueChanged() {
		if (valueChangedListener != null) {
			valueChangedListener.onValueChanged(this, previousValue, value);
		}
	}

	protected void updateLabels() {
		valueText.setText(format(value));

		// With range 0..5, value 0 and wrap on, the below label shows 5; without wrap it is blank.
		// The above label follows the same rule at the top end.
		if (value - 1 < minValue) {
			if (wrap) {
				belowText.setText(format(maxValue));
			} else {
				belowText.setText("");
			}
		} else {
			belowText.setText(format(value - 1));
		}

		if (value + 1 > maxValue) {
			if (wrap) {
				aboveText.setText(format(minValue));
			} else {
				aboveText.setText("");
			}
		} else {
			aboveText.setText(format(value + 1));
		}
	}

	public boolean onLongClick(View v) {


		if (R.id.btnNumPickPlus == v.getId()) {

			plusRepeating = true;
			handler.post(repeater);
		} else if (R.id.btnNumPickMinus == v.getId()) {

			minusRepeating = true;
			handler.post(repeater);
		}


		// Returning true consumes the long press, so the button's click handler does not also step
		// the value.
		return true;
	}

	public void stopPlusRepeat() {
		plusRepeating = false;
	}

	public void stopMinusRepeat() {
		minusRepeating = false;
	}

	public int getCurrent() {
		return value;
	}


}
