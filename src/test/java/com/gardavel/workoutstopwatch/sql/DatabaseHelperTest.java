/*
 * Tests DatabaseHelper against the Robolectric application's database. The cases are: inserting
 * groups so that one current flag remains, reading rounds filtered by group id and ordered by
 * round order, deleting a round, and confirming that reads close their cursors. Each test gets a
 * new helper through the field initializer.
 */
package com.gardavel.workoutstopwatch.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardavel.workoutstopwatch.utils.Group;
import com.gardavel.workoutstopwatch.utils.Round;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	private static Group group(String name, boolean current) {
		Group g = new Group();
		g.setName(name);
		g.setCurrent(current);
		return g;
	}

	@Test
	public void newCurrentGroupClearsTheOldFlag() {
		// A current group named "Default" exists before any insert, and it is the first of the
		// three groups listed below.
		assertEquals("Default", db.getCurrentGroup().getName());

		// insertGroup returns the new row id, which must match the id read back.
		int legs = db.insertGroup(group("Legs", true));
		db.insertGroup(group("Arms", false));
		assertEquals(legs, db.getCurrentGroup().getGroupId());
		assertEquals("Legs", db.getCurrentGroup().getName());

		List<Group> all = db.getAllGroup();
		assertEquals(3, all.size());
		assertEquals("Default", all.get(0).getName());
		assertFalse(all.get(0).getCurrent());
		// Inserting "Legs" as current cleared the flag on "Default", so only index 1 is current.
		assertTrue(all.get(1).getCurrent());
		assertFalse(all.get(2).getCurrent());
	}

	@Test
	public void roundsComeBackInOrderForTheirGroupOnly() {
		Round second = new Round("second");
		second.setSetHr("0");
		second.setSetMin("01");
		second.setSetSec("00");
		second.setNoRest(true);
		second.setRoundOrder(2);
		second.groupId = 1;
		Round first = new Round("first");
		first.setRoundOrder(1);
		first.groupId = 1;
		Round other = new Round("other");
		other.groupId = 2;
		// "second" goes in before "first", so the order checked below must come from roundOrder
		// and not from insertion order; "other" belongs to group 2 and must be left out.
		db.insertRound(second);
		int firstId = db.insertRound(first);
		db.insertRound(other);

		List<Round> rounds = db.getAllRounds(1);
		assertEquals(2, rounds.size());
		assertEquals("first", rounds.get(0).getName());
		assertEquals(firstId, rounds.get(0).getRoundId());
		assertFalse(rounds.get(0).getNoRest());
		// Hour "0", minutes "01", seconds "00" with no rest read back as "Set time 0:01:00, no
		// rest".
		assertEquals("Set time 0:01:00, no rest", rounds.get(1).getRoundDescription());

		db.deleteRound(firstId);
		assertEquals(1, db.getAllRounds(1).size());
	}

	@Test
	public void readsCloseTheirCursors() {
		db.getCurrentGroup();
		db.getAllGroup();
		db.getAllRounds(1);
		// ShadowCloseGuard collects CloseGuard reports for resources left unclosed, and any report
		// naming a Cursor fails with its message.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
		}
	}
}
