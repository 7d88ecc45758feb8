/*
 * Stand-in for the script runtime's interval service: on each start command it hands its script,
 * read through the asset helper, to the runtime at once and then every "interval" milliseconds
 * (a long extra of the start intent) until the service is destroyed. Without an interval it runs
 * the script once.
 */
package ti.modules.titanium.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class TiJSIntervalService extends Service
{
	private final String url;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval;

	private final Runnable runScript = new Runnable() {
		@Override
		public void run()
		{
			KrollRuntime.getInstance().runModule(KrollAssetHelper.readAsset(url), url);
			if (interval > 0) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public TiJSIntervalService(String url)
	{
		this.url = url;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handler.removeCallbacks(runScript);
		interval = (intent == null) ? 0 : intent.getLongExtra("interval", 0);
		runScript.run();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(runScript);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
