/*
 * Exercises RFCOMM client and server sockets made from a device proxy, from creation properties
 * and from the module, against Robolectric's shadow sockets. Connecting, accepting and reading
 * fire their events from other threads. So events land in blocking queues, and each expectation
 * waits for its event instead of assuming it has arrived. Every test starts with the adapter
 * enabled, since socket creation fails while it is off. The shadows' blockConnect and
 * unblockConnect hold a connect open, so a test can act while that connect is in progress.
 */
package com.telvevia.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ti.modules.titanium.BufferProxy;

/** Client and server RFCOMM sockets, whose events come from their own threads. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSocketTest
{
	private BluetoothModule module;
	private BluetoothDevice device;

	@Before
	public void requireModule() throws Exception
	{
		module = (BluetoothModule) ((V8Runtime) KrollRuntime.getInstance()).require("com.telvevia.bluetooth");
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:43:A8:23:10:F0");
		// Socket creation fails with the adapter off, so each test starts enabled.
		module.enable();
	}

	private static BlockingQueue<Object> listen(KrollProxy proxy, String eventName)
	{
		BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		// A null payload is stored as an empty string, because LinkedBlockingQueue rejects null
		// and add would throw on the firing thread.
		proxy.addEventListener(eventName, data -> received.add(data == null ? "" : data));
		return received;
	}

	private static KrollDict next(BlockingQueue<Object> events) throws InterruptedException
	{
		// Waits at most five seconds, so a missing event fails the test instead of hanging it.
		Object event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull("event not fired", event);
		// Events without a dictionary come back as null, so use the result only for events known
		// to carry one.
		return (event instanceof KrollDict) ? (KrollDict) event : null;
	}

	@Test
	public void clientSocketConnectsReceivesAndWrites() throws Exception
	{
		// The short uuid "1101" is expected to be accepted in place of the full form.
		BluetoothSocketProxy socket = new BluetoothDeviceProxy(device).createSocket(new HashMap<>(Map.of("uuid", "1101")));
		BlockingQueue<Object> connected = listen(socket, "connected");
		BlockingQueue<Object> received = listen(socket, "receivedData");
		// mSocket is the proxy's platform socket; blocking its shadow keeps the first connect in
		// progress.
		shadowOf(socket.mSocket).blockConnect();
		socket.connect();
		// The test only requires that this second call does not spoil the first attempt, which
		// still delivers its connected event.
		socket.connect(); // while the first attempt runs
		shadowOf(socket.mSocket).unblockConnect();
		// The connected event carries the proxy itself under socket.
		assertSame(socket, next(connected).get("socket"));
		assertTrue(socket.isConnected());

		// Bytes fed into the shadow's input stream must come back as one receivedData event,
		// wrapped in a BufferProxy.
		shadowOf(socket.mSocket).getInputStreamFeeder().write(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((BufferProxy) next(received).get("data")).getBuffer());

		socket.write(new BufferProxy(new byte[] { 9, 8 }));
		byte[] sent = new byte[2];
		// Reading exactly two bytes from the shadow's output sink checks that write passed the
		// buffer through unchanged.
		shadowOf(socket.mSocket).getOutputStreamSink().read(sent);
		assertArrayEquals(new byte[] { 9, 8 }, sent);

		socket.close();
		assertFalse(socket.isConnected());
		BlockingQueue<Object> errors = listen(socket, "error");
		// Connecting after close is expected to fail with an error event whose message contains
		// "socket closed".
		socket.connect();
		assertTrue(next(errors).getString("errorMessage").contains("socket closed"));
	}

	@Test
	public void socketFromCreationPropertiesAndErrorPaths() throws Exception
	{
		BluetoothDeviceProxy deviceProxy = new BluetoothDeviceProxy(device);
		// Without a uuid, createSocket gives null.
		assertNull(deviceProxy.createSocket(new HashMap<>()));
		module.disable();
		BlockingQueue<Object> createErrors = listen(deviceProxy, "error");
		// With the adapter off, createSocket returns null and the device proxy also fires an error
		// starting "Could not create socket".
		assertNull(deviceProxy.createSocket(new HashMap<>(Map.of("uuid", "1101"))));
		assertTrue(next(createErrors).getString("errorMessage").startsWith("Could not create socket"));
		module.enable();

		BluetoothSocketProxy socket = new BluetoothSocketProxy();
		KrollDict properties = new KrollDict();
		properties.put("uuid", "00001101-0000-1000-8000-00805f9b34fb");
		properties.put("remoteDevice", new BluetoothDeviceProxy(device));
		properties.put("secure", true);
		// Builds the socket the way a script's constructor would. handleCreationDict passes the
		// properties to the proxy's model listener, which is expected to build mSocket from uuid,
		// remoteDevice and secure.
		socket.handleCreationDict(properties);
		assertNotNull(socket.mSocket);

		BlockingQueue<Object> errors = listen(socket, "error");
		BlockingQueue<Object> connected = listen(socket, "connected");
		// The held connect is set to throw once released. cancelConnect must then produce an error
		// carrying the exception's text, and the 200 ms poll gives connected a short window to
		// show it never comes.
		shadowOf(socket.mSocket).setConnectException(new IOException("cancelled"));
		shadowOf(socket.mSocket).blockConnect();
		socket.connect();
		assertTrue(socket.isConnecting());
		socket.cancelConnect();
		assertTrue(next(errors).getString("errorMessage").contains("cancelled"));
		assertNull(connected.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void serverSocketAcceptsAReadingSocketAndCloses() throws Exception
	{
		// Without a name, no server socket is made.
		assertNull(module.createServerSocket(new HashMap<>(Map.of("uuid", "1101"))));

		BluetoothServerSocketProxy server = module.createServerSocket(new HashMap<>(Map.of("name", "Gin", "uuid", "1101")));
		BlockingQueue<Object> connections = listen(server, "connectionReceived");
		BlockingQueue<Object> closed = listen(server, "closed");
		// Stopping before any accept is allowed and must not disturb the accept that follows.
		server.stopAccept(); // before any accept
		// keepListening false asks for a single connection, after which accepting ends by itself.
		server.startAccept(new HashMap<>(Map.of("keepListening", false)));
		assertTrue(server.isAccepting());

		// The server's platform socket is private, so it is read by reflection. deviceConnected on
		// its shadow simulates a peer and returns that peer's socket, whose input the accepted
		// proxy reads.
		Field field = BluetoothServerSocketProxy.class.getDeclaredField("mServerSocket");
		field.setAccessible(true);
		android.bluetooth.BluetoothSocket peer = shadowOf((BluetoothServerSocket) field.get(server)).deviceConnected(device);
		BluetoothSocketProxy accepted = (BluetoothSocketProxy) next(connections).get("socket");
		BlockingQueue<Object> received = listen(accepted, "receivedData");
		shadowOf(peer).getInputStreamFeeder().write(new byte[] { 42 });
		assertArrayEquals(new byte[] { 42 }, ((BufferProxy) next(received).get("data")).getBuffer());
		// Waits until the one-connection run has ended, so the next startAccept begins a fresh
		// run.
		while (server.isAccepting())
			Thread.sleep(10);
		// A null options map is accepted.
		server.startAccept(null); // again, after the one-connection run ended
		shadowOf((BluetoothServerSocket) field.get(server)).deviceConnected(device);
		next(connections);

		server.close();
		next(closed);
		// stopAccept after close raises nothing, and accepting stays false.
		server.stopAccept();
		assertFalse(server.isAccepting());
	}
}
