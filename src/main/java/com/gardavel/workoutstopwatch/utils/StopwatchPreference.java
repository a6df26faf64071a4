/*
 * Holds one shared copy of the stopwatch's settings and live display state, backed by a
 * SharedPreferences file and a database helper that supplies custom groups and rounds. On first
 * access it loads the option fields and the current display fields from the preferences file. It
 * then reads all groups, picks the one flagged current and loads its rounds, which also computes
 * the total custom time. Setters record changes in two dirty flags, one for options and one for
 * the running display values, and saveOptionPreferences and saveMainPreferences write only when
 * their own flag is set. reset() rebuilds the display digits and the first phase length for
 * whichever of normal, countdown and custom modes is active. The custom total in h:mm:ss is kept
 * up to date as rounds are added, deleted or edited, and correctTotalCustomTime normalizes it
 * after each change.
 */
package com.gardavel.workoutstopwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.gardavel.workoutstopwatch.R;
import com.gardavel.workoutstopwatch.sql.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class StopwatchPreference {
		private static final String TAG = "StopwatchPreference";
		/**
		 * The single instance handed out by getPreference; it keeps the Context it was first built
		 * with.
		 */
		private static StopwatchPreference SP = null;
		private SharedPreferences sPreferences = null;
		/**
		 * Context used to look up string resources and open the preferences file; it is held for
		 * the life of the instance.
		 */
		private Context c = null;		
		private DatabaseHelper dbHelper = null;
		/**
		 * Dirty flag for the option fields (durations, warm-up, same set/rest). Option setters set
		 * it when a value changes, and saveOptionPreferences clears it after writing.
		 */
		private boolean optionPrefChanged = false;

		// ================Preferences============================
		public static String PreferenceFileName = "com.gardavel.workoutstopwatch.preferences";
		
		public final static String DISABLE_LOCK_SCREEN = "disableLockScreen";
		public final static String DURATION_SUMMARY = "durationSummary";		
		public final static String NORMALMODE = "normalMode";
		public final static String COUNTDOWNMODE = "countdownMode";
		public final static String CUSTOMMODE = "customMode";
		
		//====Preference===
		private boolean hasWarmUpTime = true;		
		private boolean normalMode = false;
		private String restHour = "0";
		private String restMin = "00";
		private String restSec = "20";
		private boolean sameSetRest = true;
		private String setHour = "0";
		private String setMin = "00";
		private String setSec = "20";
		private String warmupHour = "0";
		private String warmupMin = "00";
		private String warmupSec = "20";		
		/**
		 * Totals in seconds, derived from the hour/minute/second strings through getTotalSecond.
		 * Each one is recomputed whenever one of its three parts is set and again on load, and
		 * none is read from the preferences file; for example "0","00","20" gives 20.
		 */
		public int totalWarmupSec = 20;
		public int totalSetSec = 20;
		public int totalRestSec = 20;
		public int totalCountdownSec = 60;
				
		public long leftover = 0;		
		
		private boolean countdownMode = true;		
		private String countdownHour = "0";
		private String countdownMin = "01";
		private String countdownSec = "00";
		
		//=====Current values==========
		private boolean customMode = false;
		public boolean stopWatchRun = false;
		public long watchTick = 0;
		private String currentCycle;
		/**
		 * The shown time is kept as separate digits: currentMin1 and currentMin2 are the tens and
		 * units of the minutes, currentSec1 and currentSec2 likewise for seconds, and currentHour
		 * is a single number. reset() and the countdown setters fill these by splitting
		 * two-character strings or totals.
		 */
		private int currentMin1;
		private int currentMin2;
		private int currentSec1;
		private int currentSec2;
		private int currentHour;
		private int currentMaxSecond;
		private int currentNumOfSet;
		private int currentNumOfRest;
		private int currentTenth; // tenth of a second
		private int currentTotalSec;
		
		
		private String startStopText;				
		private boolean startStopButtonEnabled;
		
		/**
		 * Dirty flag for the display and run state. Each current-value setter sets it on a change,
		 * and saveMainPreferences clears it.
		 */
		private boolean mainPrefChanged = false;
		
		// ===========Adding New Round option
		private boolean roundNoRest = false;
		/**
		 * While true, the add-round rest fields copy the add-round set fields.
		 */
		private boolean roundSameSetRest = true;
		private String addRoundRestHr = "0";
		private String addRoundRestMin = "01";
		private String addRoundRestSec = "00";
		private String addRoundSetHr = "0";
		private String addRoundSetMin = "01";
		private String addRoundSetSec = "00";
		private String addRoundName = "";
		
		//==== Custom Mode===
		private ArrayList<Group> groupList;
		private Group currentGroup = null;
		private ArrayList<Round> currentRoundList;
		/**
		 * Running total length of custom mode, held as hours, minutes and seconds rather than one
		 * seconds count, and normalized by correctTotalCustomTime.
		 */
		public int totalCustomHr = 0;
		public int totalCustomMin = 0;
		public int totalCustomSec = 0;
		private int currentRoundIndex = 0;
		/**
		 * Cleared together with currentRoundIndex by reset() in custom mode.
		 */
		private int currentRoundIndexTemp = 0;
		/**
		 * Iterator over the current round list for a run. reset() recreates it, and
		 * roundsEnumeratorMoveNext advances it and stores the element it reaches in
		 * currentRoundEnumerator.
		 */
		public Iterator<Round> roundsEnumerator = null;
		private Round currentRoundEnumerator = null;
		private String currentRound;
		private int currentRoundId;


		/**
		 * Order matters here. loadPreferences must run before the round list is set, because
		 * setCurrentRoundList computes the custom total from hasWarmUpTime and the warm-up
		 * strings. correctTotalCustomTime also reads currentCycle and startStopButtonEnabled, so
		 * all of these must already hold their stored values.
		 */
		private StopwatchPreference(Context context)
		{			
			c = context;
			startStopText = c.getString(R.string.start);
			currentRound = c.getString(R.string.na);
			sPreferences = c.getSharedPreferences(PreferenceFileName, 0);
			loadPreferences();
			dbHelper = new DatabaseHelper(c);
			setGroupList(dbHelper.getAllGroup());
			// Expects setGroupList to have found a group flagged current; if none is flagged,
			// getCurrentGroup() returns null and this call throws.
			setCurrentRoundList(dbHelper.getAllRounds(getCurrentGroup().getGroupId()));
			
		}
		
		/**
		 * Creates the shared instance on the first call and returns the same one afterwards; the
		 * Context passed on later calls is ignored.
		 */
		public static StopwatchPreference getPreference(Context c)  {
			if (SP==null)
			{
				SP = new StopwatchPreference(c);
			}
			return SP;
		}
		//=================public Preferences Methods=========================
		public boolean getHasWarmUpTime()
		{
			return hasWarmUpTime;
		}
		
		public void setHasWarmUpTime(boolean h)
		{
			if (hasWarmUpTime != h)
			{
				hasWarmUpTime = h;
				optionPrefChanged = true;
			}
		}
		
		public boolean getNormalMode()
		{
			return normalMode;
		}
		
		/**
		 * Turning normal mode on also turns custom mode off, and any change resets the display.
		 * When custom mode was on, setCustomMode(false) runs its own reset first, so reset can run
		 * twice here.
		 */
		public void setNormalMode(boolean n)
		{
			if (normalMode != n)
			{
				normalMode = n;
				if (normalMode) setCustomMode(false);
				reset();
			}
		}   
				
		public String getRestHour()
		{
			return restHour;
		}
		
		/**
		 * Each rest-part setter marks options changed and recomputes totalRestSec from all three
		 * strings. A part that isn't a number makes getTotalSecond throw.
		 */
		public void setRestHour(String r)
		{
			if (restHour != r )
			{
				optionPrefChanged = true;
				restHour = r;
				totalRestSec = getTotalSecond(restHour,restMin,restSec);
			}
		}
		
		public String getRestMin()
		{
			return restMin;
		}
		
		public void setRestMin(String r)
		{
			if (restMin != r )
			{
				optionPrefChanged = true;
				restMin = r;
				totalRestSec = getTotalSecond(restHour,restMin,restSec);
			}
		}
		
		public String getRestSec()
		{
			return restSec;
		}
		
		public void setRestSec(String r)
		{
			if (restSec != r )
			{
				restSec = r;
				optionPrefChanged = true;
				totalRestSec = getTotalSecond(restHour,restMin,restSec);
			}
		}
		
		public boolean getSameSetRest()
		{
			return sameSetRest;
		}
		
		/**
		 * Turning same-set-rest on copies the three set strings into rest through the rest
		 * setters, so totalRestSec is recomputed too. Turning it off leaves the current rest
		 * values in place.
		 */
		public void setSameSetRest(boolean s)
		{
			if (sameSetRest!=s)
			{
				sameSetRest = s;
				optionPrefChanged = true;
				if (sameSetRest)
				{
					setRestHour(getSetHour());
					setRestMin(getSetMin());
					setRestSec(getSetSec());
				}
			}
		}    
		
		public String getSetHour()
		{
			return setHour;
		}
		
		/**
		 * Keeps set and rest in step: with sameSetRest on, the new hour is also passed to
		 * setRestHour, which recomputes totalRestSec. The minute and second setters below do the
		 * same for their parts.
		 */
		public void setSetHour(String s)
		{
			if (setHour != s )
			{
				setHour = s;
				optionPrefChanged = true;
				totalSetSec = getTotalSecond(setHour,setMin,setSec);
				if (sameSetRest)
				{
					setRestHour(s);
				}
			}
		}    
		
		public String getSetMin()
		{
			return setMin;
		}
		
		public void setSetMin(String s)
		{
			if (s != setMin)
			{
				setMin=s;
				optionPrefChanged = true;
				totalSetSec = getTotalSecond(setHour,setMin,setSec);
				if (sameSetRest)
				{
					setRestMin(s);
				}
			}
		}    
		
		public String getSetSec()
		{
			return setSec;
		}
		
		public void setSetSec(String s)
		{
			if (s != setSec)
			{
				setSec=s;
				optionPrefChanged = true;
				totalSetSec = getTotalSecond(setHour,setMin,setSec);
				if (sameSetRest)
				{
					setRestSec(s);
				}
			}
		}    
		
		public String getWarmupHour()
		{
			return warmupHour;
		}
		
		/**
		 * Every change to a warm-up part recomputes totalWarmupSec from all three parts.
		 */
		public void setWarmupHour(String w)
		{
			if (w != warmupHour )
			{
				warmupHour = w;
				optionPrefChanged = true;
				totalWarmupSec = getTotalSecond(warmupHour,warmupMin,warmupSec);
			}
		}    
		
		public String getWarmupMin()
		{
			return warmupMin;
		}
		
		public void setWarmupMin(String w)
		{
			if (w != warmupMin)
			{
				warmupMin = w;
				optionPrefChanged = true;
				totalWarmupSec = getTotalSecond(warmupHour,warmupMin,warmupSec);
			}
		}    
		
		public String getWarmupSec()
		{
			return warmupSec;
		}
		
		public void setWarmupSec(String w)
		{
			if (w != warmupSec)
			{
				warmupSec = w;
				optionPrefChanged = true;
				totalWarmupSec = getTotalSecond(warmupHour,warmupMin,warmupSec);
			}
		}
		
		public boolean getDisableLockScreen()
		{
			// Read from the preferences file on every call instead of being cached; it is true
			// when the key is absent.
			return sPreferences.getBoolean(DISABLE_LOCK_SCREEN, true);
		}
			
		
		public boolean getCountdownMode()
		{
			return countdownMode;
		}
		
		/**
		 * Switching countdown on or off resets the display, so it starts from the countdown time
		 * or from zero.
		 */
		public void setCountdownMode(boolean c)
		{
			Log.d(TAG, "setCountdownMode " + c);
			if (c!=countdownMode)
			{
				countdownMode = c;
				
				reset();
						
			}
		}
		
		public String getCountdownHour()
		{
			return countdownHour;
		}
		/**
		 * The shown hour changes at once only in plain countdown mode while the start/stop button
		 * is enabled; otherwise the display is left as it is.
		 */
		public void setCountdownHour(String c)
		{
			if (c!=countdownHour)
			{
				countdownHour = c;
				optionPrefChanged = true;
				totalCountdownSec = getTotalSecond(countdownHour,countdownMin,countdownSec);
				if (countdownMode && !customMode && startStopButtonEnabled)
				{
					setCurrentHour(Integer.parseInt(countdownHour));
				}

			}
		}
		
		public String getCountdownMin()
		{
			return countdownMin;
		}
		/**
		 * Splits the two-character minute string into its tens and units digits, so "05" gives 0
		 * and 5. A one-character string makes charAt(1) throw.
		 */
		public void setCountdownMin(String c)
		{
			if (c!=countdownMin)
			{
				countdownMin = c;
				optionPrefChanged = true;
				totalCountdownSec = getTotalSecond(countdownHour,countdownMin,countdownSec);
				if (countdownMode && !customMode && startStopButtonEnabled)
				{
					setCurrentMin1(Character.getNumericValue(countdownMin.charAt(0)));
					setCurrentMin2(Character.getNumericValue(countdownMin.charAt(1)));
				}
			}
		}
		
		public String getCountdownSec()
		{
			return countdownSec;
		}
		/**
		 * Same as the minute setter, applied to the seconds digits.
		 */
		public void setCountdownSec(String c)
		{
			if (c!=countdownSec)
			{
				countdownSec = c;
				optionPrefChanged = true;
				totalCountdownSec = getTotalSecond(countdownHour,countdownMin,countdownSec);
				if (countdownMode && !customMode && startStopButtonEnabled)
				{
					setCurrentSec1(Character.getNumericValue(getCountdownSec().charAt(0)));
					setCurrentSec2(Character.getNumericValue(getCountdownSec().charAt(1)));
				}
			}
		}
		
		public boolean getCustomMode()
		{
			return customMode;
		}
		
		public void setCustomMode(boolean c)
		{
			if (c != customMode) 
			{
				customMode = c;
				reset();
			}
		}

		
		/**
		 * The title depends only on countdownMode, not on customMode.
		 */
		public String getTotalCustomTimeTitle()
		{
			if (countdownMode)
			{
				return c.getString(R.string.total_custom_countdown_time);
			}
			else
			{
				return c.getString(R.string.total_custom_time);
			}
		}
		
		public String getCurrentCycle()
		{
			return currentCycle;
		}
		/**
		 * The current-value setters below all follow one pattern: they store the value and set
		 * mainPrefChanged only when it differs, so saveMainPreferences can skip writing when
		 * nothing changed.
		 */
		public void setCurrentCycle(String c)
		{
			if (c != currentCycle)
			{
				currentCycle = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentHour()
		{
			return currentHour;
		}
		public void setCurrentHour(int c)
		{
			if (c != currentHour)
			{
				currentHour = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentMaxSecond()
		{
			return currentMaxSecond;
		}
		public void setCurrentMaxSecond(int c)
		{
			if (c!=currentMaxSecond)
			{
				currentMaxSecond = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentMin1()
		{
			return currentMin1;
		}
		public void setCurrentMin1(int c)
		{
			if (c!=currentMin1)
			{
				currentMin1 = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentMin2()
		{
			return currentMin2;
		}
		public void setCurrentMin2(int c)
		{
			if (currentMin2!=c)
			{
				currentMin2 = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentNumOfRest()
		{
			return currentNumOfRest;
		}
		public void setCurrentNumOfRest(int c)
		{
			if (currentNumOfRest!=c)
			{
				currentNumOfRest = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentNumOfSet()
		{
			return currentNumOfSet;
		}
		public void setCurrentNumOfSet(int c)
		{
			if (currentNumOfSet != c)
			{
				currentNumOfSet = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentTenth()
		{
			return currentTenth;
		}
		public void setCurrentTenth(int c)
		{
			if (currentTenth != c)
			{
				currentTenth = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentSec1()
		{
			return currentSec1;
		}
		public void setCurrentSec1(int c)
		{
			if (currentSec1 != c)
			{
				currentSec1 = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentSec2()
		{
			return currentSec2;
		}
		public void setCurrentSec2(int c)
		{
			if (c!=currentSec2)
			{
				currentSec2 = c;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentTotalSec()
		{
			return currentTotalSec;
		}
		public void setCurrentTotalSec(int c)
		{
			if (currentTotalSec != c)
			{
				currentTotalSec = c;
				mainPrefChanged = true;
			}
		}
		
		public long getLeftover()
		{
			return leftover;
		}
		
		public void setLeftover(long l)
		{
			if (leftover!=l)
			{
				leftover = l;
				mainPrefChanged = true;
			}
		}
		
		public int getCurrentRoundId()
		{
			return currentRoundId;
		}
		
		public void setCurrentRoundId(int c)
		{
			if (currentRoundId!=c)
			{
				currentRoundId=c;
				mainPrefChanged = true;
			}
		}
		
		public boolean getStartStopButtonEnabled()
		{
			return startStopButtonEnabled;
		}
		
		public void setStartStopButtonEnabled(boolean s)
		{
			if (startStopButtonEnabled != s)
			{
				startStopButtonEnabled = s;
				mainPrefChanged = true;
			}
		}
		
		public String getStartStopText()
		{
			return startStopText;
		}

		public void setStartStopText(String value)
		{
			if (startStopText!=value)
			{
				startStopText = value;
				mainPrefChanged = true;
			}
		}
		
		/**
		 * The warm-up selector is usable only outside normal mode and with warm-up on.
		 */
		public boolean getWarmupTimeSelectorEnabled()
		{
			return !normalMode && hasWarmUpTime;
		}
		
		/**
		 * The rest selector also needs sameSetRest off, because otherwise rest copies the set
		 * time.
		 */
		public boolean getRestTimeSelectorEnabled()
		{
			return !normalMode && !sameSetRest;
		}

		/**
		 * Builds the label from string resources: in normal mode it is the normal word, then
		 * countdown or stopwatch, then mode. Outside normal mode the custom word comes first when
		 * custom mode is on, followed by workout, countdown or stopwatch, and mode.
		 */
		public String getModeSummary()
		{
			String result = "";
			if (normalMode)
			{
				if (countdownMode)
				{
					result = c.getResources().getString(R.string.normal) + " " + c.getResources().getString(R.string.countdown) + " " + c.getResources().getString(R.string.mode);
				}
				else
				{
					result = c.getResources().getString(R.string.normal) + " " + c.getResources().getString(R.string.stopwatch) + " " + c.getResources().getString(R.string.mode);
				}
			}
			else
			{
				if (customMode) result += c.getResources().getString(R.string.custom) + " ";
					
				if (countdownMode)
				{
					result += c.getResources().getString(R.string.workout) + " " + c.getResources().getString(R.string.countdown) + " " + c.getResources().getString(R.string.mode);
				}
				else 
				{
					result += c.getResources().getString(R.string.workout) + " " + c.getResources().getString(R.string.stopwatch) + " " + c.getResources().getString(R.string.mode);
				}
			}
			return result;
		}
		
		// ==================DURATION================
		
		public String getDurationSummary()
		{
			// Normal countdown shows the countdown time as h:mm:ss, and custom mode shows a fixed
			// prompt. Plain workout mode joins the countdown time (if on), warm-up (if on), each
			// set and each rest with commas, using the stored strings as they are.
			String s;
			if (normalMode)
			{
				if (countdownMode)
				{
					s = c.getResources().getString(R.string.normal) + " " + c.getResources().getString(R.string.countdown) + " " + countdownHour + ":" + countdownMin + ":" + countdownSec;
				}
				else
				{
					s = c.getResources().getString(R.string.normal) + " " + c.getResources().getString(R.string.stopwatch);
				}
			}
			else
			{
				if (customMode)
				{
					s = c.getResources().getString(R.string.custom_stopwatch) + ", " + c.getResources().getString(R.string.choose_for_more);
				}
				else
				{
					String returnValue = "";
					
					if (countdownMode)
					{
						returnValue+=c.getResources().getString(R.string.countdown) + " " + countdownHour + ":" + countdownMin + ":" + countdownSec+ ", ";
					}
					else
					{
						returnValue+=c.getResources().getString(R.string.stopwatch) + ", ";
					}					
					if (hasWarmUpTime) returnValue+=c.getResources().getString(R.string.warmup) + " " + warmupHour + ":" + warmupMin + ":" + warmupSec+ ", ";
					returnValue+=c.getResources().getString(R.string.each_set) + " " + setHour + ":" + setMin + ":" + setSec+ ", ";
					returnValue+=c.getResources().getString(R.string.each_rest) + " " + restHour + ":" + restMin + ":" + restSec;
					s = returnValue;
				}
			}
			return s;
		}
		
		public boolean getCountdownEnabled()
		{
			// True only while the button text equals the start resource and countdown mode is on.
			return startStopText.equals(c.getString(R.string.start)) && countdownMode;
		}
		
		//Short Duration summary
		public boolean getShortDurationSumVisible()
		{
			// The short summary is shown only in plain workout mode, neither normal nor custom.
			return !getNormalMode() && !getCustomMode();
		}
		
		/**
		 * Unlike getDurationSummary, this leaves out any stopwatch label when countdown is off and
		 * uses the set and rest words instead of each set and each rest.
		 */
		public String getShortDurationSummary()
		{
			String returnValue = "";
			if (getCountdownMode()) returnValue+= c.getResources().getString(R.string.countdown) + " " + getCountdownHour() +":" + getCountdownMin() + ":" + getCountdownSec() + ", ";
			if (getHasWarmUpTime()) returnValue+=c.getResources().getString(R.string.warmup) + " " + getWarmupHour() + ":" +getWarmupMin() + ":" + getWarmupSec()+ ", ";
			returnValue+=c.getResources().getString(R.string.set) + " " + getSetHour() + ":" + getSetMin() + ":" + getSetSec()+ ", ";
			returnValue += c.getResources().getString(R.string.rest) + " " + getRestHour() + ":" + getRestMin() + ":" + getRestSec();
			return returnValue;
		}
		
		public boolean getDurationEnabled()
		{
			// Durations can be edited only while the text is the start resource, and then only
			// outside custom mode, or in custom mode when no cycle has begun (currentCycle equals
			// the na text) or when the start/stop button is disabled.
			return getStartStopText().equals(c.getString(R.string.start)) && (!getCustomMode() || getCurrentCycle().equals(c.getString(R.string.na)) || !getStartStopButtonEnabled());
		}
		
		//====================private methods=============
		
		private void loadPreferences() //called in constructor
		{
			// =====Preferences========
			
			hasWarmUpTime = sPreferences.getBoolean("hasWarmUpTime", true);
			
			// The defaults here match the field initializers, so an empty preferences file yields
			// the same settings as a new instance.
			normalMode = sPreferences.getBoolean(NORMALMODE, false);
			
			restHour = sPreferences.getString("restHour","0");
			restMin = sPreferences.getString("restMin","00");
			restSec = sPreferences.getString("restSec","20");
			
			sameSetRest = sPreferences.getBoolean("sameSetRest", true);
			
			setHour = sPreferences.getString("setHour","0");
			setMin = sPreferences.getString("setMin","00");
			setSec = sPreferences.getString("setSec","20");
			
			warmupHour = sPreferences.getString("warmupHour","0");
			warmupMin = sPreferences.getString("warmupMin","00");
			warmupSec = sPreferences.getString("warmupSec","20");
			
			countdownMode = sPreferences.getBoolean(COUNTDOWNMODE, true);
			
			countdownHour = sPreferences.getString("countdownHour","0");
			countdownMin = sPreferences.getString("countdownMin","01");
			countdownSec = sPreferences.getString("countdownSec", "00");
			
			customMode = sPreferences.getBoolean(CUSTOMMODE, false);			
			

			// ========MAIN================
			
			// =======new values===
			currentCycle = sPreferences.getString("currentCycle", c.getString(R.string.na));
			currentHour = sPreferences.getInt("currentHour", 0);
			currentMaxSecond = sPreferences.getInt("currentMaxSecond",0);
			currentMin1 = sPreferences.getInt("currentMin1",0);
			// A default units digit of 1 with all other digits at zero shows 0:01:00, matching the
			// default one-minute countdown.
			currentMin2 = sPreferences.getInt("currentMin2",1);
			currentNumOfRest = sPreferences.getInt("currentNumOfRest",0);
			currentNumOfSet = sPreferences.getInt("currentNumOfSet", 0);
			currentTenth = sPreferences.getInt("currentTenth",0);
			currentSec1 = sPreferences.getInt("currentSec1",0);
			currentSec2 = sPreferences.getInt("currentSec2",0);
			currentTotalSec = sPreferences.getInt("currentTotalSec", 0);
			leftover = sPreferences.getLong("leftover", 0);
			
			currentRoundId = sPreferences.getInt("currentRoundId", 0);
			currentRoundIndex = sPreferences.getInt("currentRoundIndex", 0);
			
			// The start/stop button starts enabled and its text starts as the start resource when
			// nothing is stored.
			startStopButtonEnabled = sPreferences.getBoolean("startStopButtonEnabled", true);
			
			startStopText = sPreferences.getString("startStopText", c.getString(R.string.start));
			
			
			//=====calculations====
			totalSetSec = getTotalSecond(setHour,setMin,setSec);
			// The totals are derived from the strings just loaded rather than stored, so they
			// always match them.
			totalRestSec = getTotalSecond(restHour,restMin,restSec);
			totalWarmupSec = getTotalSecond(warmupHour,warmupMin,warmupSec);	
			totalCountdownSec = getTotalSecond(countdownHour,countdownMin,countdownSec);

		}
		
		

		/**
		 * Writes the display and run state only when mainPrefChanged is set. With committed true
		 * the write is synchronous through commit(); otherwise apply() queues it in the
		 * background. The flag is cleared afterwards. stopWatchRun and watchTick are not among the
		 * keys written.
		 */
		public void saveMainPreferences(boolean committed)
		{			
		
			if (mainPrefChanged )
			{
				// Fetches the preferences object for the file again before editing it.
				sPreferences = c.getSharedPreferences(PreferenceFileName, 0);
				SharedPreferences.Editor edit = sPreferences.edit();
				
				edit.putString("currentCycle", currentCycle);
				edit.putInt("currentHour", currentHour);
				edit.putInt("currentMaxSecond",currentMaxSecond);
				edit.putInt("currentMin1",currentMin1);
				edit.putInt("currentMin2", currentMin2);
				edit.putInt("currentNumOfRest",currentNumOfRest);
				edit.putInt("currentNumOfSet",currentNumOfSet);
				edit.putInt("currentTenth",currentTenth);
				edit.putInt("currentSec1",currentSec1);
				edit.putInt("currentSec2",currentSec2);
				edit.putInt("currentTotalSec", currentTotalSec);
				edit.putLong("leftover",leftover);
				
				edit.putInt("currentRoundId", currentRoundId);
				edit.putInt("currentRoundIndex", currentRoundIndex);
				edit.putBoolean("startStopButtonEnabled", startStopButtonEnabled);
				
				edit.putString("startStopText", startStopText);
				
				if (committed)
				{
					edit.commit();
				}
				else
				{
					edit.apply();
				}
				mainPrefChanged = false;
			}
		}
				
		/**
		 * Writes the option fields asynchronously, and only after an option setter flagged a
		 * change.
		 */
		public void saveOptionPreferences()
		{
			// Writes under the same keys that loadPreferences reads, so these values come back on
			// the next load. Only apply() is used, and the flag is cleared right after queuing the
			// write.
			if (optionPrefChanged)
			{
			
				SharedPreferences.Editor edit = sPreferences.edit();
				
				
				edit.putBoolean("hasWarmUpTime", hasWarmUpTime);
				
				edit.putString("restHour",restHour);
				edit.putString("restMin",restMin);
				edit.putString("restSec",restSec);
				
				edit.putBoolean("sameSetRest", sameSetRest);
				
				edit.putString("setHour", setHour);
				edit.putString("setMin",setMin);
				edit.putString("setSec", setSec);
				
				edit.putString("warmupHour", warmupHour);
				edit.putString("warmupMin", warmupMin);
				edit.putString("warmupSec", warmupSec);
				
				edit.putBoolean(COUNTDOWNMODE, countdownMode);
				edit.putString("countdownHour", countdownHour);
				edit.putString("countdownMin", countdownMin);
				edit.putString("countdownSec", countdownSec);
			
				edit.putBoolean(CUSTOMMODE, customMode);
			
				edit.apply();
				optionPrefChanged = false;
			}
			
		}
		
		public void reset()
		{
			// Marks the watch stopped before the display is rebuilt.
			stopWatchRun = false;
			
			if (countdownMode)
			{
				if (customMode)
				{
					// Custom countdown starts from the custom total split into digits; for
					// example, 25 minutes gives min1 = 2 and min2 = 5.
					setCurrentHour(totalCustomHr);
					setCurrentMin1(totalCustomMin / 10);
					setCurrentMin2(totalCustomMin % 10);
					setCurrentSec1(totalCustomSec / 10);
					setCurrentSec2(totalCustomSec % 10);
					setCurrentTenth(0);
				}
				else
				{
					// Plain countdown starts from the countdown strings, whose minutes and seconds
					// must be two characters long; "01" and "00" give the digits 0, 1, 0, 0.
					setCurrentHour(Integer.parseInt(getCountdownHour()));
					setCurrentMin1(Character.getNumericValue(getCountdownMin().charAt(0)));
					setCurrentMin2(Character.getNumericValue(getCountdownMin().charAt(1)));
					setCurrentSec1(Character.getNumericValue(getCountdownSec().charAt(0)));
					setCurrentSec2(Character.getNumericValue(getCountdownSec().charAt(1)));
					setCurrentTenth(0);
				}				
			}			
			else
			{
				// Stopwatch modes count up from all zeros.
				setCurrentHour(0);
				setCurrentMin1(0);
				setCurrentMin2(0);
				setCurrentSec1(0);
				setCurrentSec2(0);
				setCurrentTenth(0);
			}

			
			// After any reset the button is enabled again and shows the start text.
			setStartStopButtonEnabled(true);
			setStartStopText(c.getString(R.string.start));
			
			
			if (getCustomMode())
			{
				// The round iterator restarts here. Without warm-up, the first round is taken now
				// to read its set time, so later roundsEnumeratorMoveNext calls begin at the
				// second round. If there are no rounds, the max second falls back to 1.
				roundsEnumerator = getCurrentRoundList().iterator();
				if (getHasWarmUpTime())
				{
					setCurrentMaxSecond(totalWarmupSec);
				}
				else
				{
					if (roundsEnumeratorMoveNext())
					{
						setCurrentMaxSecond(getTotalSecond(roundsEnumeratorCurrent().getSetHr(),roundsEnumeratorCurrent().getSetMin(),roundsEnumeratorCurrent().getSetSec()));
					}
					else
					{
						setCurrentMaxSecond(1);
					}
				}
			}
			else
			{
				// In plain workout mode the first phase is the warm-up when it is enabled,
				// otherwise a set. In normal mode currentMaxSecond keeps its previous value.
				if (!getNormalMode()) // normal mode does not have maxSec
				{
					if (getHasWarmUpTime())
					{
						setCurrentMaxSecond(totalWarmupSec);
					}
					else 
					{
						setCurrentMaxSecond(totalSetSec);
					}
				}
			}
			
			setCurrentTotalSec(0);
			
			setCurrentNumOfSet(0);
			setCurrentNumOfRest(0);
			setCurrentCycle(c.getString(R.string.na));
			
			
			// Round tracking is cleared only in custom mode. setCurrentRound does not set
			// mainPrefChanged, while the index and id setters do.
			if (customMode)
			{
				setCurrentRound(c.getString(R.string.na));
				setCurrentRoundIndex(0);
				currentRoundIndexTemp = 0;
				setCurrentRoundId(0);
			}
						
		}
		
		// ================= CUSTOM ADD ROUND =================
		
		public boolean getRoundNoRest()
		{
			return roundNoRest;
		}
		
		/**
		 * The add-round setters touch neither dirty flag, so these values are kept only in memory
		 * by this class.
		 */
		public void setRoundNoRest(boolean value)
		{
			if (value != roundNoRest)
			{
				roundNoRest = value;
			}
		}
		
		public boolean getRoundSameSetRest()
		{
			return roundSameSetRest;
		}
		
		/**
		 * Turning the link on copies the add-round set time into the rest fields; turning it off
		 * keeps the rest values.
		 */
		public void setRoundSameSetRest(boolean value)
		{
			if (value != roundSameSetRest)
			{
				roundSameSetRest = value;
				if (roundSameSetRest)
				{
					setAddRoundRestHr(getAddRoundSetHr());
					setAddRoundRestMin(getAddRoundSetMin());
					setAddRoundRestSec(getAddRoundSetSec());
				}
				
			}
		}
		
		public boolean getRoundRestEnabled()
		{
			// Rest entry is editable only when the round has rest and the rest is not tied to the
			// set time.
			return !roundNoRest && !roundSameSetRest;
		}
		
		public String getAddRoundRestHr()
		{
			return addRoundRestHr;
		}
		
		public void setAddRoundRestHr(String value)
		{
			if (value != addRoundRestHr)
			{
				addRoundRestHr = value;
			}
		}
		
		public String getAddRoundRestMin()
		{
			return addRoundRestMin;
		}
		
		public void setAddRoundRestMin(String value)
		{
			if (value != addRoundRestMin)
			{
				addRoundRestMin = value;
			}
		}
		
		public String getAddRoundRestSec()
		{
			return addRoundRestSec;
		}
		
		public void setAddRoundRestSec(String value)
		{
			if (value != addRoundRestSec)
			{
				addRoundRestSec  = value;
			}
		}
		
		public String getAddRoundRestTimeString()
		{
			if (roundNoRest)
			{
				// Placeholder text shown in place of a time when the new round has no rest.
				return "- : -- : --";
			}
			return addRoundRestHr + ":" + addRoundRestMin + ":" + addRoundRestSec;
		}
		
		public String getAddRoundSetHr()
		{
			return addRoundSetHr;
		}
		
		public void setAddRoundSetHr(String value)
		{
			if (value != addRoundSetHr)
			{
				// With roundSameSetRest on, each set part is copied into the matching rest part.
				addRoundSetHr = value;
				if (roundSameSetRest)
				{
					setAddRoundRestHr(value);
				}
			}
		}
		
		public String getAddRoundSetMin()
		{
			return addRoundSetMin;
		}
		
		public void setAddRoundSetMin(String value)
		{
			if (value != addRoundSetMin)
			{
				addRoundSetMin = value;
				if (roundSameSetRest)
				{
					setAddRoundRestMin(value);
				}
			}
		}
		
		public String getAddRoundSetSec()
		{
			return addRoundSetSec;
		}
		
		public void setAddRoundSetSec(String value)
		{
			if (value!=addRoundSetSec)
			{
				addRoundSetSec = value;
				if (roundSameSetRest)
				{
					setAddRoundRestSec(value);
				}
			}
		}
		
		public String getAddRoundName()
		{
			return addRoundName;
		}
		
		public void setAddRoundName(String value)
		{
			if (addRoundName != value)
			{
				addRoundName = value;
			}
		}
		
		public String getAddRoundSetTimeString()
		{
			
			return addRoundSetHr + ":" + addRoundSetMin + ":" + addRoundSetSec;
		}
		
		// ================= CUSTOM ================
		
		public ArrayList<Group> getGroupList()
		{
			return groupList;
		}
		
		/**
		 * Sets the current group to a group flagged current; if several are flagged the last one
		 * wins, and if none is, currentGroup keeps its previous value, which starts as null.
		 */
		public void setGroupList(ArrayList<Group> value)
		{
			this.groupList = value;
			for (Group g: groupList)
			{
				if (g.getCurrent())
				{
					setCurrentGroup(g);
				}
			}
		}
		
		public Group getCurrentGroup()
		{
			return currentGroup;
		}
		
		public void setCurrentGroup(Group value)
		{
			currentGroup = value;
		}
		
		
		public ArrayList<Round> getCurrentRoundList()
		{
			return currentRoundList;
		}
		
		public void setCurrentRoundList(ArrayList<Round> value)
		{
			// Replacing the list recomputes the custom total from scratch.
			currentRoundList = value;
			calculateTotalCustomTime();
		}		
		
		public String getTotalCustomTimeString()
		{
			// Pads minutes and seconds to two digits and leaves hours unpadded, so 1, 5, 9 gives
			// 1:05:09.
			DecimalFormat formatter = new DecimalFormat("00");
			return totalCustomHr + ":" + formatter.format(totalCustomMin) + ":" + formatter.format(totalCustomSec);
		}
		
		public int getCurrentRoundIndex()
		{
			return currentRoundIndex;
		}
		
		public void setCurrentRoundIndex(int c)
		{
			if (currentRoundIndex!=c)
			{
				currentRoundIndex = c;
				mainPrefChanged = true;
			}
		}
		
		public boolean roundsEnumeratorMoveNext()
		{
			// Returns false when no iterator exists or it is exhausted. currentRoundEnumerator
			// then stays on the last round returned.
			if (roundsEnumerator == null || !roundsEnumerator.hasNext())
			{
				return false;
			}
			currentRoundEnumerator = roundsEnumerator.next();
			return true;
		}
		
		public Round roundsEnumeratorCurrent()
		{
			return currentRoundEnumerator;
		}
		
		public String getTotalRoundText() //Total rounds
		{
			// Gives a label such as "/ 3" followed by the total rounds text; a null list counts as
			// 0.
			return "/ " + ((getCurrentRoundList() == null) ? 0 : getCurrentRoundList().size())
					+ " " + c.getString(R.string.total_rounds);
		}
		
		public int getTotalRoundInt()
		{
			// Never below 1, so an empty or missing list still gives 1.
			return (getCurrentRoundList()!=null ? Math.max(1, getCurrentRoundList().size()) : 1);
		}
		
		public String getCurrentRound()
		{
			return currentRound;
		}
		
		public void setCurrentRound(String value)
		{
			if (value != currentRound)
			{
				currentRound = value;
			}
		}		
		
		
		public Round addNewRoundToCurrentGroup()
		{
			// Builds the round from the add-round fields and the current group's id, stores it,
			// appends it to the list and adds its time to the custom total.
			Round newRound = new Round();
			newRound.setRoundName(addRoundName);
			newRound.setSetHr(addRoundSetHr);
			newRound.setSetMin(addRoundSetMin);
			newRound.setSetSec(addRoundSetSec);
			newRound.setRestHr(addRoundRestHr);
			newRound.setRestMin(addRoundRestMin);
			newRound.setRestSec(addRoundRestSec);
			newRound.setNoRest(roundNoRest);
			newRound.groupId = currentGroup.getGroupId();
			// The new order is one past the last element's order, which treats the list's last
			// entry as the highest; an empty list starts at 1.
			if (getCurrentRoundList().isEmpty())
			{
				newRound.setRoundOrder(1);
			}
			else
			{
				newRound.setRoundOrder(getCurrentRoundList().get(getCurrentRoundList().size()-1).getRoundOrder()+1);
			}
			// The round is inserted before it is appended, so the list entry carries the id
			// returned by the database helper.
			newRound.setRoundId(dbHelper.insertRound(newRound));
			
			getCurrentRoundList().add(newRound);
			
			// Adds the set time, and the rest time unless the round has no rest, to the totals
			// part by part. For example, 0:59:50 plus a 20-second set gives 70 seconds, which
			// correctTotalCustomTime carries to 1:00:10.
			totalCustomHr += Integer.parseInt(newRound.getSetHr());
			totalCustomMin += Integer.parseInt(newRound.getSetMin());
			totalCustomSec += Integer.parseInt(newRound.getSetSec());
			if (!newRound.getNoRest())
			{
				totalCustomHr += Integer.parseInt(newRound.getRestHr());
				totalCustomMin += Integer.parseInt(newRound.getRestMin());
				totalCustomSec += Integer.parseInt(newRound.getRestSec());
			}
			correctTotalCustomTime();
			return newRound;
		}
		
		public void deleteRound(int position)
		{
			// The position indexes the current round list. The row is deleted from the database
			// before it is removed from the list.
			Round toDel = getCurrentRoundList().get(position);
			dbHelper.deleteRound(toDel.getRoundId());
			getCurrentRoundList().remove(position);
			
			// Subtracts part by part and lets a part go negative for correctTotalCustomTime to
			// borrow. For example, 1:00:10 minus a 20-second set gives seconds -10; borrowing
			// makes it 0:-1:50 and then 0:59:50.
			totalCustomHr -= Integer.parseInt(toDel.getSetHr());
			totalCustomMin -= Integer.parseInt(toDel.getSetMin());
			totalCustomSec -= Integer.parseInt(toDel.getSetSec());
			if (!toDel.getNoRest())
			{
				totalCustomHr -= Integer.parseInt(toDel.getRestHr());
				totalCustomMin -= Integer.parseInt(toDel.getRestMin());
				totalCustomSec -= Integer.parseInt(toDel.getRestSec());
			}
			correctTotalCustomTime();
		}
		
		private void calculateTotalCustomTime()
		{
			// Starts from zero, counts the warm-up once when it is enabled, then adds every
			// round's set and, where present, rest before normalizing.
			totalCustomHr = 0;
			totalCustomMin = 0;
			totalCustomSec = 0;
			
			if (hasWarmUpTime)
			{
				totalCustomHr += Integer.parseInt(warmupHour);
				totalCustomMin += Integer.parseInt(warmupMin);
				totalCustomSec += Integer.parseInt(warmupSec);
			}
			Iterator<Round> rounds = currentRoundList.iterator();
			while (rounds.hasNext())
			{
				Round cr = rounds.next();
				totalCustomHr += Integer.parseInt(cr.getSetHr());
				totalCustomMin += Integer.parseInt(cr.getSetMin());
				totalCustomSec += Integer.parseInt(cr.getSetSec());				
				if (!cr.getNoRest())
				{
					totalCustomHr += Integer.parseInt(cr.getRestHr());
					totalCustomMin += Integer.parseInt(cr.getRestMin());
					totalCustomSec += Integer.parseInt(cr.getRestSec());					
				}
			}
			correctTotalCustomTime();
		}
		
		private void correctTotalCustomTime()
		{
			// Borrows one minute when seconds are negative and one hour when minutes are negative,
			// and adds 10 to a negative hour. It then carries seconds into minutes and minutes
			// into hours, and takes hours modulo 10, so a total of 12 hours shows as 2.
			if (totalCustomSec < 0)
			{
				totalCustomMin --;
				totalCustomSec += 60;
			}
			if (totalCustomMin < 0)
			{
				totalCustomHr --;
				totalCustomMin += 60;
			}
			if (totalCustomHr < 0)
			{
				totalCustomHr += 10;
			}
			totalCustomMin += totalCustomSec / 60;
			totalCustomSec %= 60;
			totalCustomHr += totalCustomMin / 60;
			totalCustomMin %= 60;
			totalCustomHr %= 10;
			
			// The normalized total is copied to the display only in custom countdown mode, before
			// any cycle has started (currentCycle is the na text) and while the button is enabled.
			if (getCustomMode() && getCountdownMode() && getStartStopButtonEnabled() && getCurrentCycle().equals(c.getString(R.string.na)))
			{
				setCurrentHour(totalCustomHr);
				setCurrentMin1(totalCustomMin / 10);
				setCurrentMin2(totalCustomMin % 10);
				setCurrentSec1(totalCustomSec / 10);
				setCurrentSec2(totalCustomSec % 10);
			}
		}
		
		
		//=========================================================================
		//=================public static methods=========================
		
		public static int getTotalSecond(String hr, String min, String sec)
		{
			// Converts hour, minute and second strings to seconds, for example "1","02","03" gives
			// 3600 + 120 + 3 = 3723. A string that isn't an integer throws NumberFormatException.
			return Integer.parseInt(hr)*3600 + Integer.parseInt(min)*60 + Integer.parseInt(sec);
		}
		
		public static long getLastTick()
		{
			// Returns a nanosecond tick. elapsedRealtimeNanos exists from API 17 onward; older
			// versions scale the millisecond clock, so 1500 ms becomes 1,500,000,000 ns with no
			// precision below a millisecond.
			if (Build.VERSION.SDK_INT>16) 
			{
				return SystemClock.elapsedRealtimeNanos();
			}
			else
			{
				return SystemClock.elapsedRealtime() * 1000000L;
			}
		}

		public void updateARoundInCustomTime(int oldHr, int oldMin, int oldSec, int newHr, int newMin, int newSec)
		{
			// Applies the difference between a round's old and new time to the totals. For
			// example, 0:05:00 with a round changed from 0:01:30 to 0:00:45 gives minutes 5 - 1 =
			// 4 and seconds 0 + 15 = 15, so 0:04:15.
			totalCustomHr += (newHr - oldHr);
			totalCustomMin += (newMin - oldMin);
			totalCustomSec += (newSec - oldSec);
			correctTotalCustomTime();
		}

}
