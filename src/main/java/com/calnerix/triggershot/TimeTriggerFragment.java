/*
 * A repeating time trigger: three number pickers set hours, minutes and seconds, which are saved
 * in default shared preferences, and once started a CountdownTask ticks each second on this
 * fragment's handler, snapping a picture at zero and restarting. The listener receives
 * "B:<seconds>" on start, HH:MM:SS on each tick and "E" on stop. setSetup must run before
 * StartTrigger because loadSettings reads preferences through the context it stores.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.acra.ErrorReporter;

public class TimeTriggerFragment extends Fragment implements ITrigger, NumberPickerChangeListener {
	MyApplication app;

	private Context context;
	/**
	 * The interval fields are read by CountdownTask each time it reloads the countdown.
	 */
	int hours;
	int minutes;
	int seconds;
	private String lastError = null;
	/**
	 * May be null; every use here and in CountdownTask checks it first.
	 */
	ChangedEvent eventListener;
	/**
	 * Seconds left before the next snap, decremented by CountdownTask.
	 */
	int remainingSeconds = 0;

	/**
	 * Bound to the thread that creates the fragment, so ticks run there.
	 */
	Handler handler = new Handler();
	private boolean running = false;
	// The Runnable that is executed every second
	private Runnable tickTask = new CountdownTask(this);

	@Override
	public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		// An unknown picker id changes no field but still resets remainingSeconds and commits.
		switch (picker.getId()) {
		case R.id.npSetTimeHours:
			this.hours = newVal;
			editor.putInt("Time_Hours", newVal);
			break;
		case R.id.npSetTimeMinutes:
			this.minutes = newVal;
			editor.putInt("Time_Minutes", newVal);
			break;
		case R.id.npSetTimeSeconds:
			this.seconds = newVal;
			editor.putInt("Time_Seconds", newVal);
			break;
		}
		this.remainingSeconds = 0;
		// commit writes synchronously, so a following StartTrigger reloads the new values.
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
		ScrollView view = null;
		// Without a container nothing is inflated and null is returned.
		if (container != null) {
	        view =  (ScrollView) inflater.inflate(R.layout.set_time, container, false);
			this.app = (MyApplication) container.getContext().getApplicationContext();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
			
			NumberPicker np = (NumberPicker) view.findViewById(R.id.npSetTimeHours);
			// Hours range 0 to 23 and minutes and seconds 0 to 59, all wrapping; unsaved values
			// show as 0.
			np.setRange(0, 23);
			np.setWrap(true);
			np.setValue(sharedPref.getInt("Time_Hours", 0));
			np.setOnValueChangedListener(this);
			
			np = (NumberPicker) view.findViewById(R.id.npSetTimeMinutes);
			np.setRange(0, 59);
			np.setWrap(true);
			np.setValue(sharedPref.getInt("Time_Minutes", 0));
			np.setOnValueChangedListener(this);
			
			np = (NumberPicker) view.findViewById(R.id.npSetTimeSeconds);
			np.setRange(0, 59);
			np.setWrap(true);
			np.setValue(sharedPref.getInt("Time_Seconds", 0));
			np.setOnValueChangedListener(this);
			}
		
		return view;
	}

	@Override
	public void setSetup(Context context, MyApplication app) {
		this.context = context;
		this.app = app;
		this.loadSettings();
		// For example 0 hours, 1 minute and 30 seconds gives 90.
		remainingSeconds = hours * 3600 + minutes * 60 + seconds;
		Log.d("TShot", "Time: mills:" + remainingSeconds);
	}

	private void loadSettings() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		this.hours = sharedPref.getInt("Time_Hours", 0);
		this.minutes = sharedPref.getInt("Time_Minutes", 0);
		// With nothing saved the interval loads as 0 hours, 0 minutes and 10 seconds.
		this.seconds = sharedPref.getInt("Time_Seconds", 10);
	}

	@Override
	public boolean StartTrigger() {
		boolean success = true;
		loadSettings();
		remainingSeconds = hours * 3600 + minutes * 60 + seconds;
		// An all-zero interval is rejected with lastError set and no tick posted.
		if (this.remainingSeconds < 1) {
			lastError = "Trigger time too small. Must be greater that 1 seconds";
			success = false;
		} else {
			// Removing any pending tick first keeps a second start from running two tick chains at
			// once.
			handler.removeCallbacks(tickTask);
			handler.postDelayed(tickTask, 1000);
			if (this.eventListener != null)
				this.eventListener.onChanged("B:" + remainingSeconds);
			Log.d("TShot", "TriggerTime started:" + remainingSeconds);
		}
		return success;
	}

	@Override
	public boolean StopTrigger() {
		// remainingSeconds is left as it is; the next start recomputes it.
		handler.removeCallbacks(tickTask);
		if (this.eventListener != null)
			this.eventListener.onChanged("E");
		Log.d("TShot", "TriggerTime Stopped");
		return true;
	}

	@Override
	public void setOnChangedEvent(ChangedEvent handler) {
		this.eventListener = handler;
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		try {
			Log.i("TShot", "TIME onActivityResult:" + request + ", res:" + result);
		} catch (Exception e) {
			Log.e("TShot", "onActivityResult", e);
			ErrorReporter.getInstance().handleException(e);
		}
	}

	@Override
	public String LastError() {
		// Stays null until a start fails and is not cleared by a later successful start.
		return this.lastError;
	}
}
