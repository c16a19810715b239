/*
 * A settings fragment for the camera that switches between front and rear cameras, cycles the
 * flash mode and fills a spinner with the camera's supported picture sizes. It also holds the
 * trigger and GDrive checkboxes. onCreateView finds the views, loads saved preferences through
 * loadSettings, shows them in the widgets and only then attaches listeners. Changes go back to the
 * default SharedPreferences through saveSettings. Switching cameras also restarts the
 * CameraController held by MyApplication and rebuilds the size list. Each handler catches
 * exceptions, logs them and passes them to ACRA's ErrorReporter.
 */
package com.calnerix.triggershot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.acra.ErrorReporter;

public class Set_Base extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	// Top fragment for the Settings TabHost

	private final static String TAG = "TShot";

	private TextView lblError;
	private RadioButton rbFront, rbRear;
	private RadioGroup rgCamera;
	/**
	 * 0 selects the rear radio button and 1 the front one, matching the value stored under
	 * CameraFacing.
	 */
	private int mCameraFacing;
	/**
	 * 0, 1 and 2 map to Auto, On and Off in setFlashButton.
	 */
	private int mFlashSetting;
	private ImageButton btnFlash;
	private TextView lblFlash;
	private CheckBox chkBTTrigger;
	private CheckBox chkWiFiTrigger;
	private CheckBox chkGDrive;
	private CheckBox chkDelAfter;
	private TextView lblIPAddr;
	private Spinner spinSize;
	private ArrayList<String> mSizes;
	private ArrayAdapter<String> adapter;

	private int mNumCameras;
	MyApplication myApp;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		ScrollView v = null;

		// No container, so there is no view to create
		if (container == null) {
			// Returning null means this fragment gets no view hierarchy.
			return null;
		}
		else {
			try {

				// myApp must be set before loadSettings runs, because loadSettings reads
				// myApp.camera.
				myApp = (MyApplication) container.getContext().getApplicationContext();


				v = (ScrollView) inflater.inflate(R.layout.set_base, container, false);

				lblError = (TextView) v.findViewById(R.id.lblSetBaseError);
				lblError.setText("");

				spinSize = (Spinner) v.findViewById(R.id.spinSizes);

				rgCamera = (RadioGroup) v.findViewById(R.id.rgSetBaseCamera);
				rbFront = (RadioButton) v.findViewById(R.id.rbSetBaseFrontCamera);
				rbRear = (RadioButton) v.findViewById(R.id.rbSetBaseRearCamera);

				btnFlash = (ImageButton) v.findViewById(R.id.btnFlash);
				lblFlash = (TextView) v.findViewById(R.id.lblSetBaseFlash);

				chkBTTrigger = (CheckBox) v.findViewById(R.id.chkSetBaseBTTrigger);
				chkWiFiTrigger = (CheckBox) v.findViewById(R.id.chkSetBaseIPTrigger);
				chkGDrive = (CheckBox) v.findViewById(R.id.chkSetBaseUseGDrive);
				chkDelAfter = (CheckBox) v.findViewById(R.id.chkSetBaseDeleteAfter);

				lblIPAddr = (TextView) v.findViewById(R.id.lblIPAddr);



				// Hide the trigger fields
				chkBTTrigger.setVisibility(View.GONE);
				chkWiFiTrigger.setVisibility(View.GONE);
				lblIPAddr.setVisibility(View.GONE);


				// Must run before the radio buttons are set, because it fills mCameraFacing.
				loadSettings();


				// Set radio group value based on user preference front or rear

				mNumCameras = Camera.getNumberOfCameras();

				if (mCameraFacing == 0) {
					rbFront.setChecked(false);
					rbRear.setChecked(true);
				}
				else {
					rbRear.setChecked(false);
					rbFront.setChecked(true);
				}


				// With one camera the rear choice is disabled. The change listener is attached
				// only when exactly two cameras exist, and attaching it after the setChecked calls
				// above keeps the initial selection from restarting the camera.
				if (mNumCameras == 1) { // Single camera
					rbRear.setEnabled(false);
				}
				else { // 2 cameras
					if (mNumCameras == 2) {
						rgCamera.setOnCheckedChangeListener(this);
					}
				}




				spinSize.setOnItemSelectedListener(new CamSizeSelectedListener(this));

				btnFlash.setOnClickListener(this);
				chkBTTrigger.setOnClickListener(this);
				chkWiFiTrigger.setOnClickListener(this);
				chkGDrive.setOnClickListener(this);
				chkDelAfter.setOnClickListener(this);
				v.findViewById(R.id.btnSetBaseInfo).setOnClickListener(this);




			}
			catch (Exception e) {

				Log.e(TAG, "onCreateView", e);
				ErrorReporter.getInstance().handleException(e);

			}
		}
		// If an exception was caught, v may be null or only partly wired.
		return v;
	}



	private void setSizeSpinner() {

		try {

			mSizes = new ArrayList<String>();

			// Entries are formatted height first, as "480 x 640", so a saved Base_CamSize string
			// must use the same format for loadSettings to find it.
			for (Camera.Size s : myApp.camera.supportedSizes) {

				mSizes.add(s.height + " x " + s.width);

			}

			// A new list and adapter are built on each call and replace the previous ones.
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mSizes);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

			spinSize.setAdapter(adapter);
		}
		catch (Exception e) {

			Log.e(TAG, "setSizeSpinner", e);
			ErrorReporter.getInstance().handleException(e);


		}
	}


	private void loadSettings() {

		try {

			// Load saved settings
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());

			mCameraFacing = prefs.getInt("CameraFacing", 0);
			myApp.camera.setCameraId(mCameraFacing);

			// The size list has to exist before the saved size is looked up in mSizes.
			setSizeSpinner();

			// Set size spinner
			String s = prefs.getString("Base_CamSize", null);
			if (s != null) {

				int i = mSizes.indexOf(s);

				spinSize.setSelection(i);

			}

			mFlashSetting = prefs.getInt("Flash", 0);

			chkBTTrigger.setChecked(prefs.getBoolean("ActAsBTTrigger", false));
			chkWiFiTrigger.setChecked(prefs.getBoolean("ActAsWiFiTrigger", false));

			chkGDrive.setChecked(prefs.getBoolean("GDriveOn", false));
			chkDelAfter.setChecked(prefs.getBoolean("GDriveDelete", false));



			setFlashButton();
		}
		catch (Exception e) {

			Log.e(TAG, "loadSettings", e);
			ErrorReporter.getInstance().handleException(e);


		}
	}

	/**
	 * Writes only the facing, the flash mode and the four checkboxes; commit blocks until the
	 * preferences are written.
	 */
	private void saveSettings() {

		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());

			// Save to settings
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("CameraFacing", mCameraFacing);
			editor.putInt("Flash", mFlashSetting);

			editor.putBoolean("ActAsBTTrigger", chkBTTrigger.isChecked());
			editor.putBoolean("ActAsWiFiTrigger", chkWiFiTrigger.isChecked());

			editor.putBoolean("GDriveOn", chkGDrive.isChecked());
			editor.putBoolean("GDriveDelete", chkDelAfter.isChecked());

			// Commit saves settings
			editor.commit();
		}
		catch (Exception e) {

			Log.e(TAG, "saveSettings", e);
			ErrorReporter.getInstance().handleException(e);


		}
	}


	private void setFlashButton() {

		// Values outside 0..2 leave the button and label unchanged.
		switch (mFlashSetting) {

		case 0:
			btnFlash.setImageResource(R.drawable.flash_automatic);
			lblFlash.setText("Auto");
			break;

		case 1:
			btnFlash.setImageResource(R.drawable.flash_on);
			lblFlash.setText("On");
			break;

		case 2:
			btnFlash.setImageResource(R.drawable.flash_off);
			lblFlash.setText("Off");
			break;

		}


	}


	public void onClick(View v) {

		try {

			if (v.getId() == R.id.btnFlash) {
				// Cycles 0, 1, 2 and back to 0: Off (2) becomes 3, which wraps to Auto (0), and
				// then the new mode is shown and saved.
				mFlashSetting++;
				if (mFlashSetting > 2) {
					mFlashSetting = 0;
				}
				setFlashButton();
				saveSettings();
			}

			if (v.getId() == R.id.btnSetBaseInfo) {

				// Start triggershot web page

				Uri uriUrl = Uri.parse("http://www.photoapps.example/triggershot.aspx");
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));

			}

			// A click on any of the four checkboxes saves all settings at once, reading each
			// checkbox's current state.
			if (v.getId() == R.id.chkSetBaseBTTrigger || v.getId() == R.id.chkSetBaseIPTrigger || v.getId() == R.id.chkSetBaseUseGDrive || v.getId() == R.id.chkSetBaseDeleteAfter)
			{
				saveSettings();

			}


		}
		catch (Exception e) {

			Log.e(TAG, "onClick", e);
			ErrorReporter.getInstance().handleException(e);


		}
	}


	/**
	 * @param group
	 *            - the radio group holding the camera choices
	 * @param checkedId
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Handle choice of front or rear camera

		try {

			lblError.setText("");
			// Any checked id other than the rear button, including none, counts as front.
			if (rgCamera.getCheckedRadioButtonId() == R.id.rbSetBaseRearCamera) {
				mCameraFacing = 0;
			}
			else {
				mCameraFacing = 1;
			}

			// The camera is stopped and its picture size reset before its id changes, and it is
			// restarted afterwards with the new id.
			myApp.camera.stopCamera();
			myApp.camera.setPictureSize(0, 0);

			myApp.camera.setCameraId(mCameraFacing);

			// On failure the error label is shown and the new facing is not saved, though
			// mCameraFacing already holds it.
			if (!myApp.camera.startCamera()) {

				lblError.setText("Error resetting camera!");

			}
			else {

				// On success the camera is paused, the spinner is rebuilt from the new camera's
				// sizes, and the choice is saved.
				myApp.camera.pauseCamera();
				setSizeSpinner();

				//Store setting

				saveSettings();
			}

		}
		catch (Exception e) {

			Log.e(TAG, "onCheckedChanged", e);
			ErrorReporter.getInstance().handleException(e);


		}
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {

			// Only logs the request and result codes.
			Log.i(TAG, "BASE onActivityResult:" + requestCode + ", res:" + resultCode);
		}
		catch (Exception e) {

			Log.e(TAG, "onActivityResult", e);
			ErrorReporter.getInstance().handleException(e);


		}


	}


}
