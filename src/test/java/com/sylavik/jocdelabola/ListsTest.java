/*
 * Tests the three feed lists end to end. Items published to SchoolPortal for PHONE are fetched by
 * the list that a menu word opens. Each row's text, icon and background are then read through
 * Robolectric shadows as resource ids, and tapping a row must open the item's page. Rows are also
 * rebound to other positions, to check that binding an item without a flag clears what an earlier
 * item set on the reused views.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Map;

import schoolportal.SchoolPortal;

public class ListsTest extends AppCase {

	/**
	 * Equals AndroidXMLParsingActivity.PORTAL; every page opened by a row starts with it.
	 */
	private static final String PAGES = "https://www.school-portal.example/app_school/";

	/** The list that the menu word opens, from the start. */
	private static RecyclerView open(String word) throws Exception {
		MenuInici menu = menu();
		Activity list = launch(tap(menu, word));
		// The list activity's content view is the RecyclerView itself, so it is the only child of
		// android.R.id.content.
		return (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// The shadow gives the resource the drawable was created from, so icons compare as
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.imatge_sobre)).getDrawable()).getCreatedFromResId();
	}

	private static int background(View row) {
		return shadowOf(row.findViewById(R.id.pastilla).getBackground()).getCreatedFromResId();
	}

	/** Taps the row and gives the page it opens. */
	private static String tapRow(RecyclerView list, int position) {
		// The child index equals the adapter position only while every row is laid out and nothing
		// has scrolled, which holds for these short lists.
		list.getChildAt(position).performClick();
		return shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("URL");
	}

	@Test
	public void comunicatsAreListedForTheStoredPhone() throws Exception {
		// Map.of has no fixed order, so the children reach the XML in any order. The parser stores
		// them by name, so order does not matter.
		SchoolPortal.publish("comunicats", PHONE, Map.of("id", "7", "desc", "Sortida", "data", "01/12/2026",
				"img", "sortida.jpg", "llegit", "0", "remitent", "Tutor"));
		SchoolPortal.publish("comunicats", PHONE, Map.of("id", "8", "desc", "Festa", "llegit", "1", "remitent", "Direcció"));
		SchoolPortal.publish("comunicats", PHONE, Map.of("id", "9", "desc", "Horari", "data", "03/12/2026"));
		RecyclerView list = open("Comunicats");

		// Rows keep the order of publishing, because SchoolPortal keeps each feed as a list and
		// the parser appends.
		assertEquals(3, list.getChildCount());
		View unread = list.getChildAt(0);
		assertEquals("Sortida", text(unread, R.id.descripcio));
		assertEquals("01/12/2026", text(unread, R.id.data));
		assertEquals(list.getContext().getString(R.string.imatge_adjunta), text(unread, R.id.txt_imatgeadjunta));
		// Item 7 is unread ("llegit" "0") and has an image. Item 8 is read ("1") and has no "img",
		// so its image text is empty and its icon is ico_sobre_on.
		assertEquals(R.drawable.customshape2, background(unread));
		assertEquals(R.drawable.ico_sobre, icon(unread));
		View read = list.getChildAt(1);
		assertEquals("", text(read, R.id.txt_imatgeadjunta));
		assertEquals(R.drawable.ico_sobre_on, icon(read));
		// Rebinding row 0's holder to item 9, whose "llegit" is the pre-filled "", must clear the
		// background and icon that item 7 left.
		list.getAdapter().bindViewHolder(list.getChildViewHolder(unread), 2);
		assertNull(unread.getBackground());
		assertNull(((ImageView) unread.findViewById(R.id.imatge_sobre)).getDrawable());

		// Row 1 is item 8, so its page is comunicat.php with id 8.
		assertEquals(PAGES + "comunicat.php?id=8", tapRow(list, 1));
	}

	@Test
	public void agendaIsListedAndOpensItsPage() throws Exception {
		SchoolPortal.publish("agenda", PHONE, Map.of("id", "31", "desc", "Reunió de pares", "data", "12/01/2027"));
		RecyclerView list = open("Agenda");

		assertEquals(1, list.getChildCount());
		assertEquals("Reunió de pares", text(list.getChildAt(0), R.id.descripcio));
		assertEquals(PAGES + "esdeveniment.php?id=31", tapRow(list, 0));
	}

	@Test
	public void tutorMessagesShowRepliedAndReadAndOpenTheirPage() throws Exception {
		// Three cases in order: replied ("resposta" set), read without a reply, and unread.
		SchoolPortal.publish("missatges", PHONE, Map.of("id", "51", "desc", "Deures", "remitent", "Tutor",
				"llegit", "1", "resposta", "D'acord"));
		SchoolPortal.publish("missatges", PHONE, Map.of("id", "52", "desc", "Excursió", "remitent", "Tutor", "llegit", "1"));
		SchoolPortal.publish("missatges", PHONE, Map.of("id", "53", "desc", "Menú", "remitent", "Tutor", "llegit", "0"));
		RecyclerView list = open("Tutor");

		assertEquals(3, list.getChildCount());
		View replied = list.getChildAt(0);
		assertEquals(R.drawable.ico_resposta, icon(replied));
		assertEquals(R.drawable.ico_doblecheck, icon(list.getChildAt(1)));
		// Item 53 is unread, so binding it to the replied row must remove the reply icon.
		list.getAdapter().bindViewHolder(list.getChildViewHolder(replied), 2);
		assertNull(((ImageView) replied.findViewById(R.id.imatge_sobre)).getDrawable());
		assertEquals(PAGES + "missatge.php?id=52", tapRow(list, 1));
	}

	@Test
	public void aFailedFetchLeavesTheListEmpty() throws Exception {
		SchoolPortal.publish("comunicats", PHONE, Map.of("id", "7", "desc", "Sortida"));
		// The item is still published, but every request now gets 503. The fetch fails, the list
		// stays empty and the activity stays open.
		SchoolPortal.setDown(true);
		RecyclerView list = open("Comunicats");

		assertEquals(0, list.getAdapter().getItemCount());
		assertFalse(((Activity) list.getContext()).isFinishing());
	}
}
