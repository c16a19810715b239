/*
 * Turns accelerometer readings into a vibration trigger. Readings more than TIME_THRESHOLD apart
 * are compared with the previous one; enough force counts as a shake, and SHAKE_COUNT shakes after
 * SHAKE_DURATION since the last start trigger one snap or the repeating task. Status strings go to
 * the owner's listener and exceptions are stored in mLastError.
 */
package com.calnerix.triggershot;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class VibSensorListener implements SensorEventListener
{
final Set_Vib owner;

VibSensorListener(Set_Vib owner)
{
	this.owner = owner;
}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy)
{
}

@Override
public void onSensorChanged(SensorEvent event)
{
	try
	{
		String message = "";
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			long now = System.currentTimeMillis();
			// Readings arriving while the trigger is not started stop it instead of being
			// evaluated.
			if(!owner.isStarted)
			{
				owner.StopTrigger();

				return;
			}

			// More than 100 ms without a strong reading ends an active vibration and its repeat
			// task.
			if(owner.mNotifyCount > 0 && now - owner.mLastForce > 100L)
			{
				owner.mNotifyCount = 0;
				message = "Vib. Stop";
				owner.mHandler.removeCallbacks(owner.mUpdateTimeTask);
			}

			// Shakes further apart than SHAKE_TIMEOUT do not add up.
			if(now - owner.mLastForce > Set_Vib.SHAKE_TIMEOUT) owner.mShakeCount = 0;

			if(now - owner.mLastTime > Set_Vib.TIME_THRESHOLD)
			{
				long elapsed = now - owner.mLastTime;
				// Force is the absolute change in the axis sum per elapsed millisecond times
				// 10000; a change of 0.5 over 50 ms gives 100.
				float force = Math.abs(event.values[0] + event.values[1] + event.values[2] - owner.mLastX - owner.mLastY - owner.mLastZ) / elapsed * 10000.0F;
				if(force > owner.mValSens)
				{
					++owner.mShakeCount;
					if(owner.mShakeCount >= Set_Vib.SHAKE_COUNT && now - owner.mLastShake > Set_Vib.SHAKE_DURATION)
					{
						owner.mLastShake = now;
						owner.mShakeCount = 0;
						message = "Vib. Start";
						owner.mNotifyCount = 1;
						owner.mHandler.removeCallbacks(owner.mUpdateTimeTask);
						// A positive mills repeats snaps through VibRepeatTask; zero or less snaps
						// once.
						if(owner.mills > 0L)
							owner.mHandler.post(owner.mUpdateTimeTask);
						else
						{
							Log.d("TShot", "TriggerVib SNAP");
							owner.myApp.camera.snapPicture();
						}
					}

					owner.mLastForce = now;
				}
				else if(message.length() == 0)
				{
					// Weak readings report the force divided by 3 and truncated, unless a stop
					// message is already set.
					message = "Vib. None:" + (int) (force / 3.0F);
				}

				// The baseline moves only for readings past the time threshold.
				owner.mLastTime = now;
				owner.mLastX = event.values[0];
				owner.mLastY = event.values[1];
				owner.mLastZ = event.values[2];
			}

			if(owner.mOnChangedEvent != null && message.length() > 0) owner.mOnChangedEvent.onChanged(message);
		}
	}
	catch(Exception e)
	{
		owner.mLastError = "ERROR:" + e.getMessage();
	}
}
}
