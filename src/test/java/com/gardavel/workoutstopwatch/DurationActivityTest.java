/*
 * Drives the duration settings screen under Robolectric. A duration is set by clicking its field,
 * turning the hour, minute and second pickers of the dialog that opens, and pressing OK. Each test
 * starts from AppSetup.freshProcess, so the preference singleton is rebuilt from the stored file.
 * Mode flags are set through the preference before open, and they decide which groups the screen
 * shows. The persistence test closes the screen, drops the singleton again and reopens, so the
 * checked values can only come from storage.
 */
package com.gardavel.workoutstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gardavel.workoutstopwatch.sql.DatabaseHelper;
import com.gardavel.workoutstopwatch.utils.Round;
import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DurationActivityTest {

	private Application app;
	private ActivityController<DurationActivity> controller;
	private DurationActivity activity;

	@Before
	public void setUp() throws Exception {
		AppSetup.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	private StopwatchPreference sp() {
		return StopwatchPreference.getPreference(app);
	}

	private void open() {
		controller = Robolectric.buildActivity(DurationActivity.class).setup();
		activity = controller.get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Clicks as a finger does: a hidden or disabled view takes no click. */
	private void click(int id) {
		// The assertion turns a refused click into a test failure instead of a silent no-op.
		assertTrue(shadowOf(view(id)).checkedPerformClick());
	}

	/** Clicks a duration, turns the dialog's pickers and presses OK; returns the dialog. */
	private Dialog pick(int id, int hr, int min, int sec) {
		click(id);
		// The field's click should have opened a dialog; the latest dialog is taken to be that
		// one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.hour)).setValue(hr);
		((NumberPicker) dialog.findViewById(R.id.min)).setValue(min);
		((NumberPicker) dialog.findViewById(R.id.second)).setValue(sec);
		// The dialog is returned whether or not OK closed it, so a caller can check if the value
		// was refused.
		dialog.findViewById(R.id.ok_button).performClick();
		return dialog;
	}

	@Test
	public void durationsArePickedSavedAndLoaded() throws Exception {
		open();
		assertEquals(View.VISIBLE, view(R.id.setrest_group).getVisibility());
		assertEquals(View.GONE, view(R.id.custom_group).getVisibility());
		// In the default countdown workout mode, the set and rest group shows, the custom group is
		// hidden, and the countdown is one minute.
		assertEquals("0:01:00", text(R.id.countdown_timer_val));

		click(R.id.countdown_timer_val);
		ViewGroup min = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.min);
		// Finds the minute picker's inner EditText to check that the dialog opens on the current
		// minute and shows it with two digits.
		for (int i = 0; i < min.getChildCount(); i++) {
			if (min.getChildAt(i) instanceof EditText) {
				assertEquals("01", ((EditText) min.getChildAt(i)).getText().toString());
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

		assertFalse(pick(R.id.countdown_timer_val, 0, 2, 30).isShowing());
		assertEquals("0:02:30", text(R.id.countdown_timer_val));
		pick(R.id.warmup_val, 0, 0, 45);
		pick(R.id.oneset_val, 0, 1, 5);
		// While rest is tied to set, picking a 1:05 set also makes the rest 1:05 and locks the
		// rest field.
		assertEquals("0:01:05", text(R.id.onerest_val));
		assertFalse(view(R.id.onerest_val).isEnabled());

		// Clicking same_setrest unties the rest so it can get its own value.
		click(R.id.same_setrest);
		assertTrue(view(R.id.onerest_val).isEnabled());
		pick(R.id.onerest_val, 0, 0, 40);
		// Turning off the warm-up disables its field but keeps the 0:45 value, which is checked
		// again after reopening.
		click(R.id.has_warmup_checkbox);
		assertFalse(view(R.id.warmup_val).isEnabled());

		// A 2 s rest is refused: the dialog stays open, a toast warns, and the field keeps
		// 0:00:40.
		Dialog refused = pick(R.id.onerest_val, 0, 0, 2);
		assertTrue(refused.isShowing());
		assertEquals(app.getString(R.string.too_short_duration), ShadowToast.getTextOfLatestToast());
		assertEquals("0:00:40", text(R.id.onerest_val));

		controller.pause().stop().destroy();
		// Runs any work the teardown posted to the main loop before the singleton is dropped
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		AppSetup.freshProcess();
		// The summary is read from the reloaded preference before the screen opens, so it comes
		// from storage alone; here it has no warm-up part.
		assertEquals("Countdown 0:02:30, each set 0:01:05, each rest 0:00:40", sp().getDurationSummary());
		open();
		assertEquals("0:00:45", text(R.id.warmup_val));
		assertFalse(((CheckBox) view(R.id.has_warmup_checkbox)).isChecked());
	}

	@Test
	public void normalModeDisablesTheWorkoutDurations() {
		sp().setNormalMode(true);
		open();
		assertTrue(view(R.id.countdown_timer_val).isEnabled());
		assertFalse(view(R.id.oneset_val).isEnabled());
		assertFalse(view(R.id.has_warmup_checkbox).isEnabled());
		assertFalse(view(R.id.warmup_val).isEnabled());
		assertFalse(view(R.id.onerest_val).isEnabled());

		sp().setNormalMode(false);
		sp().setCountdownMode(false);
		// Pausing and resuming makes the screen read the preference again. With neither normal nor
		// countdown mode on, the countdown field is locked and the workout fields are enabled.
		controller.pause().resume();
		assertFalse(view(R.id.countdown_timer_val).isEnabled());
		assertTrue(view(R.id.oneset_val).isEnabled());
	}

	@Test
	public void analyticsSessionFollowsTheScreen() {
		open();
		controller.pause().stop();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			calls.add(item.msg);
		}
		// Log lines under the FlurryAgent tag record the analytics calls in order: HTTPS is set,
		// then one session is opened and closed by this screen.
		assertEquals("[setUseHttps true, onStartSession DurationActivity, onEndSession DurationActivity]",
				calls.toString());
	}

	@Test
	public void customRoundsAreAddedListedAndDeleted() {
		sp().setCustomMode(true);
		open();
		assertEquals(View.GONE, view(R.id.setrest_group).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.custom_group).getVisibility());
		assertEquals("Total custom countdown time", text(R.id.custom_countdown_timer_text));
		// With no rounds yet, the total is only the 20 s warm-up.
		assertEquals("0:00:20", text(R.id.custom_countdown_timer_val));

		click(R.id.add_round_button);
		ViewGroup addGroup = (ViewGroup) view(R.id.addround_group);
		assertEquals(View.VISIBLE, addGroup.getVisibility());
		// The add button is the first child of the add group's last child; the second child of
		// that same row closes the group.
		View addButton = ((ViewGroup) addGroup.getChildAt(addGroup.getChildCount() - 1)).getChildAt(0);
		assertFalse(view(R.id.onerest_round_val).isEnabled());

		((EditText) view(R.id.round_name)).setText("Push ups");
		pick(R.id.oneset_round_val, 0, 0, 45);
		assertEquals("0:00:45", text(R.id.onerest_round_val));
		addButton.performClick();
		// 20 s warm-up plus the 45 s set plus its 45 s rest gives 1:50.
		assertEquals("0:01:50", text(R.id.custom_countdown_timer_val));

		click(R.id.same_setrest_round);
		pick(R.id.onerest_round_val, 0, 0, 30);
		click(R.id.norest_checkbox);
		// With no rest, the field shows dashes and the same-as-set box is locked.
		assertEquals("- : -- : --", text(R.id.onerest_round_val));
		assertFalse(view(R.id.same_setrest_round).isEnabled());
		addButton.performClick();
		// The second round adds only its 45 s set: 1:50 + 0:45 = 2:35. The 30 s rest picked before
		// no rest was ticked counts for nothing.
		assertEquals("0:02:35", text(R.id.custom_countdown_timer_val));
		((ViewGroup) addGroup.getChildAt(addGroup.getChildCount() - 1)).getChildAt(1).performClick();
		assertEquals(View.GONE, addGroup.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.add_round_button).getVisibility());

		ListView list = (ListView) view(R.id.custom_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// The second round's name is "2", not the text typed for the first round.
		assertEquals("2", ((TextView) row.findViewById(R.id.round_row_name)).getText().toString());
		assertEquals("Set time 0:00:45, no rest",
				((TextView) row.findViewById(R.id.round_row_description)).getText().toString());
		// The adapter has sized the list to its rows.
		assertTrue(list.getLayoutParams().height > 0);

		list.getAdapter().getView(0, null, list).findViewById(R.id.round_row_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the first round removes its 45 s set and 45 s rest, leaving 20 + 45 = 1:05. The
		// database also keeps only round "2".
		assertEquals("0:01:05", text(R.id.custom_countdown_timer_val));
		List<Round> stored = new DatabaseHelper(app).getAllRounds(sp().getCurrentGroup().getGroupId());
		assertEquals(1, stored.size());
		assertEquals("2", stored.get(0).getName());

		click(R.id.has_warmup_checkbox);
		// Without warm-up, the total is just the remaining 45 s set. A 1:00 warm-up then makes it
		// 1:45.
		assertEquals("0:00:45", text(R.id.custom_countdown_timer_val));
		click(R.id.has_warmup_checkbox);
		pick(R.id.warmup_val, 0, 1, 0);
		assertEquals("0:01:45", text(R.id.custom_countdown_timer_val));
	}
}
