package com.telvevia.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;

/**
 * Bluetooth device proxy.
 */
public class BluetoothDeviceProxy extends KrollProxy{

	
	/**
	 * device must not be null, because every accessor and method dereferences it without a check.
	 */
	public BluetoothDeviceProxy(BluetoothDevice device) {
		mBluetoothDevice = device;
	}
	
	/**
	 * Get the bluetooth device.
	 * @return bluetooth device
	 */
	public BluetoothDevice getBluetoothDevice(){
		return mBluetoothDevice;
	}
	
	/**
	 * Compare method, provides support for using indexOf on ArrayLists.
	 */
	public boolean equals(Object o) {
		// Equality follows the wrapped device, so separate proxies for the same device compare
		// equal. Fresh proxies from getPairedDevices can therefore be found with indexOf.
		if(o instanceof BluetoothDeviceProxy){
			return mBluetoothDevice.equals(((BluetoothDeviceProxy) o).getBluetoothDevice());
		}
		return false;
	}

	public int hashCode() {
		return mBluetoothDevice.hashCode();
	}
	
	/**
	 * Get the device name
	 * 
	 * @return device name
	 */
	public String getName(){
		return mBluetoothDevice.getName();
	}
	
	/**
	 * Get the device address
	 * 
	 * @return Address of the remote device  
	 */
	public String getAddress(){
		return mBluetoothDevice.getAddress();
	}
	
	/**
	 * Get the bond state
	 * 
	 * @return Bond state of the remote device
	 */
	public int getBondState(){
		return mBluetoothDevice.getBondState();
	}
	
	/**
	 * Get a string representation of this BluetoothDevice.
	 * Currently this is the hardware address, in upper case hex format.
	 * @return bluetooth address, in upper case hex format
	 */
	public String toString(){
		return mBluetoothDevice.toString();
	}
	
	/**
	 * Create a secure or insecure rfcomm socket to remote device
	 * 
	 * @param properties Dictionary creation properties for socket
	 */
	@Kroll.method
	public BluetoothSocketProxy createSocket(HashMap properties) {
		// Try _not_ to crash on bad input
		BluetoothSocket socket = null;
		
		// Verify the input
		KrollDict opts = new KrollDict(properties);
		// A missing uuid is logged and yields null instead of an exception.
		if (!opts.containsKey("uuid")) {
			Log.w(LCAT, "uuid is a mandatory parameter for BluetoothDevice.connect");
			return null;
		}

		// Create UUID
		String strUuid = Utils.extendUUID(opts.getString("uuid"));
		// Throws IllegalArgumentException if the extended string is not a valid UUID. That
		// exception is not caught here.
		UUID uuid = UUID.fromString(strUuid);

		// A missing or false "secure" key gives an insecure socket.
		try {
			// Secure only when the secure flag is set to true; insecure otherwise
			if (opts.containsKey("secure") && opts.getBoolean("secure")) {
				socket = mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
			} else {
				socket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid);
			}
		} catch (IOException e) {
			// Creation failure is reported to JS as an "error" event carrying errorMessage, and
			// the method returns null.
			KrollDict event = new KrollDict();
			String msg = "Could not create socket: " + e;
			event.put("errorMessage", msg);
			fireEvent("error", event);
			return null;
		}

		return new BluetoothSocketProxy(socket);
	}
	
	/**
	 * Fetch (via an SDP query) any UUIDs supported by the device (experimental).
	 * @return True if the UUID fetch attempt was started successfully
	 */
	@Kroll.method
	public boolean fetchUUIDs() {
		boolean result = false;
		// The method is called by name through Utils.invokeMethod, and any failure is read from
		// res.exception. The result stays false in that case.
		Utils.InvokeMethodResult res = Utils.invokeMethod(mBluetoothDevice, "fetchUuidsWithSdp", null, null);
		if (res.exception != null) {
			Log.d(LCAT, "Could not fetch UUIDs; API level not high enough?");
			Log.d(LCAT, res.exception.toString());
		} else {
			result = (Boolean)res.value;
		}

		return result;
	}

	/**
	 * Get the UUIDs supported by the device (experimental).
	 * @return A string array of UUIDs supported by the device, or null if the query failed
	 */
	@Kroll.method
	public Object[] getUUIDs() {
		// Returns null only when the call itself failed. A device that reports no UUIDs gives an
		// empty array.
		Object[] result = null;
		Utils.InvokeMethodResult res = Utils.invokeMethod(mBluetoothDevice, "getUuids", null, null);
		if (res.exception != null) {
			Log.d(LCAT, "Could not query UUIDs; API level not high enough?");
			Log.d(LCAT, res.exception.toString());
		} else {
			ArrayList<String> jsResult = new ArrayList<String>();
			ParcelUuid[] uuids = (ParcelUuid[])res.value;
			if (uuids != null) {
				for (ParcelUuid uuid : uuids) {
					// Hook into the toString() in Android.os.ParcelUuid
					jsResult.add(uuid.toString());
				}
			}
			result = jsResult.toArray();			
		}
		return result;
	}

	/**
	 * Get the device type (classic, dual mode, LE only, or unknown - experimental).
	 * @return  The type of connection (classic, dual mode, LE only, or unknown)
	 */
	@Kroll.method
	public int getType() {
		// Stays DEVICE_TYPE_UNKNOWN if the call fails.
		int result = BluetoothModule.DEVICE_TYPE_UNKNOWN;  // Default
		Utils.InvokeMethodResult res = Utils.invokeMethod(mBluetoothDevice, "getType", null, null);
		if (res.exception != null) {
			Log.d(LCAT, "Could not query device type; API level not high enough?");
			Log.d(LCAT, res.exception.toString());
		} else {
			result = (Integer)res.value;
		}
		return result;
	}
	
	// The Bluetooth device
	private BluetoothDevice mBluetoothDevice;
	
	private static final String LCAT = "BluetoothModule";
}
