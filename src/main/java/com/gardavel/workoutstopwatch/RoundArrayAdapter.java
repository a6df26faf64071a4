package com.gardavel.workoutstopwatch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.workoutstopwatch.utils.Round;

import java.util.ArrayList;

/**
 * Rows of the custom round list: the round's name, its description and a delete control. The
 * adapter shares the preference's round list, so adds and deletes there show after a refresh.
 */
public class RoundArrayAdapter extends ArrayAdapter<Round> {

	private DurationActivity activity;

	public RoundArrayAdapter(DurationActivity activity, ArrayList<Round> rounds) {
		super(activity, R.layout.round_row, rounds);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.round_row, parent, false);
		}
		Round r = getItem(position);
		((TextView) row.findViewById(R.id.round_row_name)).setText(r.getName());
		((TextView) row.findViewById(R.id.round_row_description)).setText(r.getRoundDescription());
		row.findViewById(R.id.round_row_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.deleteRound(position);
				setListViewHeightBasedOnChildren();
			}
		});
		return row;
	}

	/**
	 * Refreshes the list and sizes it to the height of its rows, since the list sits in a
	 * ScrollView and would otherwise show only one row.
	 */
	public void setListViewHeightBasedOnChildren() {
		notifyDataSetChanged();
		ListView list = activity.getRoundList();
		int height = 0;
		for (int i = 0; i < getCount(); i++) {
			View row = getView(i, null, list);
			row.measure(0, 0);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = height + list.getDividerHeight() * Math.max(0, getCount() - 1);
		list.setLayoutParams(params);
	}
}
