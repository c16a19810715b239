/*
 * Turns light readings into a toggle trigger. Any change between consecutive readings larger than
 * mValSens flips mTriggerOn. Turning on either snaps once or, when mills is positive, starts the
 * repeating timer task on mHandler; turning off cancels it. Every event reports a status to
 * mOnChangedEvent and stores the reading in mLastVal.
 */
package com.calnerix.triggershot;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class LightSensorListener implements SensorEventListener {
	final Set_Light lightSettings;
	
	private float[] lastValues;
	
	LightSensorListener(Set_Light set_Light) {
		lightSettings = set_Light;
		lastValues = new float[] { 0.0F, 0.0F, 0.0F };
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
        try {
        	switch(sensorEvent.sensor.getType()) {
        		case Sensor.TYPE_LIGHT:
        			lastValues = sensorEvent.values.clone();
        			break;
        	}
			int level = (int) lastValues[0];
			// An mLastVal of -1 means there is no previous reading, so the first event is compared
			// with itself and never toggles.
			if (lightSettings.mLastVal == -1) {
				lightSettings.mLastVal = level;
			}
			String lastEvent = "";

			// Example: mLastVal 100, level 250 and mValSens 100 give a change of 150, which
			// toggles; a jump either brighter or darker flips the state.
			if (Math.abs(level - lightSettings.mLastVal) > lightSettings.mValSens) {
				if (lightSettings.mTriggerOn) {
					lightSettings.mTriggerOn = false;
					lightSettings.mHandler.removeCallbacks(lightSettings.mUpdateTimeTask);
					lastEvent = level + " OFF";
				} else {
					lightSettings.mTriggerOn = true;
					lightSettings.mHandler.removeCallbacks(lightSettings.mUpdateTimeTask);
					if (lightSettings.mills > 0) {
						// Snap repeatedly while the trigger is on
						lightSettings.mHandler.post(lightSettings.mUpdateTimeTask);
					} else {
						Log.d("TShot", "TriggerLight SNAP");
						lightSettings.myApp.camera.snapPicture();
					}
					lastEvent = level + " ON"; 
				}
			}

			// lastEvent stays empty when no toggle happened.
			if (null != lightSettings.mOnChangedEvent) {
				lightSettings.mOnChangedEvent.onChanged(lastEvent);
			}
			lightSettings.mLastVal = level;
        } catch (Exception e) {
        	Log.e("TShot", "Light Sensor Error", e);
        	lightSettings.mLastError="ERROR:"+e.getMessage();
        }
	}
	

	
}
