/*
 * Screen for editing workout durations: countdown, warm-up, set, rest and named custom rounds with
 * their own set and rest times. Every edit is written to the shared object returned by
 * StopwatchPreference.getPreference, and the widgets are then redrawn from it. setStates does the
 * full redraw on each resume, and setOnPageStates does the lighter redraw after each single
 * change. A duration row's click opens showPickerDialog, which seeds three number pickers from the
 * row's displayed text. Confirming with OK runs isDurationValid and then setNewDuration, which
 * stores the value and refreshes the views. Preferences are saved in onPause, and an analytics
 * session is opened in onStart and closed in onStop.
 */
package com.gardavel.workoutstopwatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

/**
 * Holds no durations of its own; the text views only mirror preference values and are rewritten
 * from them whenever state changes.
 */
public class DurationActivity extends Activity {

	/**
	 * Tag for the Log.d debug lines written by setStates and the round checkbox handlers.
	 */
	private static String TAG = "DurationActivity";

	private TextView countdownTextView;
	private TextView countdownTimerText;
	private TextView warmupTextView;

	private TextView setTextView;
	private TextView setTextViewTitle;
	private TextView restTextView;
	private TextView restTextViewTitle;

	private TextView roundSetTextView;
	private TextView roundSetTextViewTitle;
	private TextView roundRestTextView;
	private Button addRoundBttn;

	private ListView roundList;
	private EditText newRoundName;

	private ScrollView mainScroll;
	private LinearLayout addRoundGroup;

	private LinearLayout setRestGroup;
	private LinearLayout customGroup;

	private CheckBox hasWarmupCheckbox;
	private CheckBox sameRestSetCheckbox;
	private CheckBox norest_checkbox;
	private CheckBox same_setrest_round;

	private LinearLayout countdown_timer;
	private LinearLayout custom_countdown_timer;

	private TextView custom_countdown_timer_text;
	private TextView custom_countdown_timer_val;

	private TextView onerest_round_text;

	/**
	 * Picker type codes used as switch keys in three places: the dialog title in showPickerDialog,
	 * the source text view in getInitDurationVals and the preference fields in setNewDuration. A
	 * new type must be added to all three.
	 */
	public static final int COUNTDOWN_PICKER = 1;
	public static final int WARMUP_PICKER = 2;
	public static final int SET_PICKER = 3;
	public static final int REST_PICKER = 4;
	public static final int ROUND_SET_PICKER = 5;
	public static final int ROUND_REST_PICKER = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they would return
		// null.
		setContentView(R.layout.activity_duration);

		countdownTextView = (TextView) findViewById(R.id.countdown_timer_val);
		countdownTimerText = (TextView) findViewById(R.id.countdown_timer_text);

		warmupTextView = (TextView) findViewById(R.id.warmup_val);

		setTextView = (TextView) findViewById(R.id.oneset_val);
		setTextViewTitle = (TextView) findViewById(R.id.oneset_text);
		restTextView = (TextView) findViewById(R.id.onerest_val);
		restTextViewTitle = (TextView) findViewById(R.id.onerest_text);

		roundSetTextView = (TextView) findViewById(R.id.oneset_round_val);
		roundSetTextViewTitle = (TextView) findViewById(R.id.oneset_round_text);
		roundRestTextView = (TextView) findViewById(R.id.onerest_round_val);
		onerest_round_text = (TextView) findViewById(R.id.onerest_round_text);

		addRoundBttn = (Button) findViewById(R.id.add_round_button);

		addRoundGroup = (LinearLayout) findViewById(R.id.addround_group);

		// Scales the add icon to 60% of its intrinsic size, truncated to int, so a 48x48 icon
		// becomes 28x28 (48 * .6 = 28.8). Explicit bounds are needed because setCompoundDrawables
		// draws with the drawable's current bounds.
		Drawable addIconPic = getResources().getDrawable(R.drawable.option_add);
		addIconPic.setBounds(0, 0, (int) (addIconPic.getIntrinsicWidth() * .6),
				(int) (addIconPic.getIntrinsicHeight() * .6));

		addRoundBttn.setCompoundDrawables(addIconPic, null, null, null);

		mainScroll = (ScrollView) findViewById(R.id.duration_scrollview);
		roundList = (ListView) findViewById(R.id.custom_list);
		newRoundName = (EditText) findViewById(R.id.round_name);
		// The Enter key hides the soft keyboard and consumes the event; any other editor action
		// returns false, which leaves the default handling in place.
		newRoundName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean eventHandled = false;
				// The event is null when the action comes from the keyboard's action button rather
				// than a key press, so that path is not handled here.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							newRoundName.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					eventHandled = true;
				}
				return eventHandled;
			}
		});

		hasWarmupCheckbox = (CheckBox) findViewById(R.id.has_warmup_checkbox);
		sameRestSetCheckbox = (CheckBox) findViewById(R.id.same_setrest);
		setRestGroup = (LinearLayout) findViewById(R.id.setrest_group);
		customGroup = (LinearLayout) findViewById(R.id.custom_group);
		norest_checkbox = (CheckBox) findViewById(R.id.norest_checkbox);
		same_setrest_round = (CheckBox) findViewById(R.id.same_setrest_round);

		countdown_timer = (LinearLayout) findViewById(R.id.countdown_timer);
		custom_countdown_timer = (LinearLayout) findViewById(R.id.custom_countdown_timer);
		custom_countdown_timer_text = (TextView) findViewById(R.id.custom_countdown_timer_text);
		custom_countdown_timer_val = (TextView) findViewById(R.id.custom_countdown_timer_val);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.duration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Writes the option preferences whenever the screen leaves the foreground, so edits made
		// through the pickers and checkboxes are persisted.
		StopwatchPreference.getPreference(this).saveOptionPreferences();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds every widget from the preference object each time the screen returns to the
		// foreground.
		setStates();
	}

	/** Called when the activity has become visible. */
	@Override
	public void onStart() {
		super.onStart();

		// The analytics session is bound to onStart and onStop, so it covers exactly the period
		// when the activity is visible.
		FlurryAgent.setUseHttps(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	/** Called when the activity has become invisible. */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Each duration row handler only picks the picker type; title, initial values and storage are
	 * all chosen by that code.
	 */
	public void countdown_timer_Click(View v) {
		showPickerDialog(COUNTDOWN_PICKER);
	}

	public void warmup_Click(View v) {
		showPickerDialog(WARMUP_PICKER);
	}

	public void set_Click(View v) {
		showPickerDialog(SET_PICKER);
	}

	public void rest_Click(View v) {
		showPickerDialog(REST_PICKER);
	}

	public void roundset_Click(View v) {
		showPickerDialog(ROUND_SET_PICKER);
	}

	/**
	 * Swaps the add button for the name-entry group and scrolls so the newly shown fields are in
	 * view.
	 */
	public void addRoundClick(View v) {
		addRoundBttn.setVisibility(View.GONE);
		addRoundGroup.setVisibility(View.VISIBLE);
		scrollToBottom();
	}

	public void roundCancelClick(View v) {
		addRoundBttn.setVisibility(View.VISIBLE);
		addRoundGroup.setVisibility(View.GONE);
	}

	/**
	 * An empty or whitespace-only name falls back to the next ordinal. With 3 rows in the list,
	 * the new round is named "4".
	 */
	public void roundAddClick(View v) {
		String newRoundNameStr = newRoundName.getText().toString().trim();
		if (newRoundNameStr.isEmpty()) {
			newRoundNameStr = "" + (roundList.getAdapter().getCount() + 1);
		}
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		// The name is staged in the preference before addNewRoundToCurrentGroup, which creates the
		// round from the staged name together with the staged round set and rest times.
		sp.setAddRoundName(newRoundNameStr);
		sp.addNewRoundToCurrentGroup();
		((RoundArrayAdapter) roundList.getAdapter()).setListViewHeightBasedOnChildren();
		setOnPageStates();
		// Clears the field after adding, so the next round starts with a blank name.
		newRoundName.setText("");

		scrollToBottom();
	}

	public void roundrest_Click(View v) {
		showPickerDialog(ROUND_REST_PICKER);
	}

	/**
	 * In custom mode the total time is adjusted through updateARoundInCustomTime(old h, m, s, new
	 * h, m, s). Checking passes zeros as old and the warm-up as new, which adds it; unchecking
	 * passes it the other way round. A warm-up of 0:01:30 being checked gives (0,0,0,0,1,30). The
	 * parseInt calls expect the numeric strings that setNewDuration stores.
	 */
	public void warmupCheckboxClick(View v) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		sp.setHasWarmUpTime(((CheckBox) v).isChecked());
		if (sp.getCustomMode()) {
			if (((CheckBox) v).isChecked()) {
				sp.updateARoundInCustomTime(0, 0, 0, Integer.parseInt(sp
						.getWarmupHour()), Integer.parseInt(sp.getWarmupMin()),
						Integer.parseInt(sp.getWarmupSec()));
			} else { // subtract to total time
				sp.updateARoundInCustomTime(Integer.parseInt(sp.getWarmupHour()),
						Integer.parseInt(sp.getWarmupMin()),
						Integer.parseInt(sp.getWarmupSec()), 0, 0, 0);
			}
		}

		setOnPageStates();
	}

	public void sameSetRestClick(View v) {
		StopwatchPreference.getPreference(this).setSameSetRest(
				((CheckBox) v).isChecked());
		setOnPageStates();
	}
	
	/**
	 * The debug line logs the checkbox state next to the resulting round-rest-enabled flag, so the
	 * two can be compared.
	 */
	public void norestCheckboxClick(View v){
		StopwatchPreference.getPreference(this).setRoundNoRest(
				((CheckBox) v).isChecked());
		Log.d(TAG," norestCheckboxClick "+((CheckBox) v).isChecked() + " " +StopwatchPreference.getPreference(this).getRoundRestEnabled());
		setOnPageStates();
	}
	public void sameSetRestRoundClick(View v){
		StopwatchPreference.getPreference(this).setRoundSameSetRest(((CheckBox)v).isChecked());
		Log.d(TAG," sameSetRestRoundClick "+((CheckBox) v).isChecked() + " " +StopwatchPreference.getPreference(this).getRoundRestEnabled());
		setOnPageStates();
	}
	
	/**
	 * Gives callers outside the activity access to the round list view.
	 */
	public ListView getRoundList(){
		return roundList;
	}

	/**
	 * Builds a new Dialog on every call. The pickers open on the duration currently shown in the
	 * matching text view, not on a value read from preferences.
	 */
	private void showPickerDialog(int type) {
		String title = null;
		int[] initVals = getInitDurationVals(type);
		switch (type) {
		case COUNTDOWN_PICKER:
			title = getString(R.string.countdown_duration);
			break;
		case WARMUP_PICKER:
			title = getString(R.string.warmup_duration);
			break;
		case SET_PICKER:
			title = getString(R.string.set_duration);
			break;
		case REST_PICKER:
			title = getString(R.string.rest_duration);
			break;
		case ROUND_SET_PICKER:
			title = getString(R.string.round_set_duration);
			break;
		case ROUND_REST_PICKER:
			title = getString(R.string.round_rest_duration);
			break;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.time_picker);
		dialog.setTitle(title);

		final NumberPicker hrPicker = (NumberPicker) dialog
				.findViewById(R.id.hour);
		// Hours run from 0 to 9, a single digit, which matches the "%01d" hour format in
		// setNewDuration.
		hrPicker.setMaxValue(9);
		hrPicker.setMinValue(0);
		hrPicker.setWrapSelectorWheel(true);
		hrPicker.setValue(initVals[0]);

		final NumberPicker minPicker = (NumberPicker) dialog
				.findViewById(R.id.min);
		// One formatter instance is shared by the minute and second pickers so both display two
		// digits.
		TwoDigitFormatter pickerFormatter = new TwoDigitFormatter();
		minPicker.setFormatter(pickerFormatter);
		minPicker.setMaxValue(59);
		minPicker.setMinValue(0);
		minPicker.setWrapSelectorWheel(true);
		minPicker.setValue(initVals[1]);

		final NumberPicker secPicker = (NumberPicker) dialog
				.findViewById(R.id.second);
		secPicker.setFormatter(pickerFormatter);
		secPicker.setMaxValue(59);
		secPicker.setMinValue(0);
		secPicker.setWrapSelectorWheel(true);
		secPicker.setValue(initVals[2]);

		// A final copy of the type, captured by the OK listener below.
		final int ftype = type;

		Button okButton = (Button) dialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int hr = hrPicker.getValue();
				int min = minPicker.getValue();
				int sec = secPicker.getValue();
				// An invalid duration leaves the dialog open and shows a centered toast, so the
				// user can correct the pickers.
				if (isDurationValid(hr, min, sec)) {
					setNewDuration(ftype, hr, min, sec);
					dialog.dismiss();
				} else {
					Toast toast = Toast.makeText(DurationActivity.this
							.getApplicationContext(), DurationActivity.this
							.getString(R.string.too_short_duration),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Any nonzero hour or minute passes; otherwise at least 3 seconds are required. So 0:00:02 is
	 * rejected and 0:00:03 is accepted.
	 */
	private boolean isDurationValid(int hr, int min, int sec) {
		return hr != 0 || min != 0 || sec >= 3;
	}

	/**
	 * Parses the displayed "h:mm:ss" text into {h, m, s}. "1:05:30" gives {1, 5, 30}, since
	 * parseInt accepts the leading zero. Text with fewer than three parts leaves the array at {0,
	 * 0, 0}.
	 */
	private int[] getInitDurationVals(int type) {
		int[] result = new int[3];
		String stringVal = null;
		switch (type) {
		case COUNTDOWN_PICKER:
			stringVal = countdownTextView.getText().toString();
			break;
		case WARMUP_PICKER:
			stringVal = warmupTextView.getText().toString();
			break;
		case SET_PICKER:
			stringVal = setTextView.getText().toString();
			break;
		case REST_PICKER:
			stringVal = restTextView.getText().toString();
			break;
		case ROUND_SET_PICKER:
			stringVal = roundSetTextView.getText().toString();
			break;
		case ROUND_REST_PICKER:
			stringVal = roundRestTextView.getText().toString();
			break;
		}
		String[] stringVals = stringVal.split(":");
		if (stringVals.length > 2) {
			result[0] = Integer.parseInt(stringVals[0]);
			result[1] = Integer.parseInt(stringVals[1]);
			result[2] = Integer.parseInt(stringVals[2]);
		}
		return result;
	}

	private void setNewDuration(int type, int hr, int min, int sec) {
		// Hours are stored with at least one digit and minutes and seconds zero-padded to two, so
		// (0, 7, 5) becomes "0", "07" and "05" and is shown as "0:07:05".
		String hrString = String.format("%01d", hr);
		String minString = String.format("%02d", min);
		String secString = String.format("%02d", sec);
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		switch (type) {
		case COUNTDOWN_PICKER:
			sp.setCountdownHour(hrString);
			sp.setCountdownMin(minString);
			sp.setCountdownSec(secString);
			setCountdownTextView();
			break;
		case WARMUP_PICKER:

			// The previous warm-up is read before it is overwritten, because setWarmupTextView
			// needs both the old and the new values to correct the custom total.
			String oldHr = sp.getWarmupHour();
			String oldMin = sp.getWarmupMin();
			String oldSec = sp.getWarmupSec();

			sp.setWarmupHour(hrString);
			sp.setWarmupMin(minString);
			sp.setWarmupSec(secString);

			setWarmupTextView(oldHr, oldMin, oldSec, hr, min, sec);
			break;
		case SET_PICKER:
			sp.setSetHour(hrString);
			sp.setSetMin(minString);
			sp.setSetSec(secString);
			setTextView.setText(sp.getSetHour() + ":" + sp.getSetMin() + ":"
					+ sp.getSetSec());

			setRestTextView();
			break;
		case REST_PICKER:
			sp.setRestHour(hrString);
			sp.setRestMin(minString);
			sp.setRestSec(secString);
			setRestTextView();
			break;
		case ROUND_SET_PICKER:
			sp.setAddRoundSetHr(hrString);
			sp.setAddRoundSetMin(minString);
			sp.setAddRoundSetSec(secString);
			// A change to the round set time also redraws the round rest text, because that text
			// is read back from the preference after the set fields change.
			roundSetTextView.setText(sp.getAddRoundSetTimeString());
			roundRestTextView.setText(sp.getAddRoundRestTimeString());
			break;
		case ROUND_REST_PICKER:
			sp.setAddRoundRestHr(hrString);
			sp.setAddRoundRestMin(minString);
			sp.setAddRoundRestSec(secString);
			roundRestTextView.setText(sp.getAddRoundRestTimeString());
			break;
		}
	}

	private void setRestTextView() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		restTextView.setText(sp.getRestHour() + ":" + sp.getRestMin() + ":"
				+ sp.getRestSec());
	}

	private void setCountdownTextView() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		countdownTextView.setText(sp.getCountdownHour() + ":"
				+ sp.getCountdownMin() + ":" + sp.getCountdownSec());
	}

	/**
	 * Redraws the warm-up text. In custom mode it also replaces the old warm-up with the new one
	 * in the total time, then calls setOnPageStates so the total label shows the corrected sum.
	 */
	private void setWarmupTextView(String oldHr, String oldMin, String oldSec,
			int newHr, int newMin, int newSec) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		warmupTextView.setText(sp.getWarmupHour() + ":" + sp.getWarmupMin()
				+ ":" + sp.getWarmupSec());
		if (sp.getCustomMode()) {
			sp.updateARoundInCustomTime(Integer.parseInt(oldHr),
					Integer.parseInt(oldMin), Integer.parseInt(oldSec), newHr,
					newMin, newSec);
			setOnPageStates();
		}
	}

	/**
	 * Full redraw. Normal mode disables the warm-up, set, same-set-rest and round set controls.
	 * Custom mode hides the countdown row and the set/rest group and shows the total-time row and
	 * the custom group instead.
	 */
	private void setStates() {
		Log.d(TAG, "setStates");

		setOnPageStates();

		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		hasWarmupCheckbox.setEnabled(!sp.getNormalMode());
		hasWarmupCheckbox.setChecked(sp.getHasWarmUpTime());

		setTextViewTitle.setEnabled(!sp.getNormalMode());
		setTextView.setEnabled(!sp.getNormalMode());

		sameRestSetCheckbox.setEnabled(!sp.getNormalMode());
		sameRestSetCheckbox.setChecked(sp.getSameSetRest());

		roundSetTextView.setEnabled(!sp.getNormalMode());
		roundSetTextViewTitle.setEnabled(!sp.getNormalMode());

		countdownTimerText.setEnabled(sp.getCountdownEnabled());
		countdownTextView.setEnabled(sp.getCountdownEnabled());

		custom_countdown_timer_text.setText(sp.getTotalCustomTimeTitle());
		countdown_timer
				.setVisibility(sp.getCustomMode() ? View.GONE : View.VISIBLE);
		custom_countdown_timer
				.setVisibility(sp.getCustomMode() ? View.VISIBLE : View.GONE);
		setRestGroup
				.setVisibility(sp.getCustomMode() ? View.GONE : View.VISIBLE);
		customGroup
				.setVisibility(sp.getCustomMode() ? View.VISIBLE : View.GONE);
		setCountdownTextView();
		setTextView.setText(sp.getSetHour() + ":" + sp.getSetMin() + ":"
				+ sp.getSetSec());
		warmupTextView.setText(sp.getWarmupHour() + ":" + sp.getWarmupMin()
				+ ":" + sp.getWarmupSec());
		roundSetTextView.setText(sp.getAddRoundSetTimeString());

		same_setrest_round.setChecked(sp.getRoundSameSetRest());
		norest_checkbox.setChecked(sp.getRoundNoRest());
		// A round adapter is attached only when the list has none or is empty, so a populated list
		// is not replaced on every resume.
		if (sp.getCustomMode() && (roundList.getAdapter() == null || roundList.getAdapter().isEmpty())) {
			roundList.setAdapter(new RoundArrayAdapter(this, sp
				.getCurrentRoundList()));
			((RoundArrayAdapter) roundList.getAdapter()).setListViewHeightBasedOnChildren();
		}
		
		newRoundName.setText(sp.getAddRoundName());

	}

	/**
	 * Light redraw after a single change: enabled flags, the rest, round rest and total-time
	 * texts. It does not touch checkbox checked states or visibility.
	 */
	public void setOnPageStates() {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		warmupTextView.setEnabled(sp.getWarmupTimeSelectorEnabled());
		restTextView.setEnabled(sp.getRestTimeSelectorEnabled());
		restTextViewTitle.setEnabled(sp.getRestTimeSelectorEnabled());
		roundRestTextView.setText(sp.getAddRoundRestTimeString());
		roundRestTextView.setEnabled(sp.getRoundRestEnabled());
		setRestTextView();

		// Enabling of the same-set-rest-round checkbox follows the no-rest checkbox widget's
		// current checked state, not a preference value.
		same_setrest_round.setEnabled(!norest_checkbox.isChecked());
		onerest_round_text.setEnabled(sp.getRoundRestEnabled());
		
		custom_countdown_timer_val.setText(sp.getTotalCustomTimeString());

	}

	/**
	 * The scroll is posted so it runs after the pending layout pass. Scrolling at once would use
	 * the old content height and miss newly shown views.
	 */
	private void scrollToBottom() {
		mainScroll.post(new Runnable() {
			public void run() {
				mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Removes the round at the given list position from the preference, then refreshes the enabled
	 * states and the total-time text.
	 */
	public void deleteRound(int position) {
		StopwatchPreference sp = StopwatchPreference.getPreference(this);
		sp.deleteRound(position);
		setOnPageStates();
		
	}

}
