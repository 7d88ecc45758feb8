/*
 * Starts the sending service with a one-second interval and advances the main looper's clock,
 * counting how often MOSendModules.js is handed to the runtime. The service is expected to run the
 * script at once, then again at each interval, and to stop rescheduling when destroyed.
 */
package com.torveRix.MyModules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.appcelerator.kroll.KrollRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The sending script runs at the asked interval until the service is stopped. */
@RunWith(RobolectricTestRunner.class)
public class MOSendModulesServiceTest
{
	@Test
	public void runsSendingScriptAtIntervalUntilDestroyed()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOSendModulesService.class)
			.putExtra("interval", 1000L);
		ServiceController<MOSendModulesService> service =
			Robolectric.buildService(MOSendModulesService.class, intent).create().startCommand(0, 1);
		// Advancing 2500 ms gives runs at 0, 1000 and 2000 ms, so three; the run due at 3000 has
		// not come yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(3, Collections.frequency(KrollRuntime.getInstance().getScriptsRun(), "MOSendModules.js"));
		assertEquals(5296, KrollRuntime.getInstance().getSource("MOSendModules.js").length());

		service.destroy();
		// After destroy, five more seconds would add five runs if the script were still scheduled,
		// so the count must stay at three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(3, Collections.frequency(KrollRuntime.getInstance().getScriptsRun(), "MOSendModules.js"));
	}
}
