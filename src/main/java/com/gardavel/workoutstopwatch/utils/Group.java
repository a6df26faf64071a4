/*
 * Plain holder for one round_group row: its id, name and current flag.
 */
package com.gardavel.workoutstopwatch.utils;

public class Group {
	private int groupId;
	private String name;
	private boolean current;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int g) {
		groupId = g;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public boolean getCurrent() {
		return current;
	}

	public void setCurrent(boolean c) {
		current = c;
	}
}
