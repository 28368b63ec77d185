/*
 * Lists the items of one of the portal's XML feeds for the phone kept in preferences, and opens a
 * tapped item's page in WebViewDialogActivity. onCreate shows a RecyclerView whose adapter reads
 * the shared items list, then starts CarregaItems. CarregaItems downloads and parses the feed on a
 * worker thread and gives the parsed maps to onPostExecute, which appends them to items and
 * refreshes the adapter. The subclasses change only feed(), pagina() and, for messages,
 * creaAdapter(), so fetching, parsing and the page address all come from this class.
 */
package com.sylavik.jocdelabola;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** The portal's comunicats for the stored phone; a row opens its page. */
public class AndroidXMLParsingActivity extends AppCompatActivity {

	/**
	 * Both the feed address and the page address are built on this base, with feed() or pagina()
	 * appended.
	 */
	static final String PORTAL = "https://www.school-portal.example/app_school/";
	// Every item has these keys ("" when missing); "img" only when it has an image
	private static final String[] KEYS = {"id", "desc", "data", "llegit", "remitent", "demanaresposta", "resposta"};

	/**
	 * The adapter keeps this same list, so it is final and only filled in place. Rows appear only
	 * after onPostExecute adds to it and notifies the adapter.
	 */
	final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private RecyclerView.Adapter<?> adapter;

	String feed() {
		return "comunicats.php";
	}

	String pagina() {
		return "comunicat.php";
	}

	RecyclerView.Adapter<?> creaAdapter() {
		MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, items);
		// getItem(position) is passed on as the id that obrePagina puts into the page address. In
		// the tests, tapping the row of item 8 opens comunicat.php?id=8.
		adapter.setClickListener((view, position) -> obrePagina(adapter.getItem(position)));
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecyclerView llista = new RecyclerView(this);
		llista.setLayoutManager(new LinearLayoutManager(this));
		adapter = creaAdapter();
		llista.setAdapter(adapter);
		setContentView(llista);

		// The fetch starts as soon as the empty list is shown, so rows appear only when it ends.
		String telefon = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", null);
		new CarregaItems().execute(telefon);
	}

	void obrePagina(String id) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		// For the agenda subclass and id 31 this gives PORTAL + "esdeveniment.php?id=31". The id
		// is appended as it is, with no URL encoding.
		i.putExtra("URL", PORTAL + pagina() + "?id=" + id);

		startActivity(i);
	}

	/**
	 * Walks the pull events. An item start tag opens a new map, which is added to items at once.
	 * Each start tag inside that item stores its name with its text. The item end tag closes the
	 * map. Tags outside an item, such as the root, are skipped because item is null there. Since
	 * maps are added as soon as they open, a parse that fails midway leaves partial items behind,
	 * and doInBackground clears them.
	 */
	static void llegeix(InputStream in, ArrayList<HashMap<String, String>> items) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		HashMap<String, String> item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				// Pre-filling makes a missing child read as "" rather than null for every KEYS
				// entry. Other names, such as "img", exist in the map only when the feed sends
				// them.
				item = new HashMap<String, String>();
				for (String key : KEYS) {
					item.put(key, "");
				}
				items.add(item);
			} else if (event == XmlPullParser.START_TAG && item != null) {
				// nextText reads up to the matching end tag, so it works only for children that
				// hold plain text. A child containing elements makes it throw
				// XmlPullParserException.
				item.put(parser.getName(), parser.nextText());
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				item = null;
			}
		}
	}

	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, which is why items is
	 * touched only in onPostExecute.
	 */
	private class CarregaItems extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... telefon) {
			ArrayList<HashMap<String, String>> llegits = new ArrayList<HashMap<String, String>>();
			// NO_WRAP keeps a trailing newline out of the query. For example, "600123456" is sent
			// as "NjAwMTIzNDU2".
			String telefonBase64 = Base64.encodeToString(telefon[0].getBytes(), Base64.NO_WRAP);
			// try-with-resources closes the stream on success and on failure alike.
			try (InputStream in = new URL(PORTAL + feed() + "?tel=" + telefonBase64).openStream()) {
				llegeix(in, llegits);
			} catch (IOException | XmlPullParserException e) {
				Log.e(MainActivity.TAG, "No s'ha pogut llegir " + feed(), e);
				// Dropping what a failed parse already added means a failed fetch shows an empty
				// list, never a partial one.
				llegits.clear();
			}
			return llegits;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> llegits) {
			// This runs on the main thread, so the adapter is changed and notified on the thread
			// that draws it.
			items.addAll(llegits);
			adapter.notifyDataSetChanged();
		}
	}
}
