/*
 * Turns magnetometer readings into an on/off trigger that drives snaps through the Set_EMF object
 * passed in. Each event's field magnitude times ten is compared with mValOn to switch on and with
 * mValOff to switch off. Switching on either snaps once or, when mills is positive, starts the
 * repeating timer task on mHandler; switching off cancels that task. Every event reports a status
 * string to mOnChangedEvent, and any exception is stored in mLastError.
 */
package com.calnerix.triggershot;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class EmfSensorListener implements SensorEventListener {
	final Set_EMF emfSettings;
	/**
	 * The last magnetic vector, all zeros until the first magnetic event; events of other types
	 * reuse it.
	 */
	private float[] lastValues;
	EmfSensorListener(Set_EMF set_EMF) {
		emfSettings = set_EMF;
		lastValues = new float[] { 0.0F, 0.0F, 0.0F };

	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
        try {
        	switch(sensorEvent.sensor.getType()) {
        		case Sensor.TYPE_MAGNETIC_FIELD:
        			lastValues = sensorEvent.values.clone();
        			break;
        	}
        	final float MagneticFieldX = lastValues[0];
        	final float MagneticFieldY = lastValues[1];
        	final float MagneticFieldZ = lastValues[2];
        	double MagneticField = Math.sqrt(MagneticFieldX*MagneticFieldX
        			+MagneticFieldY*MagneticFieldY
        			+MagneticFieldZ*MagneticFieldZ );
            // Magnitude in microtesla times ten, truncated: x=30, y=0, z=40 give 50.0 and a level
            // of 500.
            int level = (int) ((float)MagneticField*10.0f);
            String lastEvent = "";
            if (emfSettings.mTriggerOn ) {
                // On and off use separate thresholds, so while the trigger is on, only a level
                // below mValOff turns it off.
                if (level < emfSettings.mValOff) {
                    emfSettings.mTriggerOn = false;
                    emfSettings.mHandler.removeCallbacks(emfSettings.mUpdateTimeTask);
                    lastEvent = level + " OFF";
                } else {
                	lastEvent = level + " ON >" + emfSettings.mValOn;
                }
            } else {
                if (level > emfSettings.mValOn) {
                    emfSettings.mTriggerOn = true;
                    // Pending repeats are removed before posting again, so earlier posts of the
                    // task do not stack.
                    emfSettings.mHandler.removeCallbacks(emfSettings.mUpdateTimeTask);
                    if (emfSettings.mills>0) {
                        // Snap repeatedly while the trigger is on
                        emfSettings.mHandler.post(emfSettings.mUpdateTimeTask);
                    } else {
                    	Log.d("TShot","TriggerEMF SNAP");
                    	emfSettings.myApp.camera.snapPicture();
                    }
                    lastEvent = level + " ON";
                }  else {
                	lastEvent = level + " OFF <" + emfSettings.mValOn;
                }
            }
            if ( null!=emfSettings.mOnChangedEvent ) {
            	emfSettings.mOnChangedEvent.onChanged(lastEvent);
            }
        } catch (Exception e) {
        	// Failures are stored, not logged or rethrown, so the listener keeps receiving events.
        	emfSettings.mLastError="ERROR:"+e.getMessage();
        }
	}	
	
	
}
