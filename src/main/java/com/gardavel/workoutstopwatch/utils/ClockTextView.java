/*
 * A TextView that applies the shared clock typeface from QuartzFont in each of its three
 * constructors, so it gets the same font whether it is built in code or inflated from XML with
 * attributes or a style.
 */
package com.gardavel.workoutstopwatch.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ClockTextView extends TextView {

	public ClockTextView(Context context) {
		super(context);

		setTypeface(QuartzFont.getInstance(context).getTypeFace());
	}

	public ClockTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface(QuartzFont.getInstance(context).getTypeFace());
	}

	public ClockTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setTypeface(QuartzFont.getInstance(context).getTypeFace());
	}
}
