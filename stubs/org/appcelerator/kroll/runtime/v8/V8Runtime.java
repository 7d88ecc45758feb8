/*
 * Stand-in for the script runtime's engine: keeps the external native modules (id to bootstrap
 * class) and CommonJS modules (id to source provider class) registered with it, and does what a
 * script's require does for a native module.
 */
package org.appcelerator.kroll.runtime.v8;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime
{
	private static final Map<String, Class<?>> externalCommonJsModules = new ConcurrentHashMap<>();

	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new ConcurrentHashMap<>();
	private final Map<String, KrollModule> modules = new ConcurrentHashMap<>();

	public void addExternalModule(String id, Class<? extends KrollExternalModule> bootstrap)
	{
		externalModules.put(id, bootstrap);
	}

	public static void addExternalCommonJsModule(String id, Class<?> sourceProvider)
	{
		externalCommonJsModules.put(id, sourceProvider);
	}

	public Map<String, Class<? extends KrollExternalModule>> getExternalModules()
	{
		return externalModules;
	}

	public static Map<String, Class<?>> getExternalCommonJsModules()
	{
		return externalCommonJsModules;
	}

	/**
	 * The module made through the bootstrap registered for the id, made once; null for an id that
	 * was not registered.
	 */
	public synchronized KrollModule require(String id) throws Exception
	{
		KrollModule module = modules.get(id);
		Class<? extends KrollExternalModule> bootstrap = externalModules.get(id);
		if (module == null && bootstrap != null) {
			module = bootstrap.getDeclaredConstructor().newInstance().createModule();
			modules.put(id, module);
		}
		return module;
	}
}
