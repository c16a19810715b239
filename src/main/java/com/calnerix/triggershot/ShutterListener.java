package com.calnerix.triggershot;

import android.hardware.Camera;

class ShutterListener implements Camera.ShutterCallback
{
	final CameraController owner;
	ShutterListener(CameraController owner){
		this.owner = owner;
	}
	
	@Override
	public void onShutter()
	{
		// Nothing to do when the shutter fires.
	}
}
