/*
 * Hook that the stopwatch service runs once per counted whole second.
 */
package com.gardavel.workoutstopwatch.service;

public abstract class UpdateTimeAction {
	public abstract void run();
}
