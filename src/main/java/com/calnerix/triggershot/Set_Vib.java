/*
 * Serves two roles for the vibration trigger. As a settings page it shows either a purchase offer
 * or, once bought, a sensitivity slider and a seconds picker, and it writes their values straight
 * to the default shared preferences. As an ITrigger instance it reads those preferences back and
 * listens to the accelerometer. TriggerShotActivity creates a separate instance for the trigger
 * role and calls setSetup before any StartTrigger, because setSetup obtains the sensor manager.
 * StartTrigger registers a VibSensorListener, while StopTrigger unregisters it and removes the
 * pending VibRepeatTask from mHandler; both helpers are constructed with a reference to this
 * instance.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.acra.ErrorReporter;

public class Set_Vib extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ITrigger, NumberPickerChangeListener {

	private final static String TAG = "TShot";

	/**
	 * Stays null unless setSetup finds no accelerometer; a non-null value makes
	 * TriggerShotActivity.initTriggers skip attaching the change handler to this module.
	 */
	String mLastError = null;

	private Context mContext;
	private ViewGroup mContainer;
	MyApplication myApp;
	private SeekBar sBar;
	private TextView lblValue;
	private NumberPicker npSeconds;
	private int mSeconds;

	private SensorManager mSensorManager;
	private ScrollView sv;
	ChangedEvent mOnChangedEvent;

	private boolean mTriggerOn = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Starts from the current sv, which is null before the first inflation; every path below
		// reassigns g before it is returned.
		View g = sv;

		try {
			// Without a container no view is created and null is returned; any exception during
			// inflation is reported and also yields null.
			if (container != null) {
				mContainer = container;

				sv = (ScrollView) inflater.inflate(R.layout.set_vib, container,
						false);

				myApp = (MyApplication) container.getContext()
						.getApplicationContext();
				// Setting mContext here gives loadSettings a context when the slider or picker
				// listeners call it on an instance created by the pager rather than through
				// setSetup.
				mContext = container.getContext();

				lblStatus = (TextView) sv.findViewById(R.id.lblBaseVibStatus);
				lblStatus.setText("");

				lblValue = (TextView) sv.findViewById(R.id.lblBaseVibSeekValue);

				View v = sv.findViewById(R.id.btnBaseVibInfo);
				v.setOnClickListener(this);

				g = sv;

				setUI();
			} else
				g = null;

		} catch (Exception e) {
			Log.e(TAG, "onCreateView", e);
			ErrorReporter.getInstance().handleException(e);
			g = null;
		}
		return g;
	}

	private void setUI() {

		View v;

		// Not purchased: show the price, wire the purchase button and disable the settings group.
		// Purchased: enable the group, hide the offer views and load the saved values into the
		// controls.
		if (!myApp.billingManager.isPurchased(Product.VIRBRATION)) {

			TextView tp = (TextView) sv.findViewById(R.id.lblBaseVibPrice);
			tp.setText("Only " + Product.VIRBRATION.price);

			v = sv.findViewById(R.id.btnBaseVibPurchase);
			v.setOnClickListener(this);

			myApp.billingManager.setViewsEnabled(
					sv.findViewById(R.id.layBaseVibSettings), false);

		} else {
			myApp.billingManager.setViewsEnabled(
					sv.findViewById(R.id.layBaseVibSettings), true);

			v = sv.findViewById(R.id.lblBaseVibDesc);
			v.setVisibility(View.GONE);

			TextView tp = (TextView) sv.findViewById(R.id.lblBaseVibPrice);
			tp.setText("Purchased");

			v = sv.findViewById(R.id.btnBaseVibPurchase);
			v.setVisibility(View.GONE);

			sBar = (SeekBar) sv.findViewById(R.id.seekSetVib);
			npSeconds = (NumberPicker) sv.findViewById(R.id.npSetVibSeconds);
			// Seconds run from 0 to 60 and wrap around at either end.
			npSeconds.setRange(0, 60);
			npSeconds.setWrap(true);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContainer.getContext());

			// Defaults are 0 sensitivity and 10 seconds, the same defaults loadSettings uses; the
			// label shows the raw slider value, not the tripled one the trigger uses.
			int val = prefs.getInt("Vib_Sens", 0);
			sBar.setProgress(val);
			lblValue.setText("Value :" + val);

			int sec = prefs.getInt("Vib_Seconds", 10);
			npSeconds.setValue(sec);

			// Both listeners are attached only after the saved values are set, so those initial
			// assignments are not reported back and written again.
			npSeconds.setOnValueChangedListener(this);

			sBar.setOnSeekBarChangeListener(this);

		}

	}

	private TextView lblStatus;

	@Override
	public void onClick(View v) {
		try {

			if (v.getId() == R.id.btnBaseVibPurchase) {

				// Billing status messages are directed to this page's status label.
				myApp.billingManager.statusView = lblStatus;

				// The request code is the product ordinal plus 1000, which is the value
				// onActivityResult matches.
				if (!myApp.billingManager.purchaseItem(
						myApp.getProducts().get(
								Product.VIRBRATION.ordinal()), getActivity(),
						Product.VIRBRATION.ordinal() + 1000)) {
					lblStatus.setText("Error purchasing:"
							+ Product.VIRBRATION.getModulePackage());

				} else
					lblStatus.setText("Requesting purchase.");

			}

			if (v.getId() == R.id.btnBaseVibInfo) {

				String uri = "http://www.camera-trigger.example/"
						+ Product.VIRBRATION.getPageName();

				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

				getActivity().startActivity(in);
			}

		} catch (Exception ex) {
			Log.e(TAG, "onClick", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		// Only user drags are saved; the programmatic setProgress in setUI passes fromTouch false.
		if (fromTouch)
			try {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
						getActivity().getBaseContext()).edit();

				edit.putInt("Vib_Sens", progress);
				// The value is committed before loadSettings reloads the derived sensitivity and
				// duration fields.
				edit.commit();

				lblValue.setText("Value :" + progress);

				this.loadSettings();

			} catch (Exception ex) {
				Log.e(TAG, "onProgressChanged", ex);
				ErrorReporter.getInstance().handleException(ex);
			}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {

		try {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getBaseContext()).edit();

			edit.putInt("Vib_Seconds", newVal);
			edit.commit();

			this.loadSettings();

		} catch (Exception ex) {
			Log.e(TAG, "onValueChanged", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}

	@Override
	public void setSetup(Context c, MyApplication app) {

		try {
			mContext = c;
			myApp = app;

			loadSettings();

			// The sensor manager is obtained only here, so until setSetup has run StartTrigger and
			// StopTrigger throw on it and report failure.
			mSensorManager = (SensorManager) c
					.getSystemService(Context.SENSOR_SERVICE);

			if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {

				mLastError = "NO Accelerometer sensor found! Cannot run!";
			}

		} catch (Exception e) {
			Log.e(TAG, "Set_Vib", e);
			ErrorReporter.getInstance().handleException(e);
		}
	}

	int mValSens;

	/**
	 * Derives the trigger fields from preferences: mills is seconds × 1000 and mValSens is slider
	 * × 3. The defaults give 10000 ms and 0; a slider value of 20 with 15 seconds gives 60 and
	 * 15000. mContext must be set first.
	 */
	private void loadSettings() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		mValSens = prefs.getInt("Vib_Sens", 0);

		mSeconds = prefs.getInt("Vib_Seconds", 10);

		mills = mSeconds * 1000;

		mValSens = (mValSens) * 3;
	}

	/**
	 * Created with the looper of the thread that constructs this fragment; StopTrigger removes
	 * mUpdateTimeTask from it.
	 */
	Handler mHandler = new Handler();

	@Override
	public boolean StartTrigger() {
		boolean ret = true;
		try {
			// Settings are reloaded on every start, so changes made on the settings page apply to
			// the next start.
			loadSettings();

			isStarted = true;
			// Accelerometer samples are delivered to the listener at the UI delay rate.
			mSensorManager.registerListener(mVibSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

			Log.i(TAG, "StartTigger Vib");

		} catch (Exception ex) {
			Log.e(TAG, "StartTrigger", ex);
			ErrorReporter.getInstance().handleException(ex);
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean StopTrigger() {
		// Returns true only when every step completes; for example, if setSetup never ran,
		// mSensorManager is null, the call throws and false is returned.
		boolean ret = false;
		try {

			mSensorManager.unregisterListener(mVibSensorListener);

			mHandler.removeCallbacks(mUpdateTimeTask);

			isStarted = false;
			Log.i(TAG, "StopTigger Vib");

			ret = true;

		} catch (Exception ex) {
			Log.e(TAG, "StopTrigger", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
		return ret;
	}

	@Override
	public void setOnChangedEvent(ChangedEvent ev) {
		mOnChangedEvent = ev;
	}

	// -- Accelerometer specific.

	static final int TIME_THRESHOLD = 100;
	static final int SHAKE_TIMEOUT = 500;
	static final int SHAKE_DURATION = 1000;
	static final int SHAKE_COUNT = 1;

	private static final int NOTIFY_MAX = 100;

	int mShakeCount = 0;
	long mLastShake;
	long mLastForce;

	long mLastTime;
	long mills;

	float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;

	private final SensorEventListener mVibSensorListener = new VibSensorListener(
			this);

	boolean isStarted = false;
	int mNotifyCount = 0;

	Runnable mUpdateTimeTask = new VibRepeatTask(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {

			// Only the vibration purchase result is handled here; setUI then redraws the page as
			// locked or unlocked.
			if (requestCode == Product.VIRBRATION.ordinal() + 1000) {

				Log.i(TAG, "VIB onActivityResult:" + requestCode + ", res:"
						+ resultCode);

				myApp.billingManager.parsePurchaseResponse(
						myApp.getProducts().get(
								Product.VIRBRATION.ordinal()), resultCode, data);
				this.setUI();

			}
		} catch (Exception ex) {
			Log.e(TAG, "onActivityResult", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}

	/**
	 * Null when the accelerometer was found or when setSetup has not run.
	 */
	@Override
	public String LastError() {
		return mLastError;
	}

}
