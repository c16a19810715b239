/*
 * When the camera delivers a captured picture, hands the bytes to a PhotoSaveTask and restarts the
 * preview, which the camera stops after each capture.
 */
package com.calnerix.triggershot;

import android.hardware.Camera;
import android.util.Log;

class PictureTakenCallback implements Camera.PictureCallback
{
	final CameraController owner;
	PictureTakenCallback(CameraController owner){
		this.owner = owner;
	}
	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		Log.d("TShot", "mPictureCallback.onPictureTaken");
		if (data != null)
		{
			new PhotoSaveTask(owner).execute(data);
			
			if (owner.camera != null)
				owner.camera.startPreview();
		}

	}
}
