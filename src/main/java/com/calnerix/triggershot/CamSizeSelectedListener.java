/*
 * Saves the camera picture size chosen in an adapter view to the default shared preferences, under
 * the key Base_CamSize.
 */
package com.calnerix.triggershot;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class CamSizeSelectedListener implements AdapterView.OnItemSelectedListener {
	final Set_Base baseSettings;
	/**
	 * Listener for Camera Size Selection
	 */
	CamSizeSelectedListener(Set_Base settings) {
		baseSettings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(baseSettings.getActivity().getBaseContext());
		SharedPreferences.Editor prefEditor = pref.edit();
		// The chosen item is stored as its toString text, and commit writes it synchronously
		// before the method returns.
		prefEditor.putString("Base_CamSize",parent.getItemAtPosition(position).toString());
		prefEditor.commit();
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
