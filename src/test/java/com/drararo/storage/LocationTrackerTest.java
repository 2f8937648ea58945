/*
 * Checks how LocationTracker chooses between fixes, feeding fixes straight to updateLocation on a
 * tracker made with a null argument.
 */
package com.drararo.storage;

import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest
{
	private static Location fix(float accuracy, long time)
	{
		Location location = new Location("gps");
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	@Test
	public void keepsTheMoreAccurateFixUnlessTheKeptOneIsOverAMinuteOld()
	{
		LocationTracker tracker = new LocationTracker(null);
		Location first = fix(20, 0);
		tracker.updateLocation(first);
		// A less accurate fix (30 against 20) arriving exactly 60000 ms later does not replace the
		// kept one.
		tracker.updateLocation(fix(30, 60000));
		assertSame(first, tracker.getLastLocation());

		Location sharper = fix(10, 60000);
		tracker.updateLocation(sharper);
		assertSame(sharper, tracker.getLastLocation());

		// At 120001 ms the kept fix, taken at 60000, is 60001 ms old, over a minute, so even the
		// worse accuracy of 50 replaces it.
		Location later = fix(50, 120001);
		tracker.updateLocation(later);
		assertSame(later, tracker.getLastLocation());
	}
}
