/*
 * Robolectric tests that drive the settings screen as a user would: open it from the main menu,
 * click preferences, then check the stored StopwatchPreference values and what the main and
 * duration screens show. AppSetup.freshProcess runs before each test. It runs again after the
 * settings activity is destroyed, and the checks after that read a newly obtained
 * StopwatchPreference and a newly built MainActivity. Each test sets the settings field before
 * pref or click is used.
 */
package com.gardavel.workoutstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;
	/**
	 * Null until a test builds the activity; pref and click dereference it.
	 */
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		AppSetup.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	private void click(String key) {
		// A disabled preference ignores performClick, so this check makes a click on a greyed-out
		// entry fail instead of passing with no effect.
		assertTrue(pref(key).isEnabled());
		pref(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void choicesChangeWhatTheOtherScreensShow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Built from the intent the menu click started, so the activity gets the same intent
		// MainActivity sent.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
		settings = controller.get();
		// With the default values the summary lists all four times; custom mode replaces it with a
		// fixed prompt.
		assertEquals("Countdown 0:01:00, Warm-up 0:00:20, each set 0:00:20, each rest 0:00:20",
				pref(StopwatchPreference.DURATION_SUMMARY).getSummary());

		click(StopwatchPreference.CUSTOMMODE);
		assertTrue(StopwatchPreference.getPreference(app).getCustomMode());
		assertEquals("Custom stopwatch, choose for more", pref(StopwatchPreference.DURATION_SUMMARY).getSummary());
		// The click starts DurationActivity, which is built from that intent to confirm the round
		// list shows in custom mode.
		click(StopwatchPreference.DURATION_SUMMARY);
		DurationActivity duration = Robolectric.buildActivity(DurationActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, duration.getRoundList().getVisibility());

		click(StopwatchPreference.NORMALMODE);
		// Picking normal mode both unchecks and disables the custom-mode box.
		assertFalse(((CheckBoxPreference) pref(StopwatchPreference.CUSTOMMODE)).isChecked());
		assertFalse(pref(StopwatchPreference.CUSTOMMODE).isEnabled());
		click(StopwatchPreference.COUNTDOWNMODE);
		click(StopwatchPreference.DISABLE_LOCK_SCREEN);
		// The activity is fully torn down before freshProcess, so nothing from it is still running
		// during the checks below.
		controller.pause().stop().destroy();

		AppSetup.freshProcess();
		StopwatchPreference sp = StopwatchPreference.getPreference(app);
		assertTrue(sp.getNormalMode());
		assertFalse(sp.getCountdownMode());
		assertFalse(sp.getCustomMode());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Normal Stopwatch Mode", ((TextView) main.findViewById(R.id.mode)).getText().toString());
		// The masked bit must be 0, meaning the main window does not carry FLAG_KEEP_SCREEN_ON
		// after the lock-screen preference was clicked.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void durationsCannotBeOpenedWhileTheWatchRuns() {
		// A "Stop" label marks the watch as running, and in that state the duration entry must be
		// disabled.
		StopwatchPreference.getPreference(app).setStartStopText("Stop");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(pref(StopwatchPreference.DURATION_SUMMARY).isEnabled());
	}
}
