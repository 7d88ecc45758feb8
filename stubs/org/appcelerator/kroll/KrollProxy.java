/*
 * Stand-in for the script runtime's proxy base class: the native side of a script object. It keeps
 * the listeners a script adds per event name and delivers fired events to them, hands a new proxy
 * its creation properties through the model listener, and gives the current activity.
 */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.appcelerator.titanium.TiApplication;

public class KrollProxy
{
	// Events are fired from background threads too, so both levels are safe to use concurrently.
	private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();
	private KrollProxyListener modelListener;

	public void addEventListener(String eventName, Consumer<Object> listener)
	{
		listeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void fireEvent(String eventName, Object data)
	{
		for (Consumer<Object> listener : listeners.getOrDefault(eventName, List.of())) {
			listener.accept(data);
		}
	}

	public void setModelListener(KrollProxyListener listener)
	{
		modelListener = listener;
	}

	/**
	 * What the runtime does when a script creates this proxy with a dictionary of properties.
	 */
	public void handleCreationDict(KrollDict properties)
	{
		if (modelListener != null) {
			modelListener.processProperties(properties);
		}
	}

	public Activity getActivity()
	{
		return TiApplication.getInstance().getCurrentActivity();
	}
}
