/*
 * Boots the Titanium app in a fixed sequence. After base setup it publishes the app info and
 * installs the asset decryptor. It then builds a V8 runtime with each bundled native module's
 * bootstrap class registered and initializes Kroll with that runtime. Last, it records descriptive
 * info for those modules. If any bootstrap class cannot be loaded, the failure is logged and
 * rethrown, so a missing module stops startup instead of leaving the app without it.
 */
package com.torveRix.MyModules;

import android.util.Log;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class MymodulesApplication extends TiApplication
{
	private static final String TAG = "MymodulesApplication";

	@Override
	public void onCreate() {
		// Framework setup runs before any of the app-specific configuration below.
		super.onCreate();

		// The app info has to be assigned before postAppInfo publishes it.
		appInfo = new MymodulesAppInfo(this);
		postAppInfo();

		// The decryptor is installed before the runtime is created, so it is in place for any
		// asset read afterwards.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		// start V8Runtime creation and register the external modules
		V8Runtime runtime= new V8Runtime();

		// for ti.inappbilling v5.0.0 external module
		try {
			// Bootstrap classes are looked up by name at run time; a missing class throws
			// ClassNotFoundException, which the catch below handles.
			runtime.addExternalModule("ti.inappbilling", (Class)Class.forName("ti.inappbilling.InappbillingBootstrap"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external module: " + "ti.inappbilling.InappbillingBootstrap");
			// Runtime exceptions are rethrown unchanged and checked ones are wrapped, so any load
			// failure aborts onCreate. The same pattern repeats for each module below.
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}

		// for ti.barcode v4.0.2 external module
		try {
			runtime.addExternalModule("ti.barcode", (Class)Class.forName("ti.barcode.BarcodeBootstrap"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external module: " + "ti.barcode.BarcodeBootstrap");
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}

		// for ti.map v4.5.0 external module
		try {
			runtime.addExternalModule("ti.map", (Class)Class.forName("ti.map.MapBootstrap"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external module: " + "ti.map.MapBootstrap");
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}

		// for com.telvevia.bluetooth v1.1.2 external module
		try {
			runtime.addExternalModule("com.telvevia.bluetooth", (Class)Class.forName("com.telvevia.bluetooth.BluetoothBootstrap"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external module: " + "com.telvevia.bluetooth.BluetoothBootstrap");
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}

		// for ti.playservices v16.1.3 external module
		try {
			runtime.addExternalModule("ti.playservices", (Class)Class.forName("ti.playservices.PlayServicesBootstrap"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external module: " + "ti.playservices.PlayServicesBootstrap");
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}


		// for ti.playservices v16.1.3 external module
		try {
			// Unlike the modules above, this CommonJS source provider is registered through a
			// static call rather than on this runtime instance.
			V8Runtime.addExternalCommonJsModule("ti.playservices", (Class)Class.forName("ti.playservices.CommonJsSourceProvider"));
		} catch(Throwable e) {
			Log.e(TAG, "Failed to add external CommonJS module: " + "ti.playservices.CommonJsSourceProvider");
			throw (e instanceof RuntimeException) ? (RuntimeException)e: new RuntimeException(e);
		}

		// Hands Kroll the runtime only after all the external modules above have been registered
		// on it.
		KrollRuntime.init(this, runtime );



		// Completes framework startup once the runtime is initialized; the module info entries
		// below are added after this.
		super.postOnCreate();

		// add custom module info entries
		// for ti.inappbilling v5.0.0
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("inappbilling", "ti.inappbilling", "3bdb4cb3-765b-41cc-8268-d8deb35ece07", "5.0.0", "In-App Billing Module", "Jane Doe (Logical Labs) and John Roe", "Apache License, Version 2.0", "Copyright (c) 2010-2016 by Appcelerator,  Inc."));
		// for ti.barcode v4.0.2
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("barcode", "ti.barcode", "fe2e658e-0eaf-44a6-b6d1-c074d6b986a3", "4.0.2", "Lets you process 1D/2D barcodes.", "Mary Major & Richard Miles", "Apache License, Version 2.0", "Copyright (c) 2010-2016 by Appcelerator, Inc."));
		// for ti.map v4.5.0
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("map", "ti.map", "f0d8fd44-86d2-4730-b67d-bd454577aeee", "4.5.0", "External version of Map module to support new Google Map v2 sdk", "Appcelerator", "Apache Public License v2", "Copyright (c) 2013-present by Axway, Inc."));
		// for com.telvevia.bluetooth v1.1.2
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("bluetooth", "com.telvevia.bluetooth", "238c6ed0-6b8a-463e-9e1c-b3c02b154ba0", "1.1.2", "Logical Labs Bluetooth for Android", "Logical Labs", "Logical Labs commercial license", "Copyright (c) 2013-2018 by Logical Labs"));
		// for ti.playservices v16.1.3
		KrollModuleInfo playServicesInfo = new KrollModuleInfo("playservices", "ti.playservices", "32184149-411f-436b-92a8-c6ddb98a5fb6", "16.1.3", "Titanium Google Play Services module.", "", "Apache Public License v2", "Copyright (c) 2017-2019 by Axway Appcelerator");
		// Flags play services as a JavaScript module, which matches the CommonJS provider
		// registered earlier.
		playServicesInfo.setIsJSModule(true);
		KrollModule.addCustomModuleInfo(playServicesInfo);

	}

	/**
	 * Left empty, so the root activity gets no custom module checks from this application.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
		// no custom module verification
	}

}
