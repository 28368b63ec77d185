/*
 * Launches the app as a user would and follows each started activity in turn until one starts
 * none. It then prints that screen's class and title, and each text view's text, or its hint when
 * the text is empty.
 */
package com.sylavik.jocdelabola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The README's start, not a test: prints the screen that a launch lands on. */
public class Start extends AppCase {

	@Test
	public void start() throws Exception {
		Activity activity = launch(launcher());
		// Each pass consumes one intent, so the chain ends at the first activity that starts
		// nothing.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			activity = launch(next);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first. Buttons and EditTexts extend TextView, so they print here
	 * too.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
