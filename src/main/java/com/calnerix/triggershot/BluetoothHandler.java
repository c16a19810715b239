/*
 * Handles link events on the handler's thread: short payloads are shown as client text, longer
 * ones carry an image assembled across several messages and drawn as the camera view background. A
 * disconnect stops both servers and retries Bluetooth after 2.5 seconds. Any exception is logged,
 * sent to ACRA and shown in the message view.
 */
package com.calnerix.triggershot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

import org.acra.ErrorReporter;

class BluetoothHandler extends Handler
{
final TriggerShotActivity activity;
/**
 * Image being received between messages; null means no image transfer is in progress.
 */
ByteBuffer imageBuffer = null;

BluetoothHandler(TriggerShotActivity activity)
{
	this.activity = activity;
}

@Override
public void handleMessage(Message message)
{
	try
	{
		Log.i("TShot", "remoteHandle what:" + message.what);
		String text;
		switch(message.what)
		{
		case 1:
			byte[] data = (byte[]) message.obj;
			text = new String(data, 0, message.arg1);
			// arg1 is the count of valid bytes in the array; a message of 50 bytes or fewer is
			// treated as plain text.
			if(message.arg1 <= 50)
			{
				activity.messageView.setText("Client:" + text);
				return;
			}

			if(text.startsWith("FILE"))
			{
				// Bytes 4 to 7 hold the total image size as a big-endian int (ByteBuffer's default
				// order), and the rest is the first chunk, so a 200-byte header message supplies
				// 192 image bytes.
				ByteBuffer sizeBuffer = ByteBuffer.allocateDirect(4);
				sizeBuffer.put(data, 4, 4);
				this.imageBuffer = ByteBuffer.allocate(sizeBuffer.getInt(0));
				this.imageBuffer.put(data, 8, message.arg1 - 8);
				return;
			}

			// Long data with no "FILE" header seen first is dropped.
			if(this.imageBuffer == null)
			{
				return;
			}

			this.imageBuffer.put(data, 0, message.arg1);
			// A chunk of 990 bytes or more means more data follows; a shorter chunk ends the
			// image.
			if(message.arg1 >= 990)
			{
				return;
			}

			// Decodes the full capacity, so the buffer must be exactly filled by then.
			Bitmap bitmap = BitmapFactory.decodeByteArray(this.imageBuffer.array(), 0, this.imageBuffer.capacity());
			if(bitmap != null)
			{
				activity.cameraView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
			}
			else
			{
				Log.i("TShot", "BM is NULL!");
			}

			this.imageBuffer = null;
			return;
		case 2:
			activity.messageView.setText("remote Client connected.");
			return;
		case 3:
			activity.messageView.setText("Remote Client disconnected.");
			if(activity.btServer != null)
			{
				activity.btServer.stop();
			}

			if(activity.wifiServer != null)
			{
				activity.wifiServer.setRunning(false);
			}

			activity.btServer = null;
			activity.wifiServer = null;
			// Falls through to default, which only returns.
			postDelayed(activity::startBluetooth, 2500L);
		default:
			return;
		}
	}
	catch(Exception e)
	{
		Log.e("TShot", "BT handleMessage", e);
		ErrorReporter.getInstance().handleException(e);
		activity.messageView.setText("Error in BT handleMessage. " + e.toString());
	}
}
}
