/*
 * Tests StopwatchPreference's custom-mode total time, whether warm-up counts toward it, and when
 * durations may be edited. fresh() reruns AppSetup.freshProcess and fetches the preference again,
 * so a value survives only if it was saved. addRound fills the add-round minute and second fields
 * and then calls addNewRoundToCurrentGroup, so the fields must be set before the add.
 */
package com.gardavel.workoutstopwatch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gardavel.workoutstopwatch.AppSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StopwatchPreferenceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StopwatchPreference sp;

	@Before
	public void setUp() throws Exception {
		sp = fresh();
	}

	private StopwatchPreference fresh() throws Exception {
		AppSetup.freshProcess();
		return StopwatchPreference.getPreference(app);
	}

	private void addRound(String min, String sec) {
		sp.setAddRoundSetMin(min);
		sp.setAddRoundSetSec(sec);
		sp.addNewRoundToCurrentGroup();
	}

	/**
	 * Joins the hour and four digit fields into H:MM:SS so the displayed clock can be compared
	 * with the total string.
	 */
	private String clock() {
		return sp.getCurrentHour() + ":" + sp.getCurrentMin1() + sp.getCurrentMin2() + ":"
				+ sp.getCurrentSec1() + sp.getCurrentSec2();
	}

	@Test
	public void customTotalCarriesAndBorrows() {
		sp.setCustomMode(true);
		addRound("00", "45");
		assertEquals("0:01:50", sp.getTotalCustomTimeString());
		addRound("59", "30");
		// Adding 59:30 pushes the total past an hour, so minutes carry into the hour; deleting and
		// updating rounds below must borrow back correctly.
		assertEquals("2:00:50", sp.getTotalCustomTimeString());
		assertEquals("2:00:50", clock());

		sp.deleteRound(0);
		assertEquals("1:59:20", sp.getTotalCustomTimeString());
		sp.updateARoundInCustomTime(0, 59, 30, 0, 0, 50);
		assertEquals("1:00:40", sp.getTotalCustomTimeString());
	}

	@Test
	public void customTotalCountsWarmupOnlyWhenOn() throws Exception {
		sp.setCustomMode(true);
		addRound("01", "00");
		assertEquals("0:02:20", sp.getTotalCustomTimeString());

		// After warm-up is turned off, saved and reloaded, the total drops by 20 seconds, from
		// 2:20 to 2:00, and the one round remains.
		sp.setHasWarmUpTime(false);
		sp.saveOptionPreferences();
		sp = fresh();
		assertEquals("0:02:00", sp.getTotalCustomTimeString());
		assertEquals(1, sp.getCurrentRoundList().size());
	}

	@Test
	public void durationsAreEditableOnlyWhileNoCustomRunIsUnderWay() {
		assertTrue(sp.getDurationEnabled());
		sp.setStartStopText("Stop");
		// The "Stop" label alone disables both duration and countdown editing.
		assertFalse(sp.getDurationEnabled());
		assertFalse(sp.getCountdownEnabled());

		sp.setCustomMode(true);
		sp.setCurrentCycle("Rest");
		assertFalse(sp.getDurationEnabled());
		// In custom mode during "Rest", durations stay locked until the start/stop button is
		// disabled.
		sp.setStartStopButtonEnabled(false);
		assertTrue(sp.getDurationEnabled());
	}
}
