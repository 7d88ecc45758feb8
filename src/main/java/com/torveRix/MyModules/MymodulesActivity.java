/*
 * Declares the app's root activity; it adds nothing to TiRootActivity.
 */
package com.torveRix.MyModules;

import org.appcelerator.titanium.TiRootActivity;

public final class MymodulesActivity extends TiRootActivity
{
}
