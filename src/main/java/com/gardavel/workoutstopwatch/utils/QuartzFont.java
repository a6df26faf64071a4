/*
 * Loads the QuartzMS.ttf asset once and returns the same Typeface to every caller. getInstance
 * creates the instance and loads the typeface together while holding a class lock.
 */
package com.gardavel.workoutstopwatch.utils;

import android.content.Context;
import android.graphics.Typeface;

public class QuartzFont {
    
    private static QuartzFont instance = null;
    private Context context;
    private static Typeface typeface;
    
    private QuartzFont(Context context) {
        this.context = context;
    }
    
    public static QuartzFont getInstance(Context context) {
        synchronized (QuartzFont.class) {
        	// Only the first caller's Context is stored and used for loading, and Contexts passed
        	// by later callers are ignored.
        	if (instance == null) {
        		instance = new QuartzFont(context);
        		
        		typeface = Typeface.createFromAsset(context.getResources().getAssets(), "QuartzMS.ttf");
        	}
        	return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
