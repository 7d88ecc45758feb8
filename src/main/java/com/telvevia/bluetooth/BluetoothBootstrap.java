package com.telvevia.bluetooth;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;

/**
 * Registered with the runtime under "com.telvevia.bluetooth"; the runtime makes the module through
 * it when a script first requires that id.
 */
public class BluetoothBootstrap implements KrollExternalModule
{
	@Override
	public KrollModule createModule() throws Exception
	{
		return new BluetoothModule();
	}
}
