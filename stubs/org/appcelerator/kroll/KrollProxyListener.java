/*
 * Stand-in for the script runtime's listener of a proxy's model: creation properties, property
 * changes and event listeners added or removed.
 */
package org.appcelerator.kroll;

import java.util.List;

public interface KrollProxyListener
{
	void processProperties(KrollDict properties);

	void propertyChanged(String key, Object oldValue, Object newValue, KrollProxy proxy);

	void propertiesChanged(List<KrollPropertyChange> changes, KrollProxy proxy);

	void listenerAdded(String type, int count, KrollProxy proxy);

	void listenerRemoved(String type, int count, KrollProxy proxy);
}
