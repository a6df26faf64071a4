/*
 * Holds one workout round: a name, a set time and a rest time each kept as hour, minute and second
 * strings, a no-rest flag, its position within its group and the group's id. DatabaseHelper maps
 * it to and from the round table, and getRoundDescription turns it into a one-line summary.
 */
package com.gardavel.workoutstopwatch.utils;

public class Round {
	/**
	 * Read and written directly by DatabaseHelper, since there is no getter or setter.
	 */
	public int groupId;

	public Round() {
	}
	
	public Round(String n) {
		roundName = n;
	}

	public void setRoundName(String n) {
		roundName = n;
	}

	public String getName() {
		return roundName;
	}

	/**
	 * The parts are joined as they are, with no padding. For example, set "0","1","30" with rest
	 * "0","0","15" gives "Set time 0:1:30, rest time 0:0:15", and with noRest the result is "Set
	 * time 0:1:30, no rest". A null part prints as "null".
	 */
	public String getRoundDescription() {
		String result = "Set time " + setHr + ":" + setMin + ":" + setSec + ", ";

		if (noRest) {
			result += "no rest";
		} else {
			result += "rest time " + restHr + ":" + restMin + ":" + restSec;
		}

		return result;
	}
	
	public int getRoundId() {
		return roundId;
	}
	public void setRoundId(int value) {
		if (roundId != value) {
			roundId = value;
		}
	}
	
	private String roundName;

	private int roundId;
	private String setHr;
	private String setMin;
	private String setSec;
	private String restHr;
	private String restMin;
	private String restSec;
	private boolean noRest;
	/**
	 * The round table has no column for this value, so rounds read by DatabaseHelper always have
	 * it false.
	 */
	private boolean sameRestSet;
	private int roundOrder;
	public String getSetHr() {
		return setHr;
	}
	public void setSetHr(String value) {
		if (setHr != value) {
			setHr = value;
		}
	}
	public String getSetMin() {
		return setMin;
	}
	public void setSetMin(String value) {
		if(setMin != value) {
			setMin = value;
		}
	}
	public String getSetSec() {
		return setSec;
	}
	public void setSetSec(String value) {
		if(setSec != value) {
			setSec = value;
		}
	}
	public String getRestHr() {
		return restHr;
	}
	public void setRestHr(String value) {
		if(restHr != value) {
			restHr = value;
		}
	}
	public String getRestMin() {
		return restMin;
	}
	public void setRestMin(String value) {
		if(restMin != value) {
			restMin = value;
		}
	}
	public String getRestSec() {
		return restSec;
	}
	public void setRestSec(String value) {
		if(restSec != value) {
			restSec = value;
		}
	}
	public boolean getNoRest() {
		return noRest;
	}
	public void setNoRest(boolean value) {
		if(noRest != value) {
			noRest = value;
		}
	}
	public boolean getSameRestSet() {
		return sameRestSet;
	}
	public void setSameRestSet(boolean value) {
		if(sameRestSet != value) {
			sameRestSet = value;
		}
	}
	public int getRoundOrder() {
		return roundOrder;
	}
	public void setRoundOrder(int value) {
		if(roundOrder != value) {
			roundOrder = value;
		}
	}
}
