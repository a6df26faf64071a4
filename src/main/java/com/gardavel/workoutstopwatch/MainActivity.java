/*
 * Runs the watch screen from the shared StopwatchPreference singleton. Each button handler changes
 * fields there, starts or stops WatchService, then redraws every view from the preference's
 * getters. Two receivers redraw the clock or the round views on each broadcast, but only between
 * onResume and onPause. Because every redraw reads only the preference, the screen always matches
 * whatever the preference holds at that moment.
 */
package com.gardavel.workoutstopwatch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavel.workoutstopwatch.service.WatchService;
import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

/**
 * The watch screen: shows the clock and the run state kept in StopwatchPreference, and starts or
 * stops WatchService, which counts and broadcasts every tenth and every round change.
 */
public class MainActivity extends Activity {

	private TextView clock;
	private TextView mode;
	private TextView cycle;
	private TextView counts;
	private TextView round;
	private TextView shortSummary;
	private Button startStopButton;

	/**
	 * A plain tick redraws only the clock. An intent carrying KEY_FULL_UI_UPDATE as true redraws
	 * everything, including the button's text and enabled state. A missing extra counts as false.
	 */
	private BroadcastReceiver tenthReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(WatchService.KEY_FULL_UI_UPDATE, false)) {
				updateScreen();
			} else {
				updateClock();
			}
		}
	};

	/**
	 * A round change refreshes the cycle, counts and round views but leaves the clock alone.
	 */
	private BroadcastReceiver roundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRound();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The views are looked up once and kept in fields, because every later redraw writes
		// through these fields.
		clock = (TextView) findViewById(R.id.clock);
		mode = (TextView) findViewById(R.id.mode);
		cycle = (TextView) findViewById(R.id.cycle);
		counts = (TextView) findViewById(R.id.counts);
		round = (TextView) findViewById(R.id.round);
		shortSummary = (TextView) findViewById(R.id.short_summary);
		startStopButton = (Button) findViewById(R.id.start_stop);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Broadcasts that arrive while the screen is hidden are lost. The updateScreen call
		// catches up by reading the current preference state.
		registerReceiver(tenthReceiver, new IntentFilter(WatchService.TENTHNOTIFY));
		registerReceiver(roundReceiver, new IntentFilter(WatchService.ROUNDNOTIFY));
		updateScreen();
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(tenthReceiver);
		unregisterReceiver(roundReceiver);
		// Saves the main preferences every time the screen leaves the foreground, passing false.
		StopwatchPreference.getPreference(this).saveMainPreferences(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; any other item goes to the default handling.
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void startStopClick(View v) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		Intent service = new Intent(this, WatchService.class);
		// The button's current label chooses the action: a label equal to the start string begins
		// a run, and any other label stops it.
		if (sp.getStartStopText().equals(getString(R.string.start))) {
			sp.stopWatchRun = true;
			// The service measures its first tick from watchTick.
			sp.watchTick = StopwatchPreference.getLastTick();
			sp.setStartStopText(getString(R.string.stop));
			// Each start makes a fresh service, since its clock thread can start only once: one
			// left running by a mode change in the settings, which resets the watch, goes first.
			stopService(service);
			startService(service);
		} else {
			// Stopping clears the run flag and removes the service but leaves the clock values as
			// they are, so a later start continues from the shown time.
			sp.stopWatchRun = false;
			sp.setStartStopText(getString(R.string.start));
			stopService(service);
		}
		updateScreen();
	}

	public void resetClick(View v) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		// A reset press while a run is on does nothing; the watch has to be stopped first.
		if (!sp.stopWatchRun) {
			sp.reset();
			updateScreen();
		}
	}

	private void updateScreen() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		// The keep-screen-on flag is set or cleared on every redraw, so a change made on the
		// settings screen takes effect on return.
		if (sp.getDisableLockScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		mode.setText(sp.getModeSummary());
		shortSummary.setText(sp.getShortDurationSummary());
		shortSummary.setVisibility(sp.getShortDurationSumVisible() ? View.VISIBLE : View.GONE);
		startStopButton.setText(sp.getStartStopText());
		startStopButton.setEnabled(sp.getStartStopButtonEnabled());
		updateClock();
		updateRound();
	}

	private void updateClock() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		// Joins the separate digit getters into H:MM:SS.t, for example hour 0, minutes 0 and 1,
		// seconds 0 and 5, tenth 3 give "0:01:05.3". The hour is not padded.
		clock.setText(sp.getCurrentHour() + ":" + sp.getCurrentMin1() + sp.getCurrentMin2() + ":"
				+ sp.getCurrentSec1() + sp.getCurrentSec2() + "." + sp.getCurrentTenth());
	}

	private void updateRound() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		cycle.setText(sp.getCurrentCycle());
		counts.setText(sp.getCurrentNumOfSet() + " sets & " + sp.getCurrentNumOfRest() + " rests");
		round.setText(sp.getCurrentRound() + " " + sp.getTotalRoundText());
		// Cycle and counts are hidden in normal mode. The round line shows only in custom mode, so
		// a plain workout mode shows cycle and counts but no round.
		int workout = sp.getNormalMode() ? View.GONE : View.VISIBLE;
		cycle.setVisibility(workout);
		counts.setVisibility(workout);
		round.setVisibility(sp.getCustomMode() ? View.VISIBLE : View.GONE);
	}
}
