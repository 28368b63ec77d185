/*
 * Common base for the Robolectric tests. Before each test it installs SchoolPortal and empties it,
 * reports Play services as available, and makes AsyncTasks run on the calling thread. The helpers
 * chain launches the way the system does: launch builds and draws the activity an explicit intent
 * names, and next follows the intent an activity started. tap clicks a view by its text and
 * returns the intent that the click started, so a test walks from screen to screen through these
 * calls.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.gms.common.ShadowGoogleApiAvailability;

import java.time.Duration;
import java.util.ArrayList;

import schoolportal.SchoolPortal;

/** The tests' shared start: the portal's stand-in installed, Play services present, background tasks run in line. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public abstract class AppCase {

	/**
	 * registered() stores this phone, and the tests publish feed items under this same string.
	 */
	static final String PHONE = "600123456";

	@Before
	public void standIns() {
		// install must come first because it sets the URL handler once per JVM. reset runs every
		// time because SchoolPortal's stores are static and would otherwise carry over between
		// tests.
		SchoolPortal.install();
		SchoolPortal.reset();
		ShadowGoogleApiAvailability playServices = Shadow.extract(GoogleApiAvailability.getInstance());
		playServices.setIsGooglePlayServicesAvailable(ConnectionResult.SUCCESS);
		// execute() then runs doInBackground on the calling thread. A result posted back to the
		// main thread is delivered when launch idles the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A user registered on an earlier run. */
	static void registered() {
		// commit writes synchronously, so the values are in place before any activity launched
		// later reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("nom", "Anna").putString("telefon", PHONE).commit();
	}

	/** MainActivity as the launcher starts it. */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	/** Starts the activity that the intent names, as the system does, and lets it draw. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must be explicit. An
		// ACTION_VIEW link has no component and fails here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Advancing the main looper by 100 ms of fake time lets posted work, such as AsyncTask
		// results, run before the activity is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** Starts the activity that this one asked for. */
	static Activity next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each started intent is seen
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return launch(intent);
	}

	/** The menu of a registered user, from the start. */
	static MenuInici menu() throws ClassNotFoundException {
		registered();
		// With a stored user, MainActivity goes on to MenuInici, which the cast requires.
		return (MenuInici) next(launch(launcher()));
	}

	/** Taps the one view that shows this word. */
	static Intent tap(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches case-insensitively on containment, so a word inside a longer
		// label also counts. Exactly one match is demanded.
		assertEquals(word, 1, found.size());
		found.get(0).performClick();
		// This is null when the click started nothing, as with the empty-field form.
		return shadowOf(activity).getNextStartedActivity();
	}
}
