/*
 * Creates and opens the SQLite database and maps rows of the round and round_group tables to Round
 * and Group objects. onCreate builds the group table, then the round table whose foreign key
 * refers to it, and then inserts a "Default" group marked current. Rounds are read per group and
 * sorted by their order column. Groups carry a current flag that insertGroup moves to a newly
 * inserted current group by clearing it everywhere first. Each public method gets its own database
 * from getWritableDatabase or getReadableDatabase and closes any cursor it opens.
 */
package com.gardavel.workoutstopwatch.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gardavel.workoutstopwatch.sql.DatabaseContract.GroupDB;
import com.gardavel.workoutstopwatch.sql.DatabaseContract.RoundDB;
import com.gardavel.workoutstopwatch.utils.Group;
import com.gardavel.workoutstopwatch.utils.Round;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	/**
	 * The leading space lets each type be appended directly after a column name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";

	/**
	 * Time parts are TEXT to match the String fields of Round, while the no-rest flag, order and
	 * group id are INTEGER.
	 */
	private static final String CREATE_ROUND_TABLE =
			"CREATE TABLE " + RoundDB.TABLE_NAME + " (" +
					RoundDB._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					RoundDB.COLUMN_NAME_ROUND_NAME + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_SET_HR + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_SET_MIN + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_SET_SEC + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_REST_HR + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_REST_MIN + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_REST_SEC + TEXT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_NO_REST + INT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_ROUND_ORDER + INT_TYPE + COMMA_SEP +
					RoundDB.COLUMN_NAME_GROUP_ID + INT_TYPE + COMMA_SEP +
					"FOREIGN KEY (" + RoundDB.COLUMN_NAME_GROUP_ID + ") REFERENCES " +
					GroupDB.TABLE_NAME + "(" + GroupDB._ID + ")" +
					")";

	private static final String CREATE_GROUP_TABLE =
			"CREATE TABLE " + GroupDB.TABLE_NAME + " (" +
					GroupDB._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					GroupDB.COLUMN_NAME_GROUP_NAME + TEXT_TYPE + COMMA_SEP +
					GroupDB.COLUMN_NAME_CURRENT + INT_TYPE +
					")";

	/**
	 * SQLiteOpenHelper compares this to the version stored in the database file to decide whether
	 * to call onCreate, onUpgrade or onDowngrade.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "WOSW.db";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_GROUP_TABLE);
		db.execSQL(CREATE_ROUND_TABLE);

		// add default group
		Group g = new Group();
		g.setCurrent(true);
		g.setName("Default");
		// This passes the db handed to onCreate, because SQLiteOpenHelper does not allow
		// getWritableDatabase to be called while it is still opening the database. The table is
		// empty at this point, so the clearing step inside insertGroup changes nothing.
		insertGroup(db, g);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "DB onUpgrade from version " + oldVersion + " to " + newVersion);

		// With DATABASE_VERSION at 1, any oldVersion of 1 or higher leaves the schema as it is and
		// only logs.
		if (oldVersion < 1) {
			// Current version
			onCreate(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Without this override, the SQLiteOpenHelper base class throws on a downgrade. Here a
		// downgrade goes through onUpgrade, and because oldVersion is above 1 it changes nothing.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * _ID is not put, so SQLite assigns a new one, and the round's own id is only logged. The new
	 * row id is narrowed to int and is -1 if the insert fails.
	 */
	public int insertRound(Round r) {
		Log.d(TAG, "DB insert round, id = " + r.getRoundId());

		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(RoundDB.COLUMN_NAME_ROUND_NAME, r.getName());
		values.put(RoundDB.COLUMN_NAME_SET_HR, r.getSetHr());
		values.put(RoundDB.COLUMN_NAME_SET_MIN, r.getSetMin());
		values.put(RoundDB.COLUMN_NAME_SET_SEC, r.getSetSec());
		values.put(RoundDB.COLUMN_NAME_REST_HR, r.getRestHr());
		values.put(RoundDB.COLUMN_NAME_REST_MIN, r.getRestMin());
		values.put(RoundDB.COLUMN_NAME_REST_SEC, r.getRestSec());
		values.put(RoundDB.COLUMN_NAME_NO_REST, r.getNoRest());
		values.put(RoundDB.COLUMN_NAME_ROUND_ORDER, r.getRoundOrder());
		// The group id is taken from the public field, because Round has no accessor for it.
		values.put(RoundDB.COLUMN_NAME_GROUP_ID, r.groupId);

		return (int)db.insert(RoundDB.TABLE_NAME, null, values);
	}

	/**
	 * Returns the rounds of one group in ascending roundorder, or an empty list if the group has
	 * none.
	 */
	public ArrayList<Round> getAllRounds(int groupId) {
		Log.w(TAG, "DB get all round in group " + groupId);
		ArrayList<Round> list  = new ArrayList<Round>();
		SQLiteDatabase db = getReadableDatabase();

		// The order of this array fixes the cursor indexes read below. For example, norest is
		// index 5 and comes before the rest columns here, unlike in the table definition, so any
		// change here must be matched in the getInt and getString calls.
		String[] projection = {
				RoundDB._ID,
				RoundDB.COLUMN_NAME_ROUND_NAME,
				RoundDB.COLUMN_NAME_SET_HR,
				RoundDB.COLUMN_NAME_SET_MIN,
				RoundDB.COLUMN_NAME_SET_SEC,
				RoundDB.COLUMN_NAME_NO_REST,
				RoundDB.COLUMN_NAME_REST_HR,
				RoundDB.COLUMN_NAME_REST_MIN,
				RoundDB.COLUMN_NAME_REST_SEC,
				RoundDB.COLUMN_NAME_ROUND_ORDER
		};

		String selection = RoundDB.COLUMN_NAME_GROUP_ID + " = ?";
		String[] selectionArgs = {String.valueOf(groupId)};
		String sortOrder = RoundDB.COLUMN_NAME_ROUND_ORDER + " ASC";
		Cursor c = db.query(RoundDB.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);

		if (c.moveToFirst()) {
			do {
				Round r = new Round();
				r.setRoundId(c.getInt(0));
				r.setRoundName(c.getString(1));
				r.setSetHr(c.getString(2));
				r.setSetMin(c.getString(3));
				r.setSetSec(c.getString(4));
				// The boolean written by insertRound is stored as 1 or 0, so a value above zero
				// maps back to true.
				r.setNoRest(c.getInt(5) > 0);
				r.setRestHr(c.getString(6));
				r.setRestMin(c.getString(7));
				r.setRestSec(c.getString(8));
				r.setRoundOrder(c.getInt(9));
				// groupid is not in the projection. The parameter is used instead, since the query
				// matched only rows with this value.
				r.groupId = groupId;
				list.add(r);
			} while (c.moveToNext());
		}
		c.close();

		return list;
	}

	/**
	 * Deletes by _ID. An id that matches no row deletes nothing.
	 */
	public void deleteRound(int roundId) {
		Log.w(TAG, "DB delete round " + roundId);
		SQLiteDatabase db = getWritableDatabase();
		String selection = RoundDB._ID + " = ?";
		String[] selectionArgs = {String.valueOf(roundId)};
		db.delete(RoundDB.TABLE_NAME, selection, selectionArgs);
	}

	public int insertGroup(Group g) {
		Log.w(TAG, "DB insert group, id " + g.getGroupId());

		SQLiteDatabase db = getWritableDatabase();
		return insertGroup(db, g);
	}

	/**
	 * Example: with "Default" current, inserting a current group "Legs" first sets Default's flag
	 * to 0 and then inserts Legs with 1, so getCurrentGroup returns Legs. A group that is not
	 * current leaves the existing flags alone. The group's own id is ignored, and the new row id
	 * is returned.
	 */
	public int insertGroup(SQLiteDatabase db, Group g) {
		Log.w(TAG, "DB insert group 2, id " + g.getGroupId());

		// If current, clear current setting of other group
		if (g.getCurrent()) {
			clearGroupCurrentSetting(db);
		}

		ContentValues values = new ContentValues();
		values.put(GroupDB.COLUMN_NAME_GROUP_NAME, g.getName());
		values.put(GroupDB.COLUMN_NAME_CURRENT, g.getCurrent());

		return (int)db.insert(GroupDB.TABLE_NAME, null, values);
	}

	/**
	 * If no row is current, the result keeps an id of 0 and a null name but is still marked
	 * current. If several rows match, the first one the query returns is used.
	 */
	public Group getCurrentGroup() {
		Log.w(TAG, "DB get current group");
		Group result = new Group();
		result.setCurrent(true);

		SQLiteDatabase db = getReadableDatabase();

		String[] projection = {
				GroupDB._ID,
				GroupDB.COLUMN_NAME_GROUP_NAME
		};

		String selection = GroupDB.COLUMN_NAME_CURRENT + " > 0";
		Cursor c = db.query(GroupDB.TABLE_NAME, projection, selection,
				new String[0], null, null, null);
		if (c.moveToFirst()) {
			result.setGroupId(c.getInt(0));
			result.setName(c.getString(1));
		}
		c.close();

		Log.w(TAG, "DB current group id is " + result.getGroupId());
		return result;
	}

	public ArrayList<Group> getAllGroup() {
		Log.w(TAG, "DB get all group");

		ArrayList<Group> result = new ArrayList<Group>();
		SQLiteDatabase db = getReadableDatabase();

		String[] projection = {
				GroupDB._ID,
				GroupDB.COLUMN_NAME_GROUP_NAME,
				GroupDB.COLUMN_NAME_CURRENT
		};

		// No sort order is given, so groups come back in whatever order SQLite returns them.
		Cursor c = db.query(GroupDB.TABLE_NAME, projection, null, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				Group g = new Group();
				g.setGroupId(c.getInt(0));
				g.setName(c.getString(1));
				g.setCurrent(c.getInt(2) > 0);
				result.add(g);
			} while (c.moveToNext());
		}
		c.close();

		return result;
	}

	/**
	 * Sets the flag to 0 on every row where it is currently above zero.
	 */
	private void clearGroupCurrentSetting(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(GroupDB.COLUMN_NAME_CURRENT, false);
		String selection = GroupDB.COLUMN_NAME_CURRENT + " > 0";
		db.update(GroupDB.TABLE_NAME, values, selection, new String[0]);
	}
}
