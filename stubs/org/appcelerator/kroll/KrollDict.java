/*
 * Stand-in for the script runtime's dictionary type: a HashMap of property names to values, as a
 * script's object literal arrives in native code.
 */
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

public class KrollDict extends HashMap<String, Object>
{
	public KrollDict()
	{
	}

	public KrollDict(Map<? extends String, ?> map)
	{
		super(map);
	}

	public String getString(String key)
	{
		Object value = get(key);
		return (value == null) ? null : value.toString();
	}

	public boolean getBoolean(String key)
	{
		return org.appcelerator.titanium.util.TiConvert.toBoolean(this, key);
	}
}
