/*
 * Stand-in for the script runtime's value conversions.
 */
package org.appcelerator.titanium.util;

import java.util.HashMap;

public class TiConvert
{
	/**
	 * A Boolean as it is, any other value by its text ("true" in any case); a missing value is false.
	 */
	public static boolean toBoolean(HashMap<String, Object> map, String key)
	{
		Object value = map.get(key);
		return (value instanceof Boolean) ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
