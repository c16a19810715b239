package com.calnerix.triggershot;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Accepts one incoming RFCOMM client, hands it to a connected thread, then stops listening.
 */
class BluetoothAcceptThread extends Thread {
	final BluetoothController owner;
            private final BluetoothServerSocket serverSocket;
     
           public BluetoothAcceptThread(BluetoothController owner) {
               // Use a temporary object that is later assigned to serverSocket,
               // because serverSocket is final
               this.owner = owner;
               
               Log.d(owner.logTag, "BT Server: Waiting for client...");
               
               BluetoothServerSocket tmp = null;
               try {
                   // The remote device must connect with the same service UUID.
                   tmp = owner.adapter.listenUsingRfcommWithServiceRecord("TriggerShot", BluetoothController.SPP_UUID);
               } catch (IOException e) {
                   // startServer reports the failure; no thread runs without a socket
                   throw new IllegalStateException(e.getMessage(), e);
               }
               serverSocket = tmp;
           }
     
           public void run() {
               BluetoothSocket socket = null;
               // Keep listening until exception occurs or a socket is returned
               while (true) {
                   try {
                       // Blocks until a client connects. If closeServer closes the socket, accept
                       // throws, the loop ends and a disconnect is reported.
                       socket = serverSocket.accept();
                   } catch (IOException e) {
                	   Log.e(owner.logTag, "BT Disconnect", e);
                	   // 3: disconnected
           				owner.handler.obtainMessage(3, -1, -1).sendToTarget();
           			   break;
                   }
                   // If a connection was accepted
                   if (socket != null) {
                       // Do work to manage the connection (in a separate thread)
                	   Log.d(owner.logTag, "BT Server: Accepted client...");
                	   // Must be set before the connected thread is built, because its constructor
                	   // reads owner.socket.
                	   owner.socket = socket;
                		// Start the thread to manage the connection and perform transmissions
                		owner.connectedThread = new BluetoothConnectedThread(owner);
                		owner.connectedThread.start();
                		
                		// 2: connected
                		owner.handler.obtainMessage(2, 2, -1, "OK".getBytes()).sendToTarget();
                        
                    	try {
                			// Closes only the listening socket. The accepted client socket stays
                			// open.
                			serverSocket.close();
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                       break;
                   }
               }
           }
     
           /** Will cancel the listening socket, and cause the thread to finish */
           public void closeServer() {
               try {
            	  if (serverSocket != null) 
            		  serverSocket.close();
               } catch (IOException e) { }
           }
       }
