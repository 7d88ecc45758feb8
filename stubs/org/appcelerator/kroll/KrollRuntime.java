/*
 * Stand-in for the script runtime. It runs no JavaScript: a script handed to it is logged and kept,
 * by file name with its source as read through the asset crypt, in the order it was handed over.
 */
package org.appcelerator.kroll;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.appcelerator.kroll.common.Log;

public abstract class KrollRuntime
{
	private static KrollRuntime instance;

	private final List<String> scriptsRun = new CopyOnWriteArrayList<>();
	private final Map<String, String> sources = new ConcurrentHashMap<>();

	public static void init(Context context, KrollRuntime runtime)
	{
		instance = runtime;
	}

	public static KrollRuntime getInstance()
	{
		return instance;
	}

	public void runModule(String source, String filename)
	{
		Log.d("KrollRuntime", "Running " + filename + " (" + source.length() + " characters)");
		sources.put(filename, source);
		scriptsRun.add(filename);
	}

	public List<String> getScriptsRun()
	{
		return scriptsRun;
	}

	public String getSource(String filename)
	{
		return sources.get(filename);
	}
}
