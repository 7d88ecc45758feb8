/*
 * Supplies fixed app metadata to the Titanium framework. Each getter returns a hard-coded
 * constant, so changing a value means editing this class, and the constructor ignores the
 * application it is given.
 */
package com.torveRix.MyModules;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class MymodulesAppInfo implements ITiAppInfo
{
	@SuppressWarnings("unused")
	private static final String LCAT = "AppInfo";

	/**
	 * The application argument is unused, so no value below depends on app state.
	 */
	public MymodulesAppInfo(TiApplication app) {
	}

	@Override
	public String getDeployType() {
		// The deploy type is fixed to production and does not vary by build.
		return "production";
	}
	@Override
	public String getId() {
		return "com.torveRix.MyModules";
	}
	@Override
	public String getName() {
		return "MyModules";
	}
	@Override
	public String getVersion() {
		return "11.06";
	}
	@Override
	public String getPublisher() {
		return "ExampleCo";
	}
	@Override
	public String getUrl() {
		return "http://www.exampleco.example";
	}
	@Override
	public String getCopyright() {
		return "Copyright 2011-2021 by Acme Widgets, Inc.";
	}
	@Override
	public String getDescription() {
		return "Cotton producers can register new cotton modules and have them transmitted to the gin automatically, with GPS coordinates if you like.  View the status of all of your modules.  View summary status of all of your bales.";
	}
	@Override
	public String getIcon() {
		return "appicon.png";
	}
	@Override
	public boolean isAnalyticsEnabled() {
		// Analytics stay off, whatever other settings say.
		return false;
	}
	@Override
	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}
	@Override
	public boolean isFullscreen() {
		return false;
	}
	@Override
	public String getBuildType() {
		// An empty string is returned as the build type.
		return "";
	}


}
