/*
 * Ties the camera preview to the surface lifecycle. On creation it attaches the controller's
 * holder; on each change it sets the picture format and auto flash and starts the preview; on
 * destruction it stops the preview and removes the frame callback. Each camera step is skipped
 * when no camera is open.
 */
package com.calnerix.triggershot;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

class SurfaceCallback implements SurfaceHolder.Callback {
	
	final CameraController owner;
	SurfaceCallback(CameraController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (owner.camera != null)
			{
				// Uses the controller's holder rather than the holder passed in.
				owner.camera.setPreviewDisplay(owner.holder);
			}
			
			
		}
		catch (Throwable t) {
			Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
			Toast.makeText(owner.context, "surfaceCreated:" + t.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		
		if (owner.camera != null)
		{
			
			owner.setPictureFormat();
			owner.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			owner.lastOrientation = -2; // the chosen flash and size are applied on the next picture

			owner.camera.startPreview();
			Log.i("TShot", "Preview surface started");
			owner.previewing = true;
			owner.paused = true;
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (owner.camera != null)
		{
			
			owner.camera.stopPreview();
			// Removing the callback stops further frames reaching PreviewFrameCallback once the
			// preview has stopped.
			owner.camera.setPreviewCallback(null);
		}
		owner.previewing = false;
		Log.i("TShot", "Preview surface destroyed");

	}
}
