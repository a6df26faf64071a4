/*
 * Shows the settings screen on StopwatchPreference's file and keeps the three mode boxes in step
 * with the preference object. Each box change goes through the matching StopwatchPreference
 * setter. setStates then reads every state back, so any effect a setter has on the other modes
 * shows at once. onResume repeats this read when returning from the duration screen.
 */
package com.gardavel.workoutstopwatch;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

/**
 * The mode choices, the lock-screen option and the entry that opens DurationActivity. The boxes
 * write their keys to StopwatchPreference's file, where loadPreferences reads them.
 */
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private CheckBoxPreference normalMode;
	private CheckBoxPreference countdownMode;
	private CheckBoxPreference customMode;
	private Preference duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the XML is inflated, so the boxes read and write the
		// same file StopwatchPreference uses.
		getPreferenceManager().setSharedPreferencesName(StopwatchPreference.PreferenceFileName);
		addPreferencesFromResource(R.xml.preferences);

		normalMode = (CheckBoxPreference) findPreference(StopwatchPreference.NORMALMODE);
		countdownMode = (CheckBoxPreference) findPreference(StopwatchPreference.COUNTDOWNMODE);
		customMode = (CheckBoxPreference) findPreference(StopwatchPreference.CUSTOMMODE);
		duration = findPreference(StopwatchPreference.DURATION_SUMMARY);

		normalMode.setOnPreferenceChangeListener(this);
		countdownMode.setOnPreferenceChangeListener(this);
		customMode.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		setStates();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		// Only the three check boxes have this listener, so the new value is always a Boolean.
		boolean value = (Boolean) newValue;
		if (preference == normalMode) {
			sp.setNormalMode(value);
		} else if (preference == countdownMode) {
			sp.setCountdownMode(value);
		} else {
			sp.setCustomMode(value);
		}
		setStates();
		// Returning true lets the box keep and store its new value as well.
		return true;
	}

	private void setStates() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		normalMode.setChecked(sp.getNormalMode());
		countdownMode.setChecked(sp.getCountdownMode());
		customMode.setChecked(sp.getCustomMode());
		// Custom mode can't be picked while normal mode is on.
		customMode.setEnabled(!sp.getNormalMode());
		// The duration entry's summary and enabled state come from the preference, so they follow
		// the mode just chosen.
		duration.setSummary(sp.getDurationSummary());
		duration.setEnabled(sp.getDurationEnabled());
	}
}
