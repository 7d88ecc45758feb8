/*
 * Checks the Bluetooth module that a script gets by requiring its id. It runs against
 * Robolectric's default adapter, whose shadow each test sets up and then reads back through the
 * module. Each test first requires the module in a @Before step, so all calls in a test share the
 * one instance the runtime made for that id. The event tests add plain list listeners, send a
 * system broadcast and drain the main looper before asserting. Between them the tests cover
 * require, adapter control, discovery and its broadcasts, the discoverable request, and paired and
 * remote devices.
 */
package com.telvevia.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torveRix.MyModules.MymodulesActivity;

/** The module a script requires, its adapter control, discovery events and devices. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleTest
{
	/**
	 * Written in upper-case hex pairs, the form checkBluetoothAddress accepts; the same address in
	 * lower case is expected to fail.
	 */
	private static final String ADDRESS = "00:43:A8:23:10:F0";

	private BluetoothModule module;
	/**
	 * The tests set address, scan mode and bonded devices on this adapter's shadow, not through
	 * the module.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void requireModule() throws Exception
	{
		// Goes through V8Runtime.require as a script's require would, so the bootstrap registered
		// for this id makes the module. Because require caches by id, every later call in the same
		// runtime returns this same instance.
		module = (BluetoothModule) ((V8Runtime) KrollRuntime.getInstance()).require("com.telvevia.bluetooth");
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Collects each event's data object in arrival order. fireEvent calls listeners on the firing
	 * thread, so read the list only after broadcast has drained the main looper.
	 */
	private List<Object> listen(String eventName)
	{
		List<Object> received = new ArrayList<>();
		module.addEventListener(eventName, received::add);
		return received;
	}

	private void broadcast(Intent intent)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Robolectric delivers broadcasts to registered receivers only when the main looper runs.
		// Without this idle call, the listener lists would still be empty when the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requireMakesTheModuleOnceThroughItsBootstrap() throws Exception
	{
		// getModuleInstance must hand back the very object that require made.
		assertSame(module, BluetoothModule.getModuleInstance());
		// A second require is answered from the runtime's per-id cache instead of running the
		// bootstrap again.
		assertSame(module, ((V8Runtime) KrollRuntime.getInstance()).require("com.telvevia.bluetooth"));
		// An id with no registered bootstrap gives null rather than throwing.
		assertNull(((V8Runtime) KrollRuntime.getInstance()).require("com.example.unknown"));
	}

	@Test
	public void adapterControl()
	{
		assertTrue(module.isSupported());
		module.enable();
		assertTrue(module.isEnabled());
		assertEquals(BluetoothModule.STATE_ON, module.getState());
		module.disable();
		assertFalse(module.isEnabled());

		assertTrue(module.checkBluetoothAddress(ADDRESS));
		assertFalse(module.checkBluetoothAddress("00:43:a8:23:10:f0"));
		module.setName("Gin scale");
		assertEquals("Gin scale", module.getName());
		// The address is set only on the shadow, so this checks that getAddress reports what the
		// adapter holds.
		shadowOf(adapter).setAddress(ADDRESS);
		assertEquals(ADDRESS, module.getAddress());
		// The module's SCAN_MODE_ constants are compared directly with the value the adapter
		// reports.
		shadowOf(adapter).setScanMode(BluetoothModule.SCAN_MODE_CONNECTABLE);
		assertEquals(BluetoothModule.SCAN_MODE_CONNECTABLE, module.getScanMode());
	}

	@Test
	public void discoveryAndItsBroadcasts()
	{
		// Discovery is only expected to start on an enabled adapter, so enable comes first.
		module.enable();
		assertTrue(module.startDiscovery());
		assertTrue(module.isDiscovering());
		module.cancelDiscovery();
		assertFalse(module.isDiscovering());
		module.startDiscovery();
		module.disable();
		assertFalse("a disabled adapter never reports discovery", module.isDiscovering());

		// Add a listener before its broadcast, since fireEvent reaches only the listeners
		// registered at that moment.
		List<Object> found = listen("deviceFound");
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		// RSSI goes in as a short extra, as the platform sends it. The event must carry it so that
		// it equals the int -61.
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
			.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -61));
		KrollDict event = (KrollDict) found.get(0);
		// Compared with equals, so a new BluetoothDeviceProxy around the same device must match
		// the proxy carried in the event.
		assertEquals(new BluetoothDeviceProxy(device), event.get("device"));
		assertEquals(-61, event.get("RSSI"));

		List<Object> uuids = listen("fetchedUUIDs");
		ParcelUuid spp = ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb");
		broadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
			.putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[] { spp }));
		// UUIDs arrive as ParcelUuid extras and are expected under the key UUIDs, as an Object
		// array of their string forms.
		assertArrayEquals(new Object[] { spp.toString() }, (Object[]) ((KrollDict) uuids.get(0)).get("UUIDs"));

		List<Object> started = listen("discoveryStarted");
		List<Object> finished = listen("discoveryFinished");
		List<Object> changed = listen("stateChanged");
		// These adapter actions are sent with no extras. The counts of exactly one check that each
		// action raises only its own event, and only once.
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(1, started.size());
		assertEquals(1, finished.size());
		assertEquals(1, changed.size());
	}

	@Test
	public void ensureDiscoverableAsksFromTheCurrentActivityUnlessAlreadyDiscoverable()
	{
		// setup makes this activity the application's current activity, as AppStartTest also
		// checks. ensureDiscoverable is expected to start its request from it, and the activity's
		// shadow records that request.
		Activity activity = Robolectric.buildActivity(MymodulesActivity.class).setup().get();
		// Connectable but not discoverable, so a request must be started.
		shadowOf(adapter).setScanMode(BluetoothModule.SCAN_MODE_CONNECTABLE);
		module.ensureDiscoverable();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		// The expected duration is 300 seconds; the 0 is only the fallback if the extra were
		// missing.
		assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

		// Already discoverable, so no activity start is recorded and the next started activity is
		// null.
		shadowOf(adapter).setScanMode(BluetoothModule.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		module.ensureDiscoverable();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void devicesAnswerFromTheAdapterAndTheDevice()
	{
		BluetoothDevice first = adapter.getRemoteDevice(ADDRESS);
		BluetoothDevice second = adapter.getRemoteDevice("00:11:22:33:44:55");
		// Set.of has no fixed order, so the assertions below use contains rather than positions.
		shadowOf(adapter).setBondedDevices(Set.of(first, second));
		// List.of throws on a null element, so this also checks that every returned entry is
		// non-null.
		List<Object> paired = List.of(module.getPairedDevices());
		assertEquals(2, paired.size());
		assertTrue(paired.contains(new BluetoothDeviceProxy(first)));
		assertTrue(paired.contains(new BluetoothDeviceProxy(second)));

		// The proxy is made before the device's shadow is changed. It still reports the name, bond
		// state, type and UUIDs set afterwards, so it reads them at each call.
		BluetoothDeviceProxy remote = module.getRemoteDevice(ADDRESS);
		assertEquals(ADDRESS, remote.getAddress());
		shadowOf(first).setName("Module scale");
		shadowOf(first).setBondState(BluetoothModule.DEVICE_BONDED);
		shadowOf(first).setType(BluetoothModule.DEVICE_TYPE_DUAL);
		shadowOf(first).setUuids(new ParcelUuid[] { ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb") });
		// Makes the shadow's SDP fetch succeed. The count below shows that fetchUUIDs triggered
		// exactly one fetch.
		shadowOf(first).setFetchUuidsWithSdpResult(true);
		assertEquals("Module scale", remote.getName());
		assertEquals(BluetoothModule.DEVICE_BONDED, remote.getBondState());
		assertEquals(BluetoothModule.DEVICE_TYPE_DUAL, remote.getType());
		assertArrayEquals(new Object[] { "00001101-0000-1000-8000-00805f9b34fb" }, remote.getUUIDs());
		assertTrue(remote.fetchUUIDs());
		assertEquals(1, shadowOf(first).getFetchUuidsWithSdpCount());
	}
}
