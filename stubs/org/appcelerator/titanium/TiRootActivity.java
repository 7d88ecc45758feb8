/*
 * Stand-in for the script runtime's launcher activity: it becomes the current activity, has the
 * application verify its custom modules, and hands the app's entry script to the runtime.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class TiRootActivity extends Activity
{
	private static final String ENTRY_SCRIPT = "app.js";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TiApplication app = TiApplication.getInstance();
		app.setCurrentActivity(this);
		app.verifyCustomModules(this);
		KrollRuntime.getInstance().runModule(KrollAssetHelper.readAsset(ENTRY_SCRIPT), ENTRY_SCRIPT);
	}
}
