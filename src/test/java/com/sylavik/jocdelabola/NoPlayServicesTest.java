/*
 * Runs without AppCase, so Play services stay as Robolectric's device reports them. MainActivity
 * must then show an error dialog and start no activity.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Play services as Robolectric's device has them: missing. */
@RunWith(RobolectricTestRunner.class)
public class NoPlayServicesTest {

	@Test
	public void withoutPlayServicesTheErrorDialogShowsAndNothingOpens() {
		// setup() runs create, start and resume, so the dialog must be showing by the time it
		// returns.
		Activity main = Robolectric.buildActivity(MainActivity.class, AppCase.launcher()).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
