/*
 * Runs this device as a Bluetooth RFCOMM server. startServer gets the default adapter, switches it
 * on if it is off, and starts a BluetoothAcceptThread listening under SPP_UUID. An accepted
 * client's socket is stored in socket and served by a BluetoothConnectedThread, which sendMessage
 * writes through. Both threads post to handler with message codes 1 for data, 2 for connected and
 * 3 for disconnected, and statusMessage keeps the latest error text.
 */
package com.calnerix.triggershot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothController {

	public static final UUID SPP_UUID = UUID.fromString("1E335614-3DA4-4C2F-BADD-7BC4C6B975B0");
	  
	String logTag = "TShot";

	private String address = "";
	private String statusMessage = "";
	private String deviceName = "";
	private boolean connected = false;

	public BluetoothAdapter adapter = null;
	
	BluetoothDevice device = null;
	Handler handler = null;
	BluetoothConnectedThread connectedThread = null;
	private BluetoothAcceptThread acceptThread = null;
	public BluetoothSocket socket = null;
	
	

	/**
	 * Returns true only if the accept thread started, and installs the handler only in that case.
	 */
	public boolean start(Handler _handler) {
		boolean result = false;
		try {
			statusMessage = "";

			startServer();
			if (!connected) {
				Log.e(logTag, "BT Startup Not Connect ERROR!");
				statusMessage = "Error connecting to BT Device. " + statusMessage;
			} else {
				setHandler(_handler);
				result = true;
			}
		} catch (Exception e) {
			Log.e(logTag, "BT Startup ERROR!", e);
			statusMessage = "Error starting BT Device. Error:" + e.toString();
		}
		return result;
	}

	public boolean stop() {
		if (connectedThread != null)
			connectedThread.cancel();
		closeSocket();
		return true;
	}

    public String getStatusMessage() {
        return statusMessage;
    }
	 
   
   public boolean startServer(){

		try {
			if (adapter == null)
				adapter = BluetoothAdapter.getDefaultAdapter();

			connected = false;
			statusMessage = "";
			if (adapter != null) {
				// If listening then fails, the accept thread's constructor throws, and the catch
				// below records the message.
				if (!adapter.isEnabled())
					adapter.enable();
				
				acceptThread = new BluetoothAcceptThread(this);
				acceptThread.start();
				
				// connected means the server is listening, not that a client has joined.
				connected = true;
			}
		} catch (Exception e) {
			connected = false;
			statusMessage = e.getMessage();
		}
		return connected;
		
	}
	
	public void shutdown(){
		if (acceptThread != null)
	    	acceptThread.closeServer();	
		acceptThread = null;
		stop();
	}
	
	/**
	 * Sends a message
	 */
	public boolean sendMessage(String message) {
		boolean result = true;
		try {
			if (connectedThread == null) {
				statusMessage = "No connected.";
				return false;
			} else {
				connectedThread.write(message.getBytes());
			}
		} catch (Exception ex) {
			result = false;
			statusMessage = ex.getMessage();
		}
		return result;
	}

	/**
	 * Returns true if the socket was closed or there was none. A failed close leaves socket and
	 * connected unchanged.
	 */
	public boolean closeSocket() {
		boolean result = false;
		try {
			if (socket != null)
				socket.close();
			result = true;
			socket = null;
			connected = false;
		} catch (IOException e) {
		}
		return result;
	}

	
	
	public void setHandler(Handler _handler) {
		handler = _handler;
	}

}
