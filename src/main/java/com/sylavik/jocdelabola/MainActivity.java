/*
 * Decides at launch which screen the user sees and, when needed, reports the user to the server.
 * It first checks that Google Play services are available, then reads the stored registration id,
 * name and phone from the default shared preferences. If no name or phone is stored and the
 * launching intent did not supply both, it opens RegisterActivity. Otherwise it opens MenuInici.
 * When both values came in the intent, it first saves them and posts them, together with the
 * registration id, through GuardaRegistreServidor, because post does blocking network I/O that
 * must stay off the main thread.
 */
package com.sylavik.jocdelabola;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

	static final String TAG = "PROVADemo GCM";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Package-visible so that MyFirebaseMessagingService.onNewToken writes the token under the
	 * same key that onCreate reads here.
	 */
	static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * The same preference keys are read back later, for example by MenuInici, which looks up
	 * "telefon" directly.
	 */
	private static final String PROPERTY_USER = "nom";
	private static final String PROPERTY_TELEFON = "telefon";
	private static final String PROPERTY_CODI = "codi";

	private Context context;
	private String regid;
	private Dialog errorDialog;

	/**
	 * Public static, so these persist across activity instances and any class can read them; codi
	 * is not assigned in this class and keeps its default null unless set from outside.
	 */
	static public String nom, telefon, codi;
	public static String nom_prefs, tel_prefs, codi_prefs;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		// Both extras are null when the activity is started without them, for example from the
		// launcher, which sends control to the stored-preferences branch.
		Intent intent = getIntent();
		nom = intent.getStringExtra("nom");
		telefon = intent.getStringExtra("telefon");

		// When Play services are missing, no other screen is started and this activity stays open,
		// showing at most the resolution dialog.
		if (checkPlayServices()) {
			SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// May be null if no token has been stored yet; it is still passed on to the server in
			// that case.
			regid = prefsGlobal.getString(PROPERTY_REG_ID, null);

			nom_prefs = prefsGlobal.getString(PROPERTY_USER, null);
			tel_prefs = prefsGlobal.getString(PROPERTY_TELEFON, null);

			Log.i("REGID", "REGID: " + regid);

			// No stored user and none passed in: ask the user to register first
			if ((nom_prefs == null || tel_prefs == null) && (telefon == null || nom == null)) {
				Intent register = new Intent(this, RegisterActivity.class);
				startActivity(register);
				finish();
			} else {
				// Registration is sent only when both extras arrived, so a launch that relies only
				// on stored preferences does not repost.
				if (telefon != null && nom != null) {
					// The task runs asynchronously; the preference writes below happen whether or
					// not the post later succeeds.
					new GuardaRegistreServidor().execute(nom, telefon, codi, regid);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(PROPERTY_TELEFON, telefon);
					editor.putString(PROPERTY_USER, nom);
					// commit writes synchronously, so "telefon" is already stored when MenuInici
					// reads it.
					editor.commit();
				}
				Intent menuInici = new Intent(this, MenuInici.class);
				startActivity(menuInici);
				// Finishing removes this activity from the back stack, so back from the next
				// screen does not return here.
				finish();

			}
		} else {
			Log.i(TAG, "No se ha encontrado Google Play Services.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking again on resume shows the dialog again after the user comes back from trying to
		// fix Play services.
		checkPlayServices();
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			// The isShowing guard stops a second dialog from stacking when onResume runs while one
			// is already visible.
			if (apiAvailability.isUserResolvableError(resultCode) && (errorDialog == null || !errorDialog.isShowing())) {
				errorDialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
				errorDialog.show();
			}
			// Returns false even after showing a resolvable dialog, so callers treat a pending fix
			// as unavailable.
			return false;
		}
		return true;
	}

	/**
	 * Stores regId before posting, so the id is saved even when the network call fails. Returns
	 * true only when post gets HTTP 200, but the shown caller ignores the result.
	 */
	private boolean registroServidor(String nom, String telefon, String codi, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("telefon", telefon);
		params.put("nom", nom);
		params.put("codi", codi);
		params.put("usu_pk", "746");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Log.d(TAG, "Guardem regId2:" + regId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();

		try {
			post("https://www.school-portal.example/app_escoles/register.php", params);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}	

	/**
	 * Expects exactly four arguments in the order nom, telefon, codi, regId; fewer throw
	 * ArrayIndexOutOfBoundsException in doInBackground.
	 */
	private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... strings) {
			registroServidor(strings[0], strings[1], strings[2], strings[3]);
			// Logs the activity's regid field, not the fourth argument, although both hold the
			// same value in the shown call.
			Log.d(TAG, "Guardem dades POST: registration_id="+regid);
			return "";
		}
	}

	/**
	 * Sends params as a form-encoded POST body and returns only on HTTP 200. A malformed endpoint
	 * becomes IllegalArgumentException, and any other status or network failure becomes
	 * IOException.
	 */
	private static void post(String endpoint, Map<String,String> params)
			throws IOException
	{
		URL url;
		try {
			url = new URL(endpoint);
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, String> param = iterator.next();
			String value = param.getValue();
			// Values are URL-encoded but keys are not. For example, telefon "600 1" becomes
			// telefon=600+1. A null value is appended as the text null. Entry order follows
			// HashMap iteration, not insertion order.
			bodyBuilder.append(param.getKey()).append('=').append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
			// The ampersand is added only when another entry follows, so the body never ends with
			// a separator.
			if (iterator.hasNext())
			{
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		// The Android default charset is UTF-8, so these bytes match the charset declared in
		// Content-Type below.
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			Log.e("URL", "> " + url);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must equal the exact number of bytes written, or the request
			// fails.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// Blocks until the server responds.
			int status = conn.getResponseCode();
			if (status != 200)
			{
				throw new IOException("Post failed with error code " + status);
			}
		}
		finally
		{
			// Runs on success and on failure, so the connection is always released.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

}
