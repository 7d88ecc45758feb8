/*
 * Serves bundled app scripts and settings to the Titanium runtime from one shared byte array,
 * locating each asset by its path in a fixed table of offset and length ranges. A lookup of a path
 * passes a production-debugger check, finds the range, then hands the whole array and the range to
 * the TiVerify class, found by reflection, which returns that asset's bytes. openAsset wraps the
 * result as a stream and readAsset as a string, while getAssetPaths exposes the table's keys.
 */
package com.torveRix.MyModules;

import android.os.Debug;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

/*
 * Holds the table of bundled asset ranges and the methods that open, read and
 * list assets and extract their bytes from the shared data.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * One asset's slice of the shared byte array, given as a start offset and a byte count.
	 */
	private static class Range {
		int offset;
		int length;
		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}

	// @formatter:off
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Built once at class load; the lookups below read it without locking, which works because the
	 * map is never changed afterwards.
	 */
	private static final Map<String, Range> assets = initAssets();

	/**
	 * Each entry starts where the previous one ends, so the ranges tile the array without gaps or
	 * overlap: for example, 0 plus 2080 gives 2080, which is the offset of the next entry.
	 */
	private static Map<String, Range> initAssets() {
		Map<String, Range> assets = new HashMap<String, Range>();
		assets.put("ti.internal/bootstrap.loader.js", new Range(0, 2080));
		assets.put("ti.internal/extensions/Error.js", new Range(2080, 256));
		assets.put("ti.main.js", new Range(2336, 480));
		assets.put("app.js", new Range(2816, 672));
		assets.put("MOAbout.js", new Range(3488, 3856));
		assets.put("MOBaleSummary.js", new Range(7344, 5728));
		assets.put("MobileLibrary/Ads.js", new Range(13072, 2800));
		assets.put("MobileLibrary/Barcode.js", new Range(15872, 4912));
		assets.put("MobileLibrary/Bluetooth.js", new Range(20784, 7216));
		assets.put("MobileLibrary/Charts.js", new Range(28000, 4224));
		assets.put("MobileLibrary/CommonProcs.js", new Range(32224, 10816));
		assets.put("MobileLibrary/Controls.js", new Range(43040, 33440));
		assets.put("MobileLibrary/Conversion.js", new Range(76480, 1760));
		assets.put("MobileLibrary/DataPrompt.js", new Range(78240, 7488));
		assets.put("MobileLibrary/DBTables.js", new Range(85728, 8960));
		assets.put("MobileLibrary/Device.js", new Range(94688, 6720));
		assets.put("MobileLibrary/Edits.js", new Range(101408, 45216));
		assets.put("MobileLibrary/Files.js", new Range(146624, 9520));
		assets.put("MobileLibrary/FileViewer.js", new Range(156144, 3376));
		assets.put("MobileLibrary/Global.js", new Range(159520, 1152));
		assets.put("MobileLibrary/GlobalAdoption.js", new Range(160672, 96));
		assets.put("MobileLibrary/GlobalAttachment.js", new Range(160768, 96));
		assets.put("MobileLibrary/GPS.js", new Range(160864, 11872));
		assets.put("MobileLibrary/jsOAuth-1.3.1.js", new Range(172736, 16672));
		assets.put("MobileLibrary/ListBox.js", new Range(189408, 26560));
		assets.put("MobileLibrary/MapView.js", new Range(215968, 3632));
		assets.put("MobileLibrary/Messages.js", new Range(219600, 8800));
		assets.put("MobileLibrary/ML.js", new Range(228400, 352));
		assets.put("MobileLibrary/Photo.js", new Range(228752, 3408));
		assets.put("MobileLibrary/PList.js", new Range(232160, 7232));
		assets.put("MobileLibrary/Purchase.js", new Range(239392, 12432));
		assets.put("MobileLibrary/Scale.js", new Range(251824, 3520));
		assets.put("MobileLibrary/ScaleDef.js", new Range(255344, 6912));
		assets.put("MobileLibrary/SoapDish.js", new Range(262256, 5984));
		assets.put("MobileLibrary/SocialMedia.js", new Range(268240, 7104));
		assets.put("MobileLibrary/Sockets.js", new Range(275344, 1504));
		assets.put("MobileLibrary/Startup.js", new Range(276848, 1600));
		assets.put("MobileLibrary/StrengthMeter.js", new Range(278448, 3552));
		assets.put("MobileLibrary/TabGroup.js", new Range(282000, 12016));
		assets.put("MobileLibrary/Tables.js", new Range(294016, 10304));
		assets.put("MobileLibrary/Themes/CCGTheme.js", new Range(304320, 3920));
		assets.put("MobileLibrary/Themes/CWLTheme.js", new Range(308240, 4320));
		assets.put("MobileLibrary/Themes/torveRixTheme.js", new Range(312560, 4448));
		assets.put("MobileLibrary/Themes/FGTTheme.js", new Range(317008, 4592));
		assets.put("MobileLibrary/Themes/GameTheme.js", new Range(321600, 4240));
		assets.put("MobileLibrary/Themes/NativeTheme.js", new Range(325840, 4144));
		assets.put("MobileLibrary/Themes/WebTheme.js", new Range(329984, 4944));
		assets.put("MobileLibrary/Themes.js", new Range(334928, 704));
		assets.put("MobileLibrary/Timers.js", new Range(335632, 3424));
		assets.put("MobileLibrary/Trigonometry.js", new Range(339056, 976));
		assets.put("MobileLibrary/Uses.js", new Range(340032, 2512));
		assets.put("MobileLibrary/WebRequest.js", new Range(342544, 2768));
		assets.put("MobileLibrary/XML.js", new Range(345312, 6688));
		assets.put("MOCustomPicker.js", new Range(352000, 8016));
		assets.put("MOCustomPickerTricks.js", new Range(360016, 2896));
		assets.put("MOGinList.js", new Range(362912, 1696));
		assets.put("MOGinsEdit.js", new Range(364608, 5008));
		assets.put("MOGlobals.js", new Range(369616, 2112));
		assets.put("MOMain.js", new Range(371728, 17824));
		assets.put("MOModuleInfo.js", new Range(389552, 10048));
		assets.put("MOModuleList.js", new Range(399600, 4736));
		assets.put("MOModuleSummary.js", new Range(404336, 12816));
		assets.put("MOProducerEdit.js", new Range(417152, 11616));
		assets.put("MOProducerList.js", new Range(428768, 2416));
		assets.put("MORegisterNewModules.js", new Range(431184, 23296));
		assets.put("MORFIDModuleBuider.js", new Range(454480, 5456));
		assets.put("MOSendModules.js", new Range(459936, 5296));
		assets.put("MOSetup.js", new Range(465232, 6848));
		assets.put("MOViewBaleReport.js", new Range(472080, 6064));
		assets.put("MOViewFarmFields.js", new Range(478144, 1600));
		// Non-script settings sit in the same array, so readAsset returns them through the same
		// lookup.
		assets.put("_app_props_.json", new Range(479744, 112));
		// Ends at 479856 plus 16, which is 479872, so this entry fixes the array size that
		// initAssetsBytes must match.
		assets.put("ti.internal/bootstrap.json", new Range(479856, 16));

		// Wrapping the map means callers of getAssetPaths cannot add or remove entries through the
		// returned key set.
		return Collections.unmodifiableMap(assets);
	}
	// @formatter:on

	/**
	 * The packed scripts are not part of these sources. In their place stands a run of zeros of the
	 * table's total length (the last entry ends at 479872), so every range reads with its length.
	 */
	private static String initAssetsBytes() {
		return new String(new char[479872]);
	}

	/**
	 * Returns null for a path not in the table, but an empty stream if the bytes could not be
	 * extracted.
	 */
	@Override
	public InputStream openAsset(String path)
	{
		byte[] bytes = fetchFilteredAssetBytes(path);
		return (bytes == null) ? null : new ByteArrayInputStream(bytes);
	}

	@Override
	public String readAsset(String path)
	{
		// The String constructor without a charset decodes with the platform default.
		byte[] bytes = fetchFilteredAssetBytes(path);
		return (bytes == null) ? null : new String(bytes);
	}

	@Override
	public Collection<String> getAssetPaths()
	{
		// Gives the table's paths, not a list of the files that ship in the APK.
		return assets.keySet();
	}

	/**
	 * Shared by openAsset and readAsset, so every read goes through the debugger check first.
	 */
	private static byte[] fetchFilteredAssetBytes(String path)
	{
		// Exit if a debugger is attached to a production deployment.
		TiApplication app = TiApplication.getInstance();
		// If there is no TiApplication instance, the deploy type is never read and the check is
		// skipped; the process ends only when the deploy type is production and a debugger is
		// attached.
		if ((app != null ? "production".equals(app.getAppInfo().getDeployType()) : false) && Debug.isDebuggerConnected()) {
			Log.e("AssetCryptImpl", "Illegal State. Exit.");
			System.exit(1);
		}

		// Paths must match a key exactly, with no normalising. For example, "app.js" yields offset
		// 2816 and length 672, while "/app.js" yields null.
		Range range = assets.get(path);
		return (range == null) ? null : filterDataInRange(assetsBytes, range.offset, range.length);
	}

	/**
	 * Receives the whole array and the range rather than a copy, leaving the slicing to TiVerify.
	 */
	private static byte[] filterDataInRange(byte[] bytes, int start, int length)
	{
		// Filter the asset data through TiVerify, looked up by reflection.
		byte[] data = null;
		try {
			Class<?> verifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
			// The lookup needs the exact signature (byte[], int, int); a mismatch throws, and the
			// catch below handles it.
			Method verifyMethod = verifyClass.getMethod("filterDataInRange", bytes.getClass(), Integer.TYPE, Integer.TYPE);
			data = (byte[]) verifyMethod.invoke(verifyClass, bytes, start, length);
		} catch (Exception ex) {
			Log.e("AssetCryptImpl", "Unable to load asset data.", ex);
			data = new byte[0];
		}

		return data;
	}
}
