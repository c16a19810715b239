package com.calnerix.triggershot;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Thread to wait for Accept on the WIFI Socket
 *
 */
public class ServerThread implements Runnable {
	final WifiServer server;
	
	public ServerThread(WifiServer server) {
		super();
		this.server = server;
	}

	@Override
	public void run() {
		try {
			// Binds only to the Wi-Fi address. A backlog of 0 uses the default queue length.
			server.serverSocket = new ServerSocket(server.port, 0, InetAddress.getByName(server.ipAddress));
			// The 10 ms timeout makes accept return often so that running is re-checked. The
			// resulting SocketTimeoutException is an InterruptedIOException and only restarts the
			// loop.
			server.serverSocket.setSoTimeout(10);    // don't block forever 
			while (server.running) {
				// Block to accept incoming client connections
				server.connected=false;
				try {
					if (server.serverSocket.isClosed()) {
						server.running=false;
						break;
					}
					server.clientSocket = server.serverSocket.accept();
				} catch (InterruptedIOException e) {
					continue;
				} catch (Exception e) {
					// Any other accept failure, including a closed socket, ends the loop.
					server.running=false;
					break;
				}
				// Make read/write objects for data channel
				server.reader = new InputStreamReader(server.clientSocket.getInputStream());
				if (null==server.reader ) {
					Log.e("error", "Input buffer pointer was null!");  // notify the handler of the error, send the message
					server.notifyError("Can't open read socket on server");
					break;
				}
				server.writer = new OutputStreamWriter(server.clientSocket.getOutputStream());
				server.connected=true;
				
				// Once connected: read the value from client
				// Limit our reads to one instruction at a time
				byte[] instruction = new byte[1024];
				// One read of up to 1024 bytes per connection, so a longer or split instruction is
				// cut off. Math.max turns end-of-stream (-1) into 0.
				int cnt = Math.max(0, server.clientSocket.getInputStream().read(instruction));
				
				// Notify the handler
				if (null!=server.handler) {
					// Message 1: arg1 is the byte count and obj is the whole 1024-byte buffer.
					server.handler.obtainMessage(1, cnt, -1, instruction).sendToTarget();
				}
				
				// Closes only the client, and keeps listening for the next one.
				server.closeConnection(true);
			}  // LOOP TO WAIT FOR ANOTHER CONNECTION
			
			// Close the connection and the server socket
			server.closeConnection(false);

			server.notifyStatus("SERVER DISCONNECTED");
			Log.i(server.logTag,"Exit ServerThread"); 
		} catch (Exception e) {
			server.lastError=e;
			server.connected = false;
			server.notifyError(e.toString());
			e.printStackTrace();
		}
	}
}
