package com.gardavel.workoutstopwatch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
