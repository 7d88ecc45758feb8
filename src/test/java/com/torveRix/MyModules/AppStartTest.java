/*
 * Starts the app under Robolectric, which creates the application named in the manifest. It checks
 * what that application publishes: the app info, exactly five external modules registered with the
 * runtime (ti.playservices also as a CommonJS module), and a custom module info for each. Building
 * the launcher activity is then expected to make it current and hand app.js to the runtime. That
 * runtime only records scripts, so the test checks the recorded name and source.
 */
package com.torveRix.MyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application named in the manifest starts, then the launcher activity opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void applicationStartsAndLauncherHandsEntryScriptToRuntime()
	{
		// The cast holds only if the manifest names MymodulesApplication.
		MymodulesApplication app = (MymodulesApplication) RuntimeEnvironment.getApplication();
		assertSame(app, TiApplication.getInstance());
		assertTrue(app.getAppInfo() instanceof MymodulesAppInfo);
		assertEquals("production", app.getAppInfo().getDeployType());
		assertEquals("com.torveRix.MyModules", app.getAppInfo().getId());

		V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
		// Compared as an exact set, so any extra or missing registration fails.
		assertEquals(Set.of("ti.inappbilling", "ti.barcode", "ti.map", "com.telvevia.bluetooth", "ti.playservices"),
			runtime.getExternalModules().keySet());
		assertTrue(V8Runtime.getExternalCommonJsModules().containsKey("ti.playservices"));
		// The four native modules each have an info under their own id, while the info for
		// ti.playservices is marked as a JS module.
		for (String id : new String[] { "ti.inappbilling", "ti.barcode", "ti.map", "com.telvevia.bluetooth" }) {
			assertEquals(id, KrollModule.getCustomModuleInfo(id).getId());
		}
		assertTrue(KrollModule.getCustomModuleInfo("ti.playservices").isJSModule());

		MymodulesActivity activity = Robolectric.buildActivity(MymodulesActivity.class).setup().get();
		assertSame(activity, app.getCurrentActivity());
		// Exactly one script has run, the entry script.
		assertEquals(1, runtime.getScriptsRun().size());
		// The source handed over must equal what the asset crypt gives for app.js, at the fixed
		// length pinned below.
		assertEquals(KrollAssetHelper.readAsset("app.js"), runtime.getSource("app.js"));
		assertEquals(672, runtime.getSource("app.js").length());
	}
}
