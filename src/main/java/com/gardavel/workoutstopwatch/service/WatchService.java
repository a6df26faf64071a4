/*
 * Runs a stopwatch as an Android service, keeping its digits and cycle state in a shared
 * StopwatchPreference object and counting up or down in tenths of a second. A background thread
 * wakes every 100 ms and turns the ticks elapsed since its last call into whole tenths, carrying
 * the remainder in sp.leftover. It then steps the digits and broadcasts TENTHNOTIFY. At each whole
 * second an UpdateTimeAction advances the warm-up, set and rest cycle or the custom rounds, plays
 * sounds and broadcasts ROUNDNOTIFY. onStartCommand sets the current cycle's length and starts the
 * thread, notification and wake lock. handleDestroy stops the thread and frees the players and
 * lock, run either by stopMyself when the watch ends or by onDestroy.
 */
package com.gardavel.workoutstopwatch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.gardavel.workoutstopwatch.MainActivity;
import com.gardavel.workoutstopwatch.R;
import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

public class WatchService extends Service {
	protected static final String TAG = "com.gardavel.workoutstopwatch.service.WatchService";
    /**
     * Action of the broadcast sent after each clock step and on start or stop; the
     * KEY_FULL_UI_UPDATE extra tells receivers whether to redraw everything.
     */
    public static final String TENTHNOTIFY = "com.hugho.workoutstopwatch.service.tenthnotify";
    public static final String KEY_FULL_UI_UPDATE = "Full_Update";
    public static final String ROUNDNOTIFY = "com.hugho.workoutstopwatch.service.roundnotify";
	/**
	 * Id of the ongoing foreground notification; the finished notification uses 7790, so each can
	 * be cancelled on its own.
	 */
	private static final int NOTIF_ID = 7789;

	private static final String WAKELOCK_NAME = "gardavelWorkoutStopwatchLock";
	private MediaPlayer mplayer; // Alarm when a set is started
	private MediaPlayer restplayer; // Alarm when rest is started
	private MediaPlayer endplayer; // Played when the watch finishes
	private StopwatchPreference sp;

	private PowerManager.WakeLock wakelock;

	/**
	 * Set by stopMyself so that handleDestroy plays the end sound instead of releasing endplayer
	 * at once.
	 */
	private boolean selfStop = false;
	/**
	 * Keeps onDestroy from running handleDestroy again after stopMyself already ran it.
	 */
	private boolean destroyHandled = false;
	/**
	 * Tick seen at the previous getActualDuration call, seeded from sp.watchTick in
	 * onStartCommand.
	 */
	private long lastTick;
	private long nowTick;
	/**
	 * Volatile so the clock thread sees handleDestroy set it to null; the loop runs only while
	 * this field still points at that thread.
	 */
	private volatile Thread clockTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		destroyHandled = false;
		//create the clock timer
		clockTimer = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The thread is built here but started only in onStartCommand, and it exits
					// once this field is nulled or replaced.
					while(clockTimer == Thread.currentThread())
					{
						// Because the real elapsed time is measured, a late wake-up yields several
						// tenths in one call rather than losing them.
						Thread.sleep(100);
						// While stopWatchRun is false the thread keeps polling but the digits stay
						// frozen. A thread released during its sleep counts no more.
						if(sp.stopWatchRun && clockTimer == Thread.currentThread())
						{							
							calculateResult();
							broadcastNotification(false);
						}
					}
				} 
				catch(InterruptedException e) {}
			}
		});			
		mplayer = MediaPlayer.create(getApplicationContext(),
		R.raw.alarm);
		endplayer =  MediaPlayer.create(getApplicationContext(),
		R.raw.countdownend);
		
	    // When the end sound finishes, the player is released if the clock has already been
	    // stopped, the finished notification replaces the ongoing one, and the service stops
	    // itself.
	    endplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        if (clockTimer ==null)
	        {
	        	endplayer.release();
				endplayer = null;	        	
	        }
	        updateEndNotification();
	        stopSelf();
	        }

			});
		restplayer = MediaPlayer.create(getApplicationContext(),
				R.raw.ding);
		// Assigned after the thread is built, which works because the thread reads sp only after
		// onStartCommand starts it.
		sp = StopwatchPreference.getPreference(this);

	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		if(!destroyHandled){
			handleDestroy();
		}		
		// Removes the ongoing notification that updateNotification posted through startForeground.
		stopForeground(true);
	
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Elapsed time is measured from the tick stored in the preferences.
		lastTick = sp.watchTick;
		
		// A cycle of na means a fresh start; any other cycle is resumed with its length taken from
		// the round list.
		if(sp.getCustomMode())
		{
			if(sp.getCurrentCycle().equals(getString(R.string.na)))
			{
				sp.roundsEnumerator = sp.getCurrentRoundList().iterator();
				if(sp.getHasWarmUpTime())
				{
					sp.setCurrentCycle(getString(R.string.warming_up));
					sp.setCurrentMaxSecond(sp.totalWarmupSec);
				}
				else
				{
					// Without a warm-up the first round starts in its set phase; an empty round
					// list ends the watch before the thread is started.
					if(!sp.roundsEnumeratorMoveNext())
					{
						//no round to start
						stopMyself();
						return START_STICKY;
					}				
					sp.setCurrentRound(getString(R.string.round) + " " + sp.roundsEnumeratorCurrent().getName());
					sp.setCurrentCycle(getString(R.string.set));
					sp.setCurrentRoundId(sp.roundsEnumeratorCurrent().getRoundId());
					sp.setCurrentMaxSecond(sp.getTotalSecond(sp.roundsEnumeratorCurrent().getSetHr(), sp.roundsEnumeratorCurrent().getSetMin(),sp.roundsEnumeratorCurrent().getSetSec()));
				}
			}
			else if(sp.getCurrentCycle().equals(getString(R.string.warming_up)))
			{
				// After a restart the iterator is rebuilt before the first round.
				if(sp.roundsEnumerator == null)
					sp.roundsEnumerator = sp.getCurrentRoundList().iterator();
				sp.setCurrentMaxSecond(sp.totalWarmupSec);
			}
			else
			{
				// The iterator is rebuilt and moved to the stored round: index i takes i+1 moves,
				// so index 2 needs three calls to reach the third round.
				if(sp.roundsEnumerator == null)
				{
					sp.roundsEnumerator = sp.getCurrentRoundList().iterator();

					for (int i = 0; i <= sp.getCurrentRoundIndex(); i++)
					{
						sp.roundsEnumeratorMoveNext();
					}
				}
				sp.setCurrentRound(getString(R.string.round) + " " + sp.roundsEnumeratorCurrent().getName());
				sp.setCurrentRoundId(sp.roundsEnumeratorCurrent().getRoundId());
				// Only the set cycle uses the round's set length; any other cycle uses its rest
				// length.
				if(sp.getCurrentCycle().equals(getString(R.string.set)))
					sp.setCurrentMaxSecond(sp.getTotalSecond(sp.roundsEnumeratorCurrent().getSetHr(), sp.roundsEnumeratorCurrent().getSetMin(), sp.roundsEnumeratorCurrent().getSetSec()));
				else
					sp.setCurrentMaxSecond(sp.getTotalSecond(sp.roundsEnumeratorCurrent().getRestHr(), sp.roundsEnumeratorCurrent().getRestMin(), sp.roundsEnumeratorCurrent().getRestSec()));
			}
		}
		else if(!sp.getNormalMode())
		{
			// Interval mode, meaning neither custom nor normal, uses the same start logic but with
			// the fixed warm-up, set and rest lengths.
			if(sp.getCurrentCycle().equals(getString(R.string.na)))
			{
				if(sp.getHasWarmUpTime())
				{
					sp.setCurrentCycle(getString(R.string.warming_up));
					sp.setCurrentMaxSecond(sp.totalWarmupSec);
				}
				else
				{
					sp.setCurrentCycle(getString(R.string.set));
					sp.setCurrentMaxSecond(sp.totalSetSec);
				}
			}
			else if(sp.getCurrentCycle().equals(getString(R.string.warming_up)))
			{
				sp.setCurrentMaxSecond(sp.totalWarmupSec);
			}
			else if(sp.getCurrentCycle().equals(getString(R.string.set)))
				sp.setCurrentMaxSecond(sp.totalSetSec);
			else
				sp.setCurrentMaxSecond(sp.totalRestSec);
			
		}
	
				// Starts the thread built in onCreate; a Thread object can be started only once.
				clockTimer.start();
				
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears a finished notification left by an earlier run before the ongoing one is
				// posted.
				mNotificationManager.cancel(7790);
				updateNotification();		
				// A full update so receivers redraw the restored cycle and digits.
				broadcastNotification(true);
				// A partial wake lock keeps the CPU running so counting goes on with the screen
				// off; handleDestroy releases it.
				wakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_NAME);
				wakelock.acquire();				
				
		return START_STICKY;
	}
	
	/**
	 * Ends the watch from within the service. stopSelf is called here only if the end sound is not
	 * playing; otherwise the completion listener stops the service.
	 */
	public void stopMyself() {

		selfStop = true;
		// Clearing stopWatchRun also ends the tick loops, which check it on each iteration.
		sp.stopWatchRun = false;
		broadcastNotification(true);
		// call the destroy function to handle the last section
		handleDestroy();
		// if the end sound plays, the service stops when it completes
		if (endplayer != null && !endplayer.isPlaying()){
			stopSelf();
		}
	} 

	/**
	 * Synchronized with calculateResult, so a clock step in progress finishes before the players
	 * and lock are released.
	 */
	private synchronized void handleDestroy() {
		// Nulling the field makes the clock loop exit at its next check; the actions null-check
		// the players because they may already be released.
		clockTimer = null;
		
			mplayer.release();
			mplayer = null;		
			restplayer.release();
			restplayer = null;

		if(selfStop){
			// play the end sound; the player is released when it completes
			selfStop = false;
			// The button is disabled, and in custom mode its text reset to start, before the state
			// is saved.
			sp.setStartStopButtonEnabled(false);
			
			if(sp.getCustomMode())
				sp.setStartStopText(getString(R.string.start));
				// Despite the indentation, endplayer.start runs in every mode; only the text
				// change depends on custom mode.
				endplayer.start();
			sp.saveMainPreferences(true);
		}else{
			endplayer.release();
			endplayer = null;
		}		

		// Null when the service is destroyed before onStartCommand reached the acquire step.
		if (wakelock != null){
			wakelock.release();
		}
		broadcastNotification(true);	
		
		destroyHandled = true;
	
	}
	/**
	 * Receivers use the extra to choose between a full redraw (start, stop) and a digits-only
	 * refresh (each clock step).
	 */
	private void broadcastNotification(boolean fullUpdate)
	{
		Intent i = new Intent(TENTHNOTIFY);
		i.putExtra(KEY_FULL_UI_UPDATE, fullUpdate);
		sendBroadcast(i);
	}

	private void broadcastRound()
	{
		Intent i = new Intent(ROUNDNOTIFY);
		sendBroadcast(i);
	}


	/**
	 * Turns elapsed ticks into tenths and steps the digits once per tenth; the action is rebuilt
	 * on each call to match the current mode. For example, 250,000,000 ns gives 2 iterations, and
	 * 50,000,000 is kept in sp.leftover.
	 */
	private synchronized void calculateResult()
	{
		// one iteration per elapsed tenth of a second
		long numberOfIteration = this.getActualDuration()/100000000;
		UpdateTimeAction action = sp.getCustomMode()? new UpdateTimeCustomAction() : new UpdateTimeNormalAction();
		if(sp.getCountdownMode()) onTimerTickCountdown(numberOfIteration,action);
		else onTimerTick(numberOfIteration,action);
	}
	
	/**
	 * Counts down the hour, two minute digits, two second digits and the tenth, borrowing as
	 * needed; nothing happens once all are zero.
	 */
	private void onTimerTickCountdown(long numberOfIteration, UpdateTimeAction action)
	{
		if(sp.getCurrentTenth()!= 0 || sp.getCurrentSec2()!= 0|| sp.getCurrentSec1()!= 0 ||
		   sp.getCurrentMin2()!= 0 || sp.getCurrentMin1()!= 0||sp.getCurrentHour()	!= 0 ){	
		// The loop ends once the watch stops, so the last round's end is not counted past.
		for (int i = 0; i < numberOfIteration && sp.stopWatchRun; i++) {			
			// A zero tenth borrows from the seconds, so 0:01.0 becomes 0:00.9.
			if (sp.getCurrentTenth() == 0) {
				sp.setCurrentTenth(9);
				if (sp.getCurrentSec2() == 0) {
					sp.setCurrentSec2(9);
					if (sp.getCurrentSec1() == 0) {
						sp.setCurrentSec1(5);
						if (sp.getCurrentMin2() == 0) {
							sp.setCurrentMin2(9);
							if (sp.getCurrentMin1() == 0) {
								sp.setCurrentMin1(5);
								if (sp.getCurrentHour() == 0) {
									sp.setCurrentHour(9);
								} else {
									sp.setCurrentHour(sp.getCurrentHour() - 1);
								}
							} else {

								sp.setCurrentMin1(sp.getCurrentMin1() - 1);
							}
						} else {
							sp.setCurrentMin2(sp.getCurrentMin2() - 1);
						}
						// Once a minute, as when counting up, so the minutes left stay current.
						updateNotification();
					} else {
						sp.setCurrentSec1(sp.getCurrentSec1() - 1);
					}
				} else {
					sp.setCurrentSec2(sp.getCurrentSec2() - 1);
				}
			} else {
				// The whole-second action fires as the tenth goes from 1 to 0.
				if (sp.getCurrentTenth() == 1) {
					action.run();	
				}
				sp.setCurrentTenth(Math.max(sp.getCurrentTenth() - 1, 0));
			}
			// Only non-custom countdowns stop at zero; custom rounds end through moveToNextRound
			// when the list runs out.
			if(!sp.getCustomMode())
		     {
			 if(sp.getCurrentTenth() == 0 &&
			  sp.getCurrentSec2() == 0 && sp.getCurrentSec1() == 0 &&
			  sp.getCurrentMin2() == 0 && sp.getCurrentMin1() == 0 &&
			  sp.getCurrentHour() == 0)
		     {
		         stopMyself();
		         break;
		     }
		     }
		}
		}
	}
	
	/**
	 * Counts up the same digits, carrying at 9 for units and at 5 for the tens of seconds and
	 * minutes, so 0:59:59.9 becomes 1:00:00.0; the hour digit wraps from 9 to 0.
	 */
	private void onTimerTick(long numberOfIteration, UpdateTimeAction action)
	{
		for (int i = 0; i < numberOfIteration && sp.stopWatchRun; i++) {
			if (sp.getCurrentTenth() == 9) {
				sp.setCurrentTenth(0);
				if (sp.getCurrentSec2() == 9) {
					sp.setCurrentSec2(0);
					if (sp.getCurrentSec1() == 5) {
						sp.setCurrentSec1(0);
						if (sp.getCurrentMin2() == 9) {
							sp.setCurrentMin2(0);
							if (sp.getCurrentMin1() == 5) {
								sp.setCurrentMin1(0);
								if (sp.getCurrentHour() == 9) {
									sp.setCurrentHour(0);
								} else {
									sp.setCurrentHour(sp.getCurrentHour() + 1);
								}
							} else {

								sp.setCurrentMin1(sp.getCurrentMin1() + 1);
							}
						} else {
							sp.setCurrentMin2(sp.getCurrentMin2() + 1);
						}
						// Refreshes the notification once per minute change, since its title shows
						// only hours and minutes.
						updateNotification();
					} else {
						sp.setCurrentSec1(sp.getCurrentSec1() + 1);

					}
				} else {
					sp.setCurrentSec2(sp.getCurrentSec2() + 1);
				}
				// The whole-second action fires each time the tenth wraps from 9 to 0.
				action.run();
			} else {
				sp.setCurrentTenth((sp.getCurrentTenth() + 1) % 10);
			}
		}
	}
	/**
	 * Returns the ticks since the previous call plus the carried remainder, and moves lastTick
	 * forward; the caller's integer division drops the sub-tenth part that is kept in sp.leftover.
	 */
	private long getActualDuration()
	{
		long nanoduration;
		nowTick = sp.getLastTick();
		nanoduration = nowTick - lastTick;
		lastTick = nowTick;
		// add the remainder left over from the previous call
		nanoduration += sp.leftover;		
		// keep the part below a tenth of a second for the next call
		sp.leftover = (nanoduration % (1000000000 / 10));
		
		
		return nanoduration;
	}

	private void createNotification(){
	}


	/**
	 * startForeground posts or replaces the ongoing notification under NOTIF_ID; it is called at
	 * start, on each minute change and on each cycle change.
	 */
	private void updateNotification()
	{
		NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(this);
			noteBuilder.setSmallIcon(R.drawable.ic_notification);
			
			noteBuilder.setContentTitle(getNotificationTitle());
			noteBuilder.setContentText(getString(R.string.app_name));
	
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	
			noteBuilder.setContentIntent(pi);
			Notification note = noteBuilder.build();
			note.flags |= Notification.FLAG_NO_CLEAR; // Notification cannot be cleared by the user
			startForeground(NOTIF_ID, note);
		
	}
	

	/**
	 * Swaps the ongoing notification for a clearable one under 7790, which onStartCommand cancels
	 * on the next start.
	 */
	private void updateEndNotification()
	{
		NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(this);
			noteBuilder.setSmallIcon(R.drawable.ic_notification);
			
			if(sp.getCountdownMode())
				noteBuilder.setContentTitle(getString(R.string.countdown_finished));
			else
				noteBuilder.setContentTitle(getString(R.string.custom_stopwatch_finished));
			noteBuilder.setContentText(getString(R.string.app_name));
	
			Intent i = new Intent(this, MainActivity.class); 
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	
			noteBuilder.setContentIntent(pi);
			Notification notif = noteBuilder.build();	
			// The finished notification is removed when tapped.
			notif.flags |= Notification.FLAG_AUTO_CANCEL; 
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			mNotificationManager.cancel(NOTIF_ID);
			mNotificationManager.notify(7790, notif);
		
	}
	/**
	 * Shows hour and minute digits only, so hour 1 with minute digits 0 and 5 gives 1:05; interval
	 * and custom modes add the set and rest counts.
	 */
	private String getNotificationTitle()
	{
		String remain = " " + getString(R.string.elapsed);
		if(sp.getCountdownMode())
			remain = " " + getString(R.string.left);
		String curClock = sp.getCurrentHour()+":"+sp.getCurrentMin1()+sp.getCurrentMin2();
		// Under one minute the clock text would read 0:00, so a label is shown instead.
		if(curClock.equals("0:00"))
			curClock="< 1 min";
		String setRestStr = "";
		if(!sp.getNormalMode())
		{
			setRestStr = "-" + sp.getCurrentNumOfSet() + " sets & " +sp.getCurrentNumOfRest() + " rests";
		}
		return curClock + remain + setRestStr;
	}

	/**
	 * Starts the next round's set phase with its length and the set sound, or ends the watch when
	 * the iterator is exhausted.
	 */
	private void moveToNextRound(StopwatchPreference sp)
	{
		
		if(sp.roundsEnumeratorMoveNext())
		{
			sp.setCurrentRound(getString(R.string.round) + " " + sp.roundsEnumeratorCurrent().getName());
			sp.setCurrentRoundId(sp.roundsEnumeratorCurrent().getRoundId());
			sp.setCurrentCycle(getString(R.string.set));
			sp.setCurrentTotalSec(0);
			sp.setCurrentMaxSecond(sp.getTotalSecond(sp.roundsEnumeratorCurrent().getSetHr(), sp.roundsEnumeratorCurrent().getSetMin(),sp.roundsEnumeratorCurrent().getSetSec()));
			if(mplayer!= null)
				mplayer.start();
		}
		else
		{
			stopMyself();
		}
	}

	/**
	 * Runs each whole second in custom mode, counting seconds in the current cycle. When the next
	 * second would reach the cycle's length, warm-up leads to the first round, a set leads to rest
	 * or straight to the next round if the round has no rest, and rest leads to the next round.
	 */
	private class UpdateTimeCustomAction extends UpdateTimeAction
	{
		@Override
		public void run() {
				
				
				// With a 30 s set, 29 plus one equals 30, so the cycle changes instead of showing
				// 30.
				if(sp.getCurrentTotalSec() + 1 == sp.getCurrentMaxSecond())
				{
					if(sp.getCurrentCycle().equals(getString(R.string.warming_up))) 
						{
							moveToNextRound(sp);
						}
					else if(sp.getCurrentCycle().equals(getString(R.string.set)))
					{
						sp.setCurrentNumOfSet(sp.getCurrentNumOfSet() + 1);
						if(sp.roundsEnumeratorCurrent().getNoRest())
						{
							// The index is advanced before the move so it matches the round the
							// iterator reaches, which onStartCommand uses to rebuild the iterator.
							sp.setCurrentRoundIndex(sp.getCurrentRoundIndex() + 1);
							moveToNextRound(sp);
						}
						else
						{
							sp.setCurrentCycle(getString(R.string.rest));
							sp.setCurrentTotalSec(0);
							sp.setCurrentMaxSecond(sp.getTotalSecond(sp.roundsEnumeratorCurrent().getRestHr(), sp.roundsEnumeratorCurrent().getRestMin(), sp.roundsEnumeratorCurrent().getRestSec()));
							if(restplayer!= null)
								restplayer.start();
						}
					}
					else
					{
						sp.setCurrentNumOfRest(sp.getCurrentNumOfRest() + 1);
						sp.setCurrentRoundIndex(sp.getCurrentRoundIndex() + 1);
						moveToNextRound(sp);
					}

					updateNotification();
				}
				else {
					// Math.min caps the count just below the cycle length, for example at 29 for a
					// 30 s cycle.
					sp.setCurrentTotalSec(Math.min(sp.getCurrentTotalSec()+1, sp.getCurrentMaxSecond() - 1));
					
				}
				// Sent every second, whether or not the cycle changed.
				broadcastRound();
			}
	}
	
	/**
	 * Does nothing in normal mode; otherwise it alternates set and rest of fixed lengths.
	 */
	private class UpdateTimeNormalAction extends UpdateTimeAction
	{
		@Override
		public void run() {
			if(!sp.getNormalMode())
			{

				if(sp.getCurrentTotalSec() + 1 == sp.getCurrentMaxSecond())
				{
					if(sp.getCurrentCycle().equals(getString(R.string.set)))
					{
						sp.setCurrentCycle(getString(R.string.rest));
						sp.setCurrentMaxSecond(sp.totalRestSec);
						sp.setCurrentNumOfSet(sp.getCurrentNumOfSet() + 1);
						
						if(restplayer != null){						
							restplayer.start();
						}
					}
					else
					{
						// Both the end of warm-up and the end of rest lead to a set, but only the
						// end of rest adds to the rest count.
						if(sp.getCurrentCycle().equals(getString(R.string.rest)))
						sp.setCurrentNumOfRest(sp.getCurrentNumOfRest() + 1);
						sp.setCurrentCycle(getString(R.string.set));
						sp.setCurrentMaxSecond(sp.totalSetSec);
						if(mplayer != null){						
							mplayer.start();	
								
						}
						
					}
					sp.setCurrentTotalSec(0);
					updateNotification();
				}
				else 
					sp.setCurrentTotalSec(Math.min(sp.getCurrentTotalSec()+1, sp.getCurrentMaxSecond() - 1));

			
				
				broadcastRound();
			}
		}
	}
	
	

}
