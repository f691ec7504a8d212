package com.talrelin.timebomb.lib;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's widgets run real java.util.Timer threads that post to the main looper; this lets
 * real time pass while the main looper runs what they post.
 */
final class UiClock {
	private UiClock() {
	}

	static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Always idles at least once, even for 0 ms; the sleep lets timer threads post meanwhile.
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}
}
