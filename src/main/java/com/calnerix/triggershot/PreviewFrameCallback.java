/*
 * Turns each camera preview frame into a Bitmap in the controller's lastPicture, with the decoding
 * chosen by preview format. NV21 frames are compressed to JPEG and then decoded, JPEG frames are
 * decoded directly, and RGB_565 frames are copied as raw pixels. Other formats leave lastPicture
 * unchanged, and exceptions are only logged.
 */
package com.calnerix.triggershot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraController owner;

	PreviewFrameCallback(CameraController owner){
		this.owner = owner;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	

		try {
			Camera.Parameters parameters = camera.getParameters();
			int format = parameters.getPreviewFormat();

			// YUV formats require more conversion
			if (format == ImageFormat.NV21) {
				int w = parameters.getPreviewSize().width;
				int h = parameters.getPreviewSize().height;
				// Get the YuV image
				YuvImage yuv_image = new YuvImage(data, format, w, h, null);
				// Convert YuV to Jpeg
				Rect rect = new Rect(0, 0, w, h);
				ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
				// JPEG quality runs from 0 to 100; 50 keeps the intermediate buffer small, since
				// it is only decoded again at once.
				yuv_image.compressToJpeg(rect, 50, output_stream);
				owner.lastPicture = BitmapFactory.decodeByteArray(
						output_stream.toByteArray(), 0, output_stream.size());
				output_stream.close();
			} else if (format == ImageFormat.JPEG) {
				owner.lastPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else if (format == ImageFormat.RGB_565) {
				// raw pixels, not an encoded picture
				owner.lastPicture = Bitmap.createBitmap(parameters.getPreviewSize().width,
						parameters.getPreviewSize().height, Bitmap.Config.RGB_565);
				// The buffer must hold width*height*2 bytes; for example, 640x480 needs 614400. A
				// shorter buffer throws after lastPicture has already been replaced by the blank
				// bitmap.
				owner.lastPicture.copyPixelsFromBuffer(ByteBuffer.wrap(data));
			}

		} catch (Exception ex) {
			Log.e("TShot", "onPreviewFrame", ex);
		}
		
	}

}
