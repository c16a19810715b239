package com.calnerix.triggershot;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the socket on its own thread and posts each chunk to the owner's handler. write runs on
 * the caller's thread.
 */
public class BluetoothConnectedThread extends Thread {
		final BluetoothController owner;
           private final BluetoothSocket socket;
           private final InputStream inStream;
           private final OutputStream outStream;
     
           public BluetoothConnectedThread(BluetoothController owner) {
        	   this.owner = owner;
        	   // Keeps the socket from construction time, so later changes to owner.socket do not
        	   // affect this thread.
        	   this.socket = owner.socket;
        	   InputStream tmpIn = null;
               OutputStream tmpOut = null;
               // Get the input and output streams, using temp objects because member streams are final
               try {
                   tmpIn = socket.getInputStream();
                   tmpOut = socket.getOutputStream();
               } catch (IOException e) { }
     
               inStream = tmpIn;
               outStream = tmpOut;
           }
     
           public void run() {
               byte[] buffer = new byte[1024];  // buffer store for the stream
               int bytes; // bytes returned from read()
               
               
               // Keep listening to the InputStream until an exception occurs
               while (true) {
                   try {
                       // Read from the InputStream
                       bytes = inStream.read(buffer);
                       // Send the obtained bytes to the handler (1: data read)
                       if (owner.handler != null)
                    	   owner.handler.obtainMessage(1, bytes, -1, buffer.clone()).sendToTarget();
                   } catch (IOException e) {
                	   Log.e(owner.logTag, "BT Disconnect", e);
                	   // 3: disconnected
                	   owner.handler.obtainMessage(3, -1, -1).sendToTarget();
                	   break;
                   }
               }
           }
     
           /* Sends data to the remote device */
           public void write(byte[] bytes) {
               try {
                   outStream.write(bytes);
               } catch (IOException e) {
                   // sendMessage reports the failure
                   throw new IllegalStateException(e.getMessage(), e);
               }
           }
     
           /* Closes the connection */
           public void cancel() {
               try {
                   if (socket != null) 
                	   socket.close();
               } catch (IOException e) { }
           }
       }
