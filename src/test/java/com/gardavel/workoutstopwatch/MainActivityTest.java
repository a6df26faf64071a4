/*
 * Drives the watch screen with a WatchService built by the test. press plays the system's part for
 * the start and stop requests the button makes: it destroys the live service on a stop and creates
 * one only when none is alive. Time moves only through advance, and await polls the main loop
 * until the service's thread has caught up. awaitEnd waits for the end sound to finish and for the
 * ongoing notification 7789 to give way to the finished one, 7790. Every test begins in a fresh
 * process, and stopAndReopen repeats that mid-run to check what the stored state restores.
 */
package com.gardavel.workoutstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavel.workoutstopwatch.service.WatchService;
import com.gardavel.workoutstopwatch.utils.QuartzFont;
import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The watch screen driven by its own buttons. Robolectric's clock moves only when a test moves
 * it, while the service's clock thread reads it every 100 ms of real time: a test moves the clock,
 * then idles the main loop until the thread's broadcasts have drawn the expected screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ServiceController<WatchService> service;

	@Before
	public void setUp() throws Exception {
		AppSetup.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// A service that ended its run stops itself; the system destroys it after that.
		if (service != null && !shadowOf(service.get()).isStoppedBySelf()) {
			// Destroys any service still alive when a test ends.
			service.destroy();
		}
	}

	private StopwatchPreference sp() {
		return StopwatchPreference.getPreference(app);
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Stops the watch, closes the app and opens it again in a new process. */
	private void stopAndReopen() throws Exception {
		press(R.id.start_stop);
		controller.pause().stop().destroy();
		AppSetup.freshProcess();
		open();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean startEnabled() {
		return activity.findViewById(R.id.start_stop).isEnabled();
	}

	/**
	 * Presses a button, then does what the system does with the service it stops or starts: a
	 * start reaches a service that still runs, or else a new one.
	 */
	private void press(int id) {
		assertTrue(shadowOf((View) activity.findViewById(id)).checkedPerformClick());
		// getNextStoppedService consumes the stop request. Because MainActivity stops the service
		// before every start, each start press destroys the old service here and builds a new one
		// below.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			if (service == null) {
				service = Robolectric.buildService(WatchService.class, started).create();
			}
			// Delivers the start intent, then idles so the first broadcasts redraw the screen.
			service.startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void advance(long seconds) {
		// Moves Robolectric's clock; the service's thread reads the new time on its next real 100
		// ms tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits, up to ten seconds, for the clock thread's work to show. */
	private void await(String expected, Supplier<String> shown) throws InterruptedException {
		// 200 tries of 50 ms give the ten seconds. The final assert reports the last shown value
		// if it never matched.
		for (int i = 0; i < 200 && !expected.equals(shown.get()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, shown.get());
	}

	private void await(final int id, String expected) throws InterruptedException {
		await(expected, () -> text(id));
	}

	private void awaitStartDisabled() throws InterruptedException {
		await("false", () -> String.valueOf(startEnabled()));
	}

	/** Lets the end sound play out; returns the "finished" notification that then replaces the ongoing one. */
	private Notification awaitEnd() throws InterruptedException {
		// Each pass moves the fake clock 100 ms, enough for the 100 ms sounds set up by AppSetup
		// to finish playing.
		for (int i = 0; i < 200 && notification(7790) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(notification(7789));
		return notification(7790);
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	private String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void startScreenShowsTheWatch() {
		open();
		// Defaults: countdown workout from 1:00, with the clock in the Quartz typeface and the
		// keep-screen-on flag set.
		assertEquals("0:01:00.0", text(R.id.clock));
		assertSame(QuartzFont.getInstance(app).getTypeFace(), ((TextView) activity.findViewById(R.id.clock)).getTypeface());
		assertEquals("Workout Countdown Mode", text(R.id.mode));
		assertEquals("Start", text(R.id.start_stop));
		assertTrue(startEnabled());
		assertEquals("Reset", text(R.id.reset));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void normalStopwatchStartsStopsResumesAndResets() throws Exception {
		sp().setNormalMode(true);
		sp().setCountdownMode(false);
		open();
		assertEquals("Normal Stopwatch Mode", text(R.id.mode));
		assertEquals(View.GONE, activity.findViewById(R.id.cycle).getVisibility());

		press(R.id.start_stop);
		assertEquals("Stop", text(R.id.start_stop));
		advance(3);
		await(R.id.clock, "0:00:03.0");

		press(R.id.start_stop);
		assertEquals("Start", text(R.id.start_stop));
		advance(5);
		// The sleep gives any clock thread real time to act; the clock must still read 3.0 after
		// the stop.
		Thread.sleep(300);
		assertEquals("0:00:03.0", text(R.id.clock));

		// The second start continues from 3 s, so 3 + 62 = 65 s shows 0:01:05.0, and the
		// notification rounds this down to whole minutes.
		press(R.id.start_stop);
		advance(62);
		await(R.id.clock, "0:01:05.0");
		assertEquals("0:01 elapsed", title(notification(7789)));

		press(R.id.start_stop);
		// After a stop in the normal stopwatch, reset goes back to zero.
		press(R.id.reset);
		assertEquals("0:00:00.0", text(R.id.clock));
	}

	@Test
	public void normalCountdownFinishes() throws Exception {
		sp().setNormalMode(true);
		open();
		press(R.id.start_stop);
		// Normal mode with countdown still on counts down from the default 1:00.
		assertEquals("0:01 left", title(notification(7789)));
		advance(59);
		await(R.id.clock, "0:00:01.0");

		advance(1);
		// At zero the start button is disabled until reset restores 1:00.
		awaitStartDisabled();
		assertEquals("0:00:00.0", text(R.id.clock));
		assertEquals("Countdown finished", title(awaitEnd()));

		press(R.id.reset);
		assertEquals("0:01:00.0", text(R.id.clock));
		assertTrue(startEnabled());
	}

	@Test
	public void workoutRunsWarmupThenSetsAndRests() throws Exception {
		sp().setCountdownMode(false);
		open();
		assertEquals("Workout Stopwatch Mode", text(R.id.mode));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.short_summary).getVisibility());
		// Warm-up, set and rest are 20 s each, so the set starts at 20 s, the rest at 40 s and the
		// next set at 60 s.
		assertEquals("Warm-up 0:00:20, Set 0:00:20, Rest 0:00:20", text(R.id.short_summary));
		press(R.id.start_stop);
		assertEquals("Warming up", text(R.id.cycle));
		advance(20);
		await(R.id.cycle, "Set");
		assertEquals("0 sets & 0 rests", text(R.id.counts));
		advance(20);
		await(R.id.counts, "1 sets & 0 rests");
		assertEquals("Rest", text(R.id.cycle));
		advance(20);
		await(R.id.clock, "0:01:00.0");
		assertEquals("Set", text(R.id.cycle));
		assertEquals("1 sets & 1 rests", text(R.id.counts));
	}

	@Test
	public void ongoingNotificationTellsTheRunAndOpensTheWatch() throws Exception {
		open();
		press(R.id.start_stop);
		// The title joins the time left and the counts with a dash. After 40 s of the 1:00
		// countdown, 20 s remain, shown as "< 1 min".
		assertEquals("0:01 left-0 sets & 0 rests", title(notification(7789)));
		advance(40);
		await("< 1 min left-1 sets & 0 rests", () -> title(notification(7789)));

		Notification n = notification(7789);
		// The ongoing notification can't be swiped away, and tapping it opens the watch screen.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	private void addRound(String name, String sec) {
		StopwatchPreference sp = sp();
		sp.setAddRoundName(name);
		sp.setAddRoundSetMin("00");
		sp.setAddRoundSetSec(sec);
		sp.addNewRoundToCurrentGroup();
	}

	@Test
	public void customRunsEachRoundThenFinishes() throws Exception {
		sp().setCustomMode(true);
		sp().setCountdownMode(false);
		addRound("A", "05");
		// The no-rest flag set before adding B affects B only, so A keeps a 5 s rest: 20 s warm-up
		// + 5 + 5 + 5 = 35 s at the end.
		sp().setRoundNoRest(true);
		addRound("B", "05");
		open();
		assertEquals("Custom Workout Stopwatch Mode", text(R.id.mode));
		assertEquals(View.GONE, activity.findViewById(R.id.short_summary).getVisibility());

		press(R.id.start_stop);
		advance(20);
		await(R.id.cycle, "Set");
		assertEquals("Round A / 2 total rounds", text(R.id.round));
		advance(5);
		await(R.id.cycle, "Rest");
		advance(5);
		await(R.id.cycle, "Set");
		assertEquals("Round B / 2 total rounds", text(R.id.round));
		advance(5);
		awaitStartDisabled();
		// The stopwatch stops at 0:00:35.0 with two sets and A's single rest counted, and the
		// button shows Start again.
		assertEquals("0:00:35.0", text(R.id.clock));
		assertEquals("2 sets & 1 rests", text(R.id.counts));
		assertEquals("Start", text(R.id.start_stop));
		assertEquals("Custom stopwatch finished", title(awaitEnd()));
	}

	@Test
	public void customCountdownStopsAtZeroAfterTheLastRound() throws Exception {
		sp().setCustomMode(true);
		addRound("A", "05");
		open();
		// The custom countdown total is 20 s warm-up + 5 s set + 5 s rest = 30 s; it runs down to
		// zero after one set and one rest.
		assertEquals("0:00:30.0", text(R.id.clock));
		press(R.id.start_stop);
		advance(40);
		awaitStartDisabled();
		assertEquals("0:00:00.0", text(R.id.clock));
		assertEquals("1 sets & 1 rests", text(R.id.counts));
		assertEquals("Countdown finished", title(awaitEnd()));
	}

	@Test
	public void runStateComesBackAfterRestart() throws Exception {
		open();
		press(R.id.start_stop);
		advance(45);
		// 45 s into the 1:00 countdown, the run has done 20 s warm-up and 20 s set and is 5 s into
		// its rest, with 15 s left on the clock.
		await(R.id.clock, "0:00:15.0");
		stopAndReopen();
		assertEquals("Rest", text(R.id.cycle));
		assertEquals("0:00:15.0", text(R.id.clock));
		assertEquals("1 sets & 0 rests", text(R.id.counts));

		press(R.id.start_stop);
		advance(14);
		// The restored rest runs on: 14 s later the clock reads 0:00:01.0, and one more second
		// starts the next set.
		await(R.id.clock, "0:00:01.0");
		assertEquals("Rest", text(R.id.cycle));
		advance(1);
		await(R.id.cycle, "Set");
		assertEquals("1 sets & 1 rests", text(R.id.counts));
	}

	/** Opens custom stopwatch mode, set as the settings screen leaves it, with 5 s rounds of these names. */
	private void openCustomStopwatch(String... rounds) {
		// Writes the mode keys directly to the file, as the settings boxes do, instead of calling
		// the setters; the reset press then clears the watch before the run.
		app.getSharedPreferences(StopwatchPreference.PreferenceFileName, 0).edit()
				.putBoolean(StopwatchPreference.CUSTOMMODE, true)
				.putBoolean(StopwatchPreference.COUNTDOWNMODE, false).commit();
		for (String name : rounds) {
			addRound(name, "05");
		}
		open();
		press(R.id.reset);
	}

	@Test
	public void customRoundComesBackAfterRestart() throws Exception {
		openCustomStopwatch("A", "B");
		press(R.id.start_stop);
		// 27 s covers the 20 s warm-up, A's 5 s set and 2 s of A's rest.
		advance(27);
		await(R.id.clock, "0:00:27.0");
		assertEquals("Round A / 2 total rounds", text(R.id.round));
		stopAndReopen();
		assertEquals("Rest", text(R.id.cycle));
		assertEquals("0:00:27.0", text(R.id.clock));
		press(R.id.start_stop);
		assertEquals("Round A / 2 total rounds", text(R.id.round));
		// 3 more seconds finish A's 5 s rest and start B's set.
		advance(3);
		await(R.id.cycle, "Set");
		assertEquals("Round B / 2 total rounds", text(R.id.round));
		assertEquals("1 sets & 1 rests", text(R.id.counts));
	}

	@Test
	public void customWarmupComesBackAfterRestart() throws Exception {
		openCustomStopwatch("A");
		press(R.id.start_stop);
		advance(5);
		await(R.id.clock, "0:00:05.0");
		stopAndReopen();
		assertEquals("Warming up", text(R.id.cycle));
		press(R.id.start_stop);
		// 5 s before the restart plus 15 s after it complete the 20 s warm-up.
		advance(15);
		await(R.id.cycle, "Set");
		assertEquals("Round A / 1 total rounds", text(R.id.round));
		assertTrue(startEnabled());
	}

	@Test
	public void modeChangeWhileRunningStartsAFreshWatch() throws Exception {
		open();
		press(R.id.start_stop);
		advance(5);
		await(R.id.clock, "0:00:55.0");

		// Changing the mode while the screen is paused, as the settings screen would, resets the
		// watch: on resume it shows 1:00 and Start. The next start then gets a new service that
		// counts in the new mode.
		controller.pause();
		sp().setNormalMode(true);
		controller.resume();
		assertEquals("0:01:00.0", text(R.id.clock));
		assertEquals("Start", text(R.id.start_stop));
		press(R.id.start_stop);
		advance(2);
		await(R.id.clock, "0:00:58.0");
		assertEquals(View.GONE, activity.findViewById(R.id.cycle).getVisibility());
	}
}
