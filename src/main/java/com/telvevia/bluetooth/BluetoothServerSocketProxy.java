/*
 * Wraps a Bluetooth server socket for script code: startAccept runs a background thread that
 * blocks in accept and, for each incoming connection, wraps the socket in a BluetoothSocketProxy,
 * starts its read/write thread and fires connectionReceived with it. The thread stops after one
 * connection unless keepListening is true. stopAccept or close ends it by closing the shared
 * server socket, which makes the blocked accept throw and fire error.
 */
package com.telvevia.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.util.TiConvert;

public class BluetoothServerSocketProxy extends KrollProxy
{
	private BluetoothServerSocket mServerSocket;
	private AcceptThread acceptThread;
	
	public BluetoothServerSocketProxy(BluetoothServerSocket serverSocket)
	{
		mServerSocket = serverSocket;
	}
	
	@Kroll.method
	public void startAccept(@Kroll.argument(optional = true) HashMap startProperties)
	{
		// keepListening defaults to true when no options are given or the key is absent.
		boolean keepListening = true;
		if (startProperties != null) {
			if (startProperties.containsKey("keepListening"))
				keepListening = TiConvert.toBoolean(startProperties, "keepListening");
		}
		// A running thread takes the new option: cancelling it would close the server socket, which
		// then accepts nothing more.
		if (acceptThread != null && acceptThread.isAlive()) {
			acceptThread.mKeepListening = keepListening;
			return;
		}
		acceptThread = new AcceptThread(keepListening);
        acceptThread.start();
	}
	
	@Kroll.method
	public void stopAccept()
	{
		// Clearing the field makes isAccepting report false at once, even before the accept thread
		// sees the closed socket and exits.
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
	}

	@Kroll.method
	public boolean isAccepting()
	{
		return acceptThread != null && acceptThread.isAlive();
	}

	@Kroll.method
	public void close()
	{
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			}
			catch (IOException e) {
				KrollDict jsEvent = new KrollDict();
				jsEvent.put("errorMessage", "Server socket close failed with IOException: " + e);
				fireEvent("error", jsEvent);
				return;
			}
			fireEvent("closed", null);
		}
	}
    
	private class AcceptThread extends Thread
	{
		/**
		 * Volatile because startAccept can change it from the caller's thread while run reads it
		 * after each accepted connection.
		 */
		private volatile boolean mKeepListening = true;
	
		public AcceptThread(boolean keepListening)
		{
			mKeepListening = keepListening;
		}
	
		public void run()
		{
			// Accept at least one connection; keep accepting only if requested
			do {
        		KrollDict jsEvent = new KrollDict();
				BluetoothSocket socket;
				// Blocking call
				try {
					socket = mServerSocket.accept();
				}
				catch (IOException e) {
					jsEvent.put("errorMessage", "Server socket accept failed with IOException: " + e);
					fireEvent("error", jsEvent);
					// An accept failure, including one caused by closing the server socket, ends
					// the accept thread.
					return;
				}
				
				BluetoothSocketProxy socketProxy = new BluetoothSocketProxy(socket);
				socketProxy.startReadWriteThread();
    			jsEvent.put("socket", socketProxy);
				fireEvent("connectionReceived", jsEvent);
			} while (mKeepListening);
		}

		public void cancel()
		{
			try {
				mServerSocket.close();
			}
			catch (IOException e) {
        		KrollDict jsEvent = new KrollDict();
    			jsEvent.put("errorMessage", "Could not close server socket: " + e);
    			fireEvent("error", jsEvent);
			}
		}
	}
}
