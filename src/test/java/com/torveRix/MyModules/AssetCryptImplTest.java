/*
 * Reads assets through KrollAssetHelper, which hands each call to the asset crypt the application
 * installed. It pins the lengths and contents given for known paths, null for an unknown path, and
 * the fixed, unmodifiable path list.
 */
package com.torveRix.MyModules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts are read through the asset crypt that the application installs. */
@RunWith(RobolectricTestRunner.class)
public class AssetCryptImplTest
{
	@Test
	public void knownPathsGiveTheirRangeAndUnknownGivesNull() throws Exception
	{
		assertEquals(672, KrollAssetHelper.openAsset("app.js").readAllBytes().length);
		assertEquals(17824, KrollAssetHelper.readAsset("MOMain.js").length());
		assertArrayEquals(new byte[16], KrollAssetHelper.openAsset("ti.internal/bootstrap.json").readAllBytes());
		// An unknown path gives null from both calls, not an exception.
		assertNull(KrollAssetHelper.openAsset("nope.js"));
		assertNull(KrollAssetHelper.readAsset("nope.js"));
	}

	@Test
	public void pathListIsTheFixedTable()
	{
		Collection<String> paths = KrollAssetHelper.getAssetPaths();
		assertEquals(72, paths.size());
		assertTrue(paths.contains("ti.internal/bootstrap.json"));
		// The path collection is read-only, so removing throws instead of changing the table.
		assertThrows(UnsupportedOperationException.class, () -> paths.remove("app.js"));
	}
}
