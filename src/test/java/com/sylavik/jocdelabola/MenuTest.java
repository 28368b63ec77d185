/*
 * Tests MenuInici. Every public Mostra handler but one has a labelled button that starts something
 * distinct. School pages and personal pages open in WebViewDialogActivity with the expected
 * address, which the WebView then loads. Outside links only ask for ACTION_VIEW. Back leaves only
 * when pressed twice within three seconds.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class MenuTest extends AppCase {

	/**
	 * School pages use http, while personal pages use https like PORTAL.
	 */
	private static final String SCHOOL = "http://www.school-portal.example/app_school/";
	private static final String PERSONAL = "https://www.school-portal.example/app_school/";

	/** Taps the word and checks that its page loads in the app's WebView. */
	private static void assertPageLoads(MenuInici menu, String word, String url) throws Exception {
		Intent page = tap(menu, word);
		assertEquals(word, url, page.getStringExtra("URL"));
		// Launches WebViewDialogActivity from the page intent; its WebView is the only child of
		// the content view.
		WebView webView = (WebView) ((ViewGroup) launch(page).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void theMenuHasOneWorkingButtonForEachHandler() throws Exception {
		MenuInici menu = menu();
		int handlers = 0;
		// Reflection counts handlers whether or not a button calls them.
		for (Method method : MenuInici.class.getDeclaredMethods()) {
			if (method.getName().startsWith("Mostra") && Modifier.isPublic(method.getModifiers())) {
				handlers++;
			}
		}
		ViewGroup scroll = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) scroll.getChildAt(0);
		// MostraHoraris has no button, so there is one button fewer than there are handlers.
		assertEquals("every handler but MostraHoraris", handlers - 1, buttons.getChildCount());
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			assertFalse(button.getText().toString().trim().isEmpty());
			button.performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			// The key joins the component, the data and the "URL" extra. A button that starts
			// nothing gives a null intent and fails here, and a set as large as the button count
			// means no two buttons start the same thing.
			opened.add(intent.getComponent() + " " + intent.getDataString() + " " + intent.getStringExtra("URL"));
		}
		assertEquals(buttons.getChildCount(), opened.size());
	}

	@Test
	public void schoolPagesLoadInTheWebView() throws Exception {
		MenuInici menu = menu();
		String[][] pages = {{"EOI BD", "11874"}, {"Més EOI", "11881"}, {"Calendari", "11875"}, {"Els Vespres", "11882"},
				{"Web", "12346"}, {"AMPA", "12348"}, {"Menjador", "12347"}, {"Extraescolars", "12349"},
				{"Voluntariat", "12338"}, {"Xarxes", "12297"}, {"Serveis", "11892"}};
		for (String[] page : pages) {
			assertPageLoads(menu, page[0], SCHOOL + "infocaps_android.php?id=" + page[1]);
		}
		assertPageLoads(menu, "Contacta", SCHOOL + "contacta.php");
		assertPageLoads(menu, "Informació", SCHOOL + "informacio.php");
	}

	@Test
	public void personalPagesLoadForTheStoredPhone() throws Exception {
		MenuInici menu = menu();
		// DEFAULT, unlike the feed fetch's NO_WRAP, ends with a newline. For PHONE this is
		// "NjAwMTIzNDU2" plus the newline, and the expected addresses keep it.
		String base64 = Base64.encodeToString(PHONE.getBytes(), Base64.DEFAULT);
		// Alumnes takes the phone as plain digits, unlike the pages below.
		assertPageLoads(menu, "Alumnes", PERSONAL + "alumnes.php?tel=" + PHONE);
		assertPageLoads(menu, "Documents", PERSONAL + "documents.php?tel=" + base64);
		assertPageLoads(menu, "Autoritzacions", PERSONAL + "documents_autoritzacions.php?tel=" + base64);
		assertPageLoads(menu, "Professorat", PERSONAL + "acces_professorat.php?s=" + base64);
		assertPageLoads(menu, "Pagaments", PERSONAL + "payment_menu.php?s=" + base64);
	}

	@Test
	public void outsideLinksAskForAView() throws Exception {
		MenuInici menu = menu();
		String[][] links = {{"Seguiment", "https://seguiment.school-tracking.example/usuaris/login/"},
				{"Instagram", "https://m.instagram.com/exampleschool/"},
				{"Moodle", "https://agora-eoi.xtec.cat/exampleschool/moodle/"},
				{"Notes", "https://www.informaticacentros.com/centrosnet/ultralogin.php?tcentro=EOI&centro=B01"},
				{"Twitter", "https://mobile.twitter.com/ExampleSchool"},
				{"Facebook", "https://m.facebook.com/ExampleSchool/"},
				{"Alexia", "http://www.school-portal.example/app_school/alexia.php"}};
		for (String[] link : links) {
			Intent view = tap(menu, link[0]);
			// These intents have no component, so they are checked without being launched.
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		MenuInici menu = menu();
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		// 2900 ms is still inside the three-second window, so the second press finishes the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		menu.onBackPressed();
		assertTrue(menu.isFinishing());

		// A fresh menu, whose second press comes after a full three seconds, so that press must
		// not finish it.
		MenuInici late = (MenuInici) launch(new Intent(menu, MenuInici.class));
		late.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		late.onBackPressed();
		assertFalse(late.isFinishing());
	}
}
