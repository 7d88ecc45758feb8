package com.telvevia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

/**
 * Main bluetooth class for the Logical Labs local Bluetooth module for Android.
 */
@Kroll.module
public class BluetoothModule extends KrollModule
{
	/**
	 * Shares the log tag with BluetoothDeviceProxy.
	 */
	private static final String LCAT = "BluetoothModule";

	/**
	 * Same values as the BluetoothAdapter STATE_* constants, so getState results can be compared
	 * with them directly.
	 */
	public static final int STATE_OFF = 10;
	public static final int STATE_ON = 12;
	public static final int STATE_TURNING_OFF = 13;
	public static final int STATE_TURNING_ON = 11;

	/**
	 * Same values as the BluetoothAdapter SCAN_MODE_* constants that getScanMode returns.
	 */
	public static final int SCAN_MODE_CONNECTABLE = 21;
	public static final int SCAN_MODE_CONNECTABLE_DISCOVERABLE = 23;
	public static final int SCAN_MODE_NONE = 20;

	public static final int DEVICE_TYPE_CLASSIC = 1;
	public static final int DEVICE_TYPE_DUAL = 2;
	public static final int DEVICE_TYPE_LE = 3;
	public static final int DEVICE_TYPE_UNKNOWN = 0;

	/**
	 * Taken straight from BluetoothDevice, so they match what getBondState returns.
	 */
	public static final int DEVICE_BONDED = BluetoothDevice.BOND_BONDED;
	public static final int DEVICE_BONDING = BluetoothDevice.BOND_BONDING;
	public static final int DEVICE_NOT_BONDED = BluetoothDevice.BOND_NONE;

	/**
	 * Null on hardware without Bluetooth. Only isSupported and the constructor check for this, so
	 * callers must call isSupported before any other method.
	 */
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * With this false, didPreReleaseExpire always returns false and the constructor never throws.
	 */
	private final boolean isPreRelease = false;
	
	// YYYY-MM-DD
	private final String preReleaseEndDate = "2017-06-30";

	// if PRE-RELEASE is true, add the module name here otherwise null
	private final String moduleName = "Bluetooth Android Module";

	/**
	 * The expiry check runs first, so an expired build throws before it registers any receiver or
	 * sets moduleInstance.
	 */
	public BluetoothModule() throws Exception
	{		
		super();
		
		// Verify the pre-release date (if applicable)
		if (didPreReleaseExpire())
		{
			Log.e(LCAT, "**************************************************");
			Log.e(LCAT, moduleName + " pre-release version expired on " + preReleaseEndDate + "!");
			Log.e(LCAT, "Your app will shut down now.");
			Log.e(LCAT, "Please purchase the release version of the module");
			Log.e(LCAT, "from the Appcelerator Marketplace or contact");
			Log.e(LCAT, "Logical Labs if you continue to see this message.");
			Log.e(LCAT, "support@module-vendor.example.");
			Log.e(LCAT, "**************************************************");

			throw (new Exception("Pre-release expired!"));
		}

		// Each construction overwrites the static instance, so getModuleInstance returns the
		// newest module.
		moduleInstance = this;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null)
		{
			// Register for broadcasts when a device is discovered via inquiry
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// All five actions go to the same mReceiver, which tells them apart by action string.
			TiApplication.getInstance().registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has started
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			TiApplication.getInstance().registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has completed
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			TiApplication.getInstance().registerReceiver(mReceiver, filter);

			// Register for broadcasts when the adapter state changes
			filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			TiApplication.getInstance().registerReceiver(mReceiver, filter);

			// Register for broadcasts when fetchUuidsWithSdp is finished
			filter = new IntentFilter(BluetoothDevice.ACTION_UUID);
			TiApplication.getInstance().registerReceiver(mReceiver, filter);
		}
		else
		{
			Log.w(LCAT, "Device does not support Bluetooth!");
		}
	}
	
	/**
	 * Returns null until a module has been constructed successfully.
	 */
	public static BluetoothModule getModuleInstance(){
		return moduleInstance;
	}

	/**
	 * Whether or not the module is supported on the current device
	 * @return a boolean value indicating whether or not the module is supported on the current device
	 */
	@Kroll.method
	public boolean isSupported(){
		return (mBluetoothAdapter != null);
	}

	/**
	 * Enable device bluetooth
	 * @return a boolean indicating whether or not an attempt to enable bluetooth succeeded
	 */
	@Kroll.method
	public boolean enable(){
		return mBluetoothAdapter.enable();
	}

	/**
	 * Disable device bluetooth
	 * @return a boolean indicating whether or not an attempt to disable bluetooth succeeded
	 */
	@Kroll.method
	public boolean disable(){
		return mBluetoothAdapter.disable();
	}

	/**
	 * Check if bluetooth is currently enabled
	 * @return a boolean indicating if bluetooth is enabled
	 */
	@Kroll.method
	public boolean isEnabled(){
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Start device discovery.
	 * @return a boolean indicating whether or not an attempt to start device discovery succeeded
	 */
	@Kroll.method
	public boolean startDiscovery(){
		boolean success = mBluetoothAdapter.startDiscovery();
		// This is not a reliable check that discovery has started, it is certainly started when the discoveryStarted event is received
		return success;
	}

	/**
	 * Cancel any ongoing device discovery.
	 * @return a boolean indicating whether or not an attempt cancel device discovery succeeded
	 */
	@Kroll.method
	public boolean cancelDiscovery(){
		boolean success = mBluetoothAdapter.cancelDiscovery();
		// This is not a reliable check that discovery has canceled 
		return success;
	}

	/**
	 * Determine if the local device is currently performing discovery.
	 * @return true if device discovery is in progress, false otherwise; false if bluetooth is not enabled
	 */
	@Kroll.method
	public boolean isDiscovering(){
		// isEnabled is checked first, so a disabled adapter always reports false.
		return (isEnabled() && mBluetoothAdapter.isDiscovering());
	}

	/**
	 * A convenience method to make the device discoverable for 5 minutes.
	 */
	@Kroll.method
	public void ensureDiscoverable(){
		// The system request is skipped when the adapter is already connectable and discoverable.
		if (mBluetoothAdapter.getScanMode() != SCAN_MODE_CONNECTABLE_DISCOVERABLE){
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			// 300 seconds is the 5 minutes promised above.
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			// Needs a current activity to launch the system prompt.
			getActivity().startActivity(discoverableIntent);
		}
	}

	/**
	 * Validate a String Bluetooth address, such as "00:43:A8:23:10:F0".
	 * Alphabetic characters must be uppercase to be valid.
	 * 
	 * @return true if the address is formatted correctly, otherwise false
	 */
	@Kroll.method
	public boolean checkBluetoothAddress(String address){
		// This is a static check that does not use the adapter, so it works even without Bluetooth
		// hardware.
		return BluetoothAdapter.checkBluetoothAddress(address);
	}

	/**
	 * Get the bluetooth hardware address of the local device.
	 * 
	 * @return Bluetooth hardware address as string.
	 */
	@Kroll.method
	public String getAddress(){
		return mBluetoothAdapter.getAddress();
	}

	/**
	 * Create a secure or insecure RFCOMM server socket.
	 * 
	 * @param properties Dictionary creation properties for server socket
	 */
	@Kroll.method
	public BluetoothServerSocketProxy createServerSocket(HashMap properties){
		// Try _not_ to crash on bad input
		BluetoothServerSocket socket = null;

		// Verify the input
		KrollDict opts = new KrollDict(properties);
		// Both name and uuid are required. If either is missing, a warning is logged and null is
		// returned.
		if (!opts.containsKey("name") || !opts.containsKey("uuid")){
			Log.w(LCAT, "getServerSocket method requirens name and uuid parameters.");
			return null;
		}

		String name = opts.getString("name");

		String strUuid = Utils.extendUUID(opts.getString("uuid"));
		// Throws IllegalArgumentException if the extended string is not a valid UUID.
		UUID uuid = UUID.fromString(strUuid);

		try{
			// Secure only when the secure flag is set to true; insecure otherwise
			if (opts.containsKey("secure") && opts.getBoolean("secure")){
				socket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(name, uuid);
			}else{
				socket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
			}
		}catch (IOException e){
			// An IOException returns null with no event and no log, unlike createSocket, which
			// fires "error".
			return null;
		}

		return new BluetoothServerSocketProxy(socket);
	}

	/**
	 * Get a returned array of paired devices.
	 * 
	 * @return Array of paired devices.
	 */
	@Kroll.method
	public Object[] getPairedDevices(){
		ArrayList<BluetoothDeviceProxy> result = new ArrayList<BluetoothDeviceProxy>();
		// A new proxy is created for each device on every call. Compare them with equals, not by
		// identity.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice d: pairedDevices){
			result.add(new BluetoothDeviceProxy(d)); // Create a new proxy device for each paired device
		}
		return result.toArray();
	}

	/**
	 * Get the local adapter's Bluetooth name.
	 * @return local bluetooth adapter friendly name
	 */	
	@Kroll.method 
	public String getName() {
		return mBluetoothAdapter.getName();
	}

	/**
	 * Change the local device's Bluetooth friendly name. 
	 * Note: If the local device's name changes, the updated value will be retrieved the next time the getName() method returns with value.
	 * @param name Bluetooth name to change for local device
	 */
	@Kroll.method 
	public void setName(String name) {
		if (!mBluetoothAdapter.setName(name)) {
			Log.w(LCAT, "The adapter refused the name " + name);
		}
	}
	
	/**
	 * Get a returned proxy for the device with the specific bluetooth address.
	 * 
	 * @param address Address to check for a valid bluetooth address, such as "00:43:A8:23:10:F0".
	 * @return BluetoothDeviceProxy instance for the given device address
	 */
	@Kroll.method
	public BluetoothDeviceProxy getRemoteDevice(String address){
		// Android throws IllegalArgumentException for an address that fails checkBluetoothAddress,
		// which includes lowercase hex.
		return new BluetoothDeviceProxy(mBluetoothAdapter.getRemoteDevice(address));
	}

	/**
	 * Get the current Bluetooth scan mode of the local Bluetooth adapter. 
	 * 
	 * @return Current scan mode.
	 */
	@Kroll.method
	public int getScanMode(){
		return mBluetoothAdapter.getScanMode();
	}

	/**
	 * Get the current state of the local Bluetooth adapter. 
	 * 
	 * @return Current state of the Bluetooth adapter.
	 */
	@Kroll.method
	public synchronized int getState(){
		return mBluetoothAdapter.getState();
	}

	// The most recently created module instance
	private static BluetoothModule moduleInstance;

	/**
	 * Receive broadcasts regarding bluetooth events.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
		// Maps each broadcast action to a JS event name. Unrecognized actions fire nothing, and
		// the event dictionary is only filled for ACTION_UUID and ACTION_FOUND.
		public void onReceive(Context context, Intent intent){

			String action = intent.getAction();
			KrollDict event = new KrollDict();
			if (BluetoothDevice.ACTION_UUID.equals(action)){
				// Get the device that was queried for UUIDs
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				event.put("device", new BluetoothDeviceProxy(bluetoothDevice));
				
				// Get the UUIDs copied back as part of the extras
				Parcelable[] parcelableUUIDs = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
				ArrayList<String> jsUUIDs = new ArrayList<String>();
				// A missing or empty extra still sends an empty UUIDs array, never null.
				if (parcelableUUIDs != null && parcelableUUIDs.length > 0) {
					for (int i = 0; i < parcelableUUIDs.length; i++) {
						jsUUIDs.add(parcelableUUIDs[i].toString());
					}
				}
				event.put("UUIDs", jsUUIDs.toArray());
				fireEvent("fetchedUUIDs", event);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)){
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				event.put("device", new BluetoothDeviceProxy(bluetoothDevice));
				
				// Get the RSSI
				short bluetoothRSSI = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				// Boxed as an Integer so JS receives a plain number.
				event.put("RSSI", new Integer(bluetoothRSSI)); // Will be converted to a Number 
				
				fireEvent("deviceFound", event);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
				// Discovery and state events carry no data. The state change does not include the
				// new state, so listeners must call getState.
				fireEvent("discoveryStarted", null);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				fireEvent("discoveryFinished", null);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				fireEvent("stateChanged", null);
			}

		}
	};

	/**
	 * Expects the date to be exactly YYYY-MM-DD, because the fields are cut out by fixed offsets.
	 */
	private boolean didPreReleaseExpire(){
		if (isPreRelease)
		{
			int iYear = Integer.parseInt(preReleaseEndDate.substring(0, 4));
			// Calendar months start at zero, so a month field of "06" becomes 5.
			int iMonth = Integer.parseInt(preReleaseEndDate.substring(5, 7)) - 1;
			int iDay = Integer.parseInt(preReleaseEndDate.substring(8, 10));
			// Expiry is 23:59:59 local time on the end date, so the whole end day still counts as
			// valid.
			Calendar calPreReleaseExpire = new GregorianCalendar(iYear, iMonth, iDay, 23, 59, 59);
			Calendar calNow = Calendar.getInstance();
			if (calNow.after(calPreReleaseExpire))
			{
				return true;
			}
		}
		return false;
	}
}
