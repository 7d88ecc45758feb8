/*
 * Stand-in for the script runtime's module base class; it also keeps the custom module infos
 * that the application adds, by module id.
 */
package org.appcelerator.kroll;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KrollModule extends KrollProxy
{
	private static final Map<String, KrollModuleInfo> customModuleInfos = new ConcurrentHashMap<>();

	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		customModuleInfos.put(info.getId(), info);
	}

	public static KrollModuleInfo getCustomModuleInfo(String id)
	{
		return customModuleInfos.get(id);
	}
}
