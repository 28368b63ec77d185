/*
 * Tests the path from launch to menu. With nothing stored, MainActivity opens RegisterActivity.
 * The form hands name and phone back to MainActivity, which must post them to register.php, store
 * them in preferences and open MenuInici. A stored user goes straight to the menu. It also checks
 * that a push token reaches the next registration as regId, and that the options menu inflates.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import schoolportal.SchoolPortal;

public class LaunchTest extends AppCase {

	/**
	 * Takes the newest POST. get throws when nothing was sent, which fails the test.
	 */
	private static Map<String, String> lastRegistration() {
		List<Map<String, String>> registrations = SchoolPortal.registrations();
		return registrations.get(registrations.size() - 1);
	}

	@Test
	public void firstLaunchOpensRegister() throws Exception {
		assertTrue(next(launch(launcher())) instanceof RegisterActivity);
	}

	@Test
	public void registeringSendsTheUserToThePortalKeepsItAndOpensTheMenu() throws Exception {
		Activity register = next(launch(launcher()));
		((EditText) register.findViewById(R.id.nom)).setText("Anna Puig");
		((EditText) register.findViewById(R.id.telefon)).setText("611222333");
		// tap returns the intent RegisterActivity started, so MainActivity is launched with the
		// form's values as extras.
		Activity main = launch(tap(register, register.getString(R.string.registra)));
		assertEquals("Anna Puig", main.getIntent().getStringExtra("nom"));
		assertEquals("611222333", main.getIntent().getStringExtra("telefon"));
		assertTrue(next(main) instanceof MenuInici);

		Map<String, String> sent = lastRegistration();
		assertEquals("Anna Puig", sent.get("nom"));
		assertEquals("611222333", sent.get("telefon"));
		assertEquals("746", sent.get("usu_pk"));
		// Default preferences are app-wide, so the register activity's context reads what
		// MainActivity stored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(register);
		assertEquals("Anna Puig", prefs.getString("nom", null));
		assertEquals("611222333", prefs.getString("telefon", null));
	}

	@Test
	public void anEmptyFieldKeepsTheForm() throws Exception {
		Activity register = next(launch(launcher()));
		((EditText) register.findViewById(R.id.nom)).setText("Anna");
		// Only the name is filled in, so no intent starts, the empty-field toast shows and the
		// form stays.
		assertNull(tap(register, register.getString(R.string.registra)));
		assertEquals(register.getString(R.string.camps_buits), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void aRegisteredUserGoesStraightToTheMenu() throws Exception {
		registered();
		assertTrue(next(launch(launcher())) instanceof MenuInici);
	}

	@Test
	public void aNewPushTokenIsSentWithTheNextRegistration() throws Exception {
		Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
		// Name and phone arrive as extras, as RegisterActivity sends them, so this launch
		// registers and must carry the token set just before.
		launch(launcher().putExtra("nom", "Anna").putExtra("telefon", PHONE));
		assertEquals("token-1", lastRegistration().get("regId"));
	}

	@Test
	public void theOptionsMenuInflates() throws Exception {
		registered();
		Activity main = launch(launcher());
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
	}
}
