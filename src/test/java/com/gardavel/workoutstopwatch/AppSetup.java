package com.gardavel.workoutstopwatch;

import com.gardavel.workoutstopwatch.utils.StopwatchPreference;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's set-up that the tests share: a fresh StopwatchPreference singleton, as in a new
 * process, and sounds of 100 ms for MediaPlayer.create under Robolectric.
 */
public final class AppSetup {

	public static void freshProcess() throws Exception {
		Field sp = StopwatchPreference.class.getDeclaredField("SP");
		sp.setAccessible(true);
		sp.set(null, null);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}
}
