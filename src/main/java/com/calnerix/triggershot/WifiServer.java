/*
 * Holds the state of a TCP server on the device's Wi-Fi address, which it shares with the
 * ServerThread started by start. The constructor turns the WifiInfo integer address into dotted
 * text. The thread fills serverSocket, clientSocket, reader, writer and connected, and it loops
 * while running is true. closeConnection ends the client connection and, when asked to stop, the
 * listening socket as well; send writes text to the current client. Errors and status go to an
 * optional Handler as messages, and the last exception is kept.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiServer {
	String logTag = "TShot";
	private Context context;
	String ipAddress;
	int port;
	ServerSocket serverSocket = null;
	Socket clientSocket = null;
	OutputStreamWriter writer;
	InputStreamReader reader;
	boolean running=false;
	boolean connected;
	Exception lastError=null;
	Handler handler=null;

	
	
	public WifiServer(Context ctx, int port) {
		context=ctx;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// The low byte holds the first octet, so 0x0100A8C0 formats as 192.168.0.1.
		ipAddress = String.format("%d.%d.%d.%d",
		   (ip & 0xff),
		   (ip >> 8 & 0xff),
		   (ip >> 16 & 0xff),
		   (ip >> 24 & 0xff));
		this.port=port;
	}


	/**
	 * running is set before the thread starts so that its loop runs. A true result means only that
	 * the thread was started; socket errors come later through the handler.
	 */
	public boolean start() {
		boolean ret=true;
		try {
			// Start the Socket and Listen for Client connection
			running=true;
			Runnable r = new ServerThread(this);
			new Thread(r).start();
		} catch (Exception e) {
			lastError=e;
			connected = false;
			e.printStackTrace();
			ret=false;
		} 
		return ret;
	    
	}
	

	/**
	 * With run true, only the client is closed, so the thread can accept again. With run false,
	 * the server socket is also closed and cleared, and the loop stops. The fields are nulled in
	 * finally even if a close throws.
	 */
	public void closeConnection(boolean run) {
		try {
			this.running=run;
			if (null!=writer) writer.close();
			if (null!=reader) reader.close();
			if (null!=clientSocket) clientSocket.close();
			if (!run && null!=serverSocket) {
				serverSocket.close();
				serverSocket=null;
				Log.i(logTag,"ServerSocket closed"); 
			}
		} catch (Exception e) {
			lastError=e;
			e.printStackTrace();
		} finally {
			writer=null;
			reader=null;
			clientSocket=null;
		}
	}
		
	
	/**
	 * Returns false when no client is connected or the write fails.
	 */
	public boolean send( String data ) {
		boolean ret=true;
		try {
			if (connected) {
				writer.write(data);
				writer.flush();
				Log.i(logTag,"WiFi Server Write:"+data);
				return ret;
			} 
		} catch (Exception e) {
			lastError=e;
			notifyError(e.toString());
			e.printStackTrace();
		}
		return false;
	}
	
	final void notifyError( String error ) {
		if (null!=handler) {
			// Errors go out with what set to 2 and status text with 4; if no handler is set,
			// nothing is sent.
			handler.obtainMessage(2, -1, -1, error).sendToTarget();
		}
	}
	
	final void notifyStatus( String data ) {
		if (null!=handler) {
			handler.obtainMessage(4, -1, -1, data).sendToTarget();
		}
	}

	public String getLastError() {
		return (lastError==null ? "" : lastError.toString() );
	}


	public void setHandler(Handler handler) {
		this.handler=handler;
	}

	public void setRunning(boolean running) {
		this.running=running;
	}

}
