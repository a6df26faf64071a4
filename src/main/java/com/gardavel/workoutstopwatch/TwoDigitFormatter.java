package com.gardavel.workoutstopwatch;

import android.widget.NumberPicker;

/**
 * Shows the minute and second picker values with two digits, e.g. 5 as "05".
 */
public class TwoDigitFormatter implements NumberPicker.Formatter {

	@Override
	public String format(int value) {
		return String.format("%02d", value);
	}
}
