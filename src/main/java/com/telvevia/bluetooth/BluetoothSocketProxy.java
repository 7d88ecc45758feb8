/*
 * Wraps one RFCOMM Bluetooth socket for script code, taken either from the constructor after an
 * accept or built by processProperties from the uuid, remoteDevice and secure options. connect
 * starts a ConnectThread that blocks in connect; on success it starts a ReadWriteThread and fires
 * connected, and on failure it fires error and closes the socket. The ReadWriteThread fires
 * receivedData for each read and disconnected when reading fails, while write sends bytes on the
 * caller's thread. Closing is guarded by the proxy's monitor, shared by close, cancel and the
 * connect failure path.
 */
package com.telvevia.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollPropertyChange;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyListener;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;

import ti.modules.titanium.BufferProxy;

public class BluetoothSocketProxy extends KrollProxy implements KrollProxyListener
{
	private static final String LCAT = "BluetoothModule";

	BluetoothSocket mSocket;
	ConnectThread mConnectThread;
	ReadWriteThread mReadWriteThread;
	
	/**
	 * Read chunk size in bytes; each ReadWriteThread allocates its buffer from this once when it
	 * starts, so a change applies only to a ReadWriteThread started afterwards.
	 */
	private int readBufferSize = 32768;
	
	public BluetoothSocketProxy()
	{
		super();
		
		// Registers this proxy as its own model listener; the listener callbacks at the end of the
		// class are empty.
		setModelListener(this);
	}
	
	public BluetoothSocketProxy(BluetoothSocket socket)
	{
		// A socket given here makes any later processProperties call only log a warning, since
		// that method builds a socket only while mSocket is null.
		mSocket = socket;
	}
	
	@Kroll.method
	public void connect()
	{
		// A running attempt goes on: cancelling it would close mSocket, which a new attempt then
		// could not connect.
		if (mConnectThread != null && mConnectThread.isAlive())
		{
			return;
		}
        mConnectThread = new ConnectThread();
		mConnectThread.start();
	}

	@Kroll.method
	public void cancelConnect()
	{
		// Closing the socket is the only way to interrupt the blocking connect; the thread then
		// takes its error path and fires error.
		if (mConnectThread != null && mConnectThread.isAlive())
		{
			mConnectThread.cancel();
		}
		else {
			Log.w(LCAT, "cancelConnect called while connection attempt not in progress.");
		}
	}

	@Kroll.method
	public boolean isConnecting()
	{
		return (mConnectThread != null && mConnectThread.isAlive());
	}
	
	@Kroll.method
	void close()
	{
		// Synchronized to prevent parallel attempts to connect, and read/write operations.
		synchronized (this) {
			if (mSocket != null) {
				try {
					mSocket.close();
					// Only a successful close clears the field, after which isConnected reports
					// false, getRemoteDevice returns null and a later connect fails at once with
					// an IOException.
					mSocket = null;
				}
				catch (IOException e) {
	        		KrollDict jsEvent = new KrollDict();
	    			jsEvent.put("errorMessage", "Socket close failed with IOException: " + e);
					jsEvent.put("socket", this); 
	    			fireEvent("error", jsEvent);
				}
			}
		}
	}

	@Kroll.method
	public void write(BufferProxy buffer)
	{
		ReadWriteThread r;
	    // Synchronize a copy of the ReadWriteThread
	    synchronized (this) {
	        // The lock only guards reading the thread field; the write itself runs outside it so a
	        // slow write does not hold up close or cancel. Writes before a connection is up, or
	        // after the reader has stopped, are dropped without an event.
	        if (mReadWriteThread == null || !mReadWriteThread.isAlive())
	        	return;
	        r = mReadWriteThread;
	    }
	    // Runs on the caller's thread, not on the ReadWriteThread; a failure fires error with this
	    // proxy as socket.
	    r.write(buffer.getBuffer());
	}

	@Kroll.getProperty @Kroll.method
	public boolean isConnected()
	{
		boolean isConnected;
		if (mSocket == null) {
			isConnected = false;
		}
		else {
			// Use Java-voodoo to invoke the BluetoothSocket method, which older API levels lack
			Utils.InvokeMethodResult result =
				Utils.invokeMethod(mSocket, "isConnected", null, null);
			// invokeMethod catches any reflection or invocation failure into result.exception, so
			// a socket without the method reads as not connected rather than throwing.
			if (result.exception != null) {
				Log.d(LCAT, "Could not determine socket state; API level not high enough?");
				Log.d(LCAT, result.exception.toString());
				isConnected = false;
			}
			else {
				isConnected = (Boolean)result.value;
			}
		}
		return isConnected;
	}
	
	@Kroll.getProperty
	public BluetoothDeviceProxy getRemoteDevice()
	{
		return (mSocket != null) ? new BluetoothDeviceProxy(mSocket.getRemoteDevice()) : null;
	}
	
    @Kroll.getProperty
    public int getReadBufferSize()
    {
    	return readBufferSize;
    }
    
    @Kroll.setProperty
    public void setReadBufferSize(int newReadBufferSize)
    {
    	readBufferSize = newReadBufferSize;
    }
	
	/**
	 * Called by ConnectThread after a successful connect and by the server proxy right after
	 * accept; mSocket must be set, as the thread's constructor reads its streams.
	 */
	public void startReadWriteThread()
	{
        mReadWriteThread = new ReadWriteThread();
        mReadWriteThread.start();
	}
	
	@Override
    public void processProperties(KrollDict properties)
    {
		// uuid and remoteDevice are both required; a missing one is only logged and leaves mSocket
		// null, so a later connect fails.
		if (mSocket == null) {
    		boolean secure = false;
    		if (properties.containsKey("secure"))
    		    secure = properties.getBoolean("secure");
    		if (properties.containsKey("uuid")) {
    		    // A four-character uuid is extended to the Bluetooth base UUID, e.g. "1101"
    		    // becomes "00001101-0000-1000-8000-00805f9b34fb"; other strings go to
    		    // UUID.fromString unchanged.
    		    UUID uuid = UUID.fromString(Utils.extendUUID(properties
				    .getString("uuid")));
    		    if (properties.containsKey("remoteDevice")) {
    		        BluetoothDeviceProxy deviceProxy =
    		            (BluetoothDeviceProxy) properties.get("remoteDevice");
    		        try {
	    		        // secure defaults to false, so without the option an insecure RFCOMM
	    		        // socket is created.
	    		        if (secure)
	    		            mSocket = deviceProxy.getBluetoothDevice().createRfcommSocketToServiceRecord(uuid);
	    		        else
	    		            mSocket = deviceProxy.getBluetoothDevice().createInsecureRfcommSocketToServiceRecord(uuid);
    		        }
    		        catch (IOException e) {
                		KrollDict jsEvent = new KrollDict();
            			jsEvent.put("errorMessage", "Could not create socket: " + e);
            			fireEvent("error", jsEvent);
    		        }
    		    }
    		    else
            		Log.e(LCAT, "remoteDevice is a mandatory parameter");
    		}
    		else
        		Log.e(LCAT, "uuid is a mandatory parameter");
		}
		else {
			Log.w(LCAT, "Changing properties post-creation is not supported.");
		}
    }
    
	private class ConnectThread extends Thread
	{
	    public void run()
	    {
	        // Blocking call
	        try {
	            // cancel() closes the socket from another thread, which makes this call throw and
	            // take the error path. A socket cleared by close() fails the same way.
	            if (mSocket == null)
	                throw new IOException("socket closed");
	            mSocket.connect();
	        }
	        catch (IOException e) {
        		KrollDict jsEvent = new KrollDict();
    			jsEvent.put("errorMessage", "Socket connection attempt failed with IOException: " + e);
				jsEvent.put("socket", BluetoothSocketProxy.this); 
    			fireEvent("error", jsEvent);
	            // Close the socket
	            try {
	            	// Synchronized to prevent parallel attempts to close, the socket
	    	    	synchronized (BluetoothSocketProxy.this) {
	            		if (mSocket != null)
		    	    		mSocket.close();
	    	    	}
	            }
	            catch (IOException e2) {
	            	KrollDict jsEvent1 = new KrollDict();
	            	jsEvent1.put("errorMessage", "Unable to close socket during connect failed with IOException: " + e2);
					jsEvent1.put("socket", BluetoothSocketProxy.this); 
	            	fireEvent("error", jsEvent1);
	            }
	            
	            return;
	        }

	        // Do work to manage the connection (in a separate thread)
	        startReadWriteThread();
    		// The reader is started before connected fires, so data arriving right after the event
    		// is already being read.
    		KrollDict jsEvent = new KrollDict();
			jsEvent.put("socket", BluetoothSocketProxy.this); 
    		fireEvent("connected", jsEvent);
	    }

	    /* Closes the socket to abort the connection attempt */
	    public void cancel()
	    {
	        try {
	        	// Synchronized to prevent parallel attempts to close the socket
	        	synchronized (BluetoothSocketProxy.this) {
	        		if (mSocket != null)
	        			mSocket.close();
	        	}
	        }
	        catch (IOException e) {
        		KrollDict jsEvent = new KrollDict();
    			jsEvent.put("errorMessage", "Could not close socket: " + e);
				jsEvent.put("socket", BluetoothSocketProxy.this); 
    			fireEvent("error", jsEvent);
	        }
	    }
	}
	
	private class ReadWriteThread extends Thread
	{
	    private final InputStream mInStream;
	    private final OutputStream mOutStream;
	 
	    public ReadWriteThread()
	    {
	        InputStream tmpIn = null;
	        OutputStream tmpOut = null;
	 
	        // Get the input and output streams, using temp objects because
	        // member streams are final
	        try {
	            tmpIn = mSocket.getInputStream();
	            tmpOut = mSocket.getOutputStream();
	        }
	        catch (IOException e) {
	            Log.e(LCAT, "temp sockets not created", e);
	        }
	 
	        mInStream = tmpIn;
	        mOutStream = tmpOut;
	    }
	 
	    public void run()
	    {
	        // A read fills at most readBufferSize bytes; with the default 32768 and a read
	        // returning 10 bytes, receivedData carries a 10-byte copy, so this buffer can be
	        // reused for the next read.
	        byte[] buffer = new byte[readBufferSize];
	        int byteCount;
	 
	        // Keep listening to the InputStream until an exception occurs
	        while (true) {
	            try {
	                // Read from the InputStream
	                byteCount = mInStream.read(buffer);

	        		KrollDict jsEvent = new KrollDict();
	        		jsEvent.put("data", new BufferProxy(Arrays.copyOf(buffer, byteCount)));
	        		jsEvent.put("socket", BluetoothSocketProxy.this); 
		    		fireEvent("receivedData", jsEvent);
	            }
	            catch (IOException e) {
	        		KrollDict jsEvent = new KrollDict();
	    			jsEvent.put("message", e.getLocalizedMessage());
					jsEvent.put("socket", BluetoothSocketProxy.this); 
	    			// Any read failure, including one caused by close from another thread, ends
	    			// the loop and is reported as disconnected rather than error.
	    			fireEvent("disconnected", jsEvent);
	                break;
	            }
	        }
	    }
	 
	    /* Sends data to the remote device */
	    public void write(byte[] buffer)
	    {
	        try {
	            mOutStream.write(buffer);
	        }
	        catch (IOException e) {
        		KrollDict jsEvent = new KrollDict();
    			jsEvent.put("errorMessage", "Socket write failed with IOException: " + e);
				jsEvent.put("socket", BluetoothSocketProxy.this); 
    			fireEvent("error", jsEvent);
	        }
	    }
	}
	
	@Override
	public void listenerAdded(String type, int count, KrollProxy proxy) {}

	@Override
	public void listenerRemoved(String type, int count, KrollProxy proxy) {}

	@Override
	public void propertiesChanged(List<KrollPropertyChange> changes, KrollProxy proxy) {}

	@Override
	public void propertyChanged(String key, Object oldValue, Object newValue, KrollProxy proxy) {}
}
