/*
 * Defines the table and column names of the workout database in one place, so the CREATE
 * statements, inserts and queries in DatabaseHelper all use the same strings. Each nested class
 * describes one table and inherits _ID from BaseColumns, which DatabaseHelper uses as the integer
 * primary key.
 */
package com.gardavel.workoutstopwatch.sql;

import android.provider.BaseColumns;

public final class DatabaseContract {
    public DatabaseContract() {}
    
    /**
     * Set and rest times are stored as separate hour, minute and second columns, and groupid
     * points at the _ID of a round_group row.
     */
    public static abstract class RoundDB implements BaseColumns {
    	public static final String TABLE_NAME = "round";
    	public static final String COLUMN_NAME_ROUND_NAME = "roundname";
    	public static final String COLUMN_NAME_SET_HR = "sethr";
    	public static final String COLUMN_NAME_SET_MIN = "setmin";
    	public static final String COLUMN_NAME_SET_SEC = "setsec";
    	public static final String COLUMN_NAME_REST_HR = "resthr";
    	public static final String COLUMN_NAME_REST_MIN = "restmin";
    	public static final String COLUMN_NAME_REST_SEC = "restsec";
    	public static final String COLUMN_NAME_NO_REST = "norest";
    	public static final String COLUMN_NAME_ROUND_ORDER = "roundorder";
    	public static final String COLUMN_NAME_GROUP_ID = "groupid";
    }
    
    public static abstract class GroupDB implements BaseColumns {
    	public static final String TABLE_NAME = "round_group";
    	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
    	/**
    	 * Integer flag. DatabaseHelper clears it on other rows before inserting a current group,
    	 * and getCurrentGroup reads the first row where it is above zero.
    	 */
    	public static final String COLUMN_NAME_CURRENT = "current";
    }
}
