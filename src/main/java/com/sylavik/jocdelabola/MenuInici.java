/*
 * A menu screen whose public methods taking a View fit Android's onClick handler signature, and
 * each starts one destination. Most open WebViewDialogActivity and pass the page address in the
 * "URL" extra. Three open list screens with no extras, and several hand a web address to whatever
 * app handles ACTION_VIEW. The handlers for students, documents, authorisations, staff and
 * payments add the phone that MainActivity stored under "telefon". The exit field and a delayed
 * Handler make the user press back twice to leave.
 */
package com.sylavik.jocdelabola;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MenuInici extends AppCompatActivity {

	/**
	 * Set by the first back press and cleared three seconds later; onBackPressed reads it to
	 * decide whether to finish.
	 */
	private Boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
	}	

	public void MostraHoraris(View view) {

	}

	public void MostraEOIBD(View view) {
		// Every in-app page handler uses this same "URL" extra key to tell WebViewDialogActivity
		// what to load.
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11874");

		startActivity(i);
	}

	public void MostraMesEOI(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11881");

		startActivity(i);
	}
	
	/**
	 * Opens a list screen with no extras, so that screen chooses its own data source.
	 */
	public void MostraComunicats(View view) {
		Intent i = new Intent(this, AndroidXMLParsingActivity.class);
		
		startActivity(i);
	}
	
	public void MostraCalendari(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11875");

		startActivity(i);
	}

	public void MostraElsVespres(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11882");

		startActivity(i);
	}
	
	public void MostraAgenda(View view) {
		Intent i = new Intent(this, AndroidXMLParsingActivityAgenda.class);
		
		startActivity(i);
	}	
	
	public void MostraTutor(View view) {
		Intent i = new Intent(this, AndroidXMLParsingActivityMessages.class);
		
		startActivity(i);
	}
	
	public void MostraWeb(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12346");

		startActivity(i);
	}
	
	public void MostraAMPA(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12348");

		startActivity(i);
	}
	
	public void MostraContacta(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/contacta.php");

		startActivity(i);
	}
	
	/**
	 * The phone is appended without encoding. If no phone was stored, the query gets the text
	 * null.
	 */
	public void MostraAlumnes(View view) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String telefon = prefs.getString("telefon", null);

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "https://www.school-portal.example/app_school/alumnes.php?tel=" + telefon);

		startActivity(i);
	}

	public void MostraInfo(View view) {

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/informacio.php");

		startActivity(i);
	}

	public void MostraMenjador(View view) {

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12347");

		startActivity(i);
	}

	public void MostraExtraescolars(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12349");

		startActivity(i);
	}

	public void MostraVoluntariat(View view) {

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12338");

		startActivity(i);
	}

	public void MostraDocuments(View view) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String telefon = prefs.getString("telefon", null);
		// Base64.DEFAULT appends a trailing newline, so "600" becomes "NjAw" plus a newline. Other
		// input can also produce '+', '/' and '='. The result is concatenated unescaped. If no
		// phone was stored, getBytes throws NullPointerException.
		String telefonBase64 = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "https://www.school-portal.example/app_school/documents.php?tel=" + telefonBase64);

		// Logs the complete address, including the encoded phone.
		Log.i("URL", "https://www.school-portal.example/app_school/documents.php?tel=" + telefonBase64);

		startActivity(i);
	}

	public void MostraAutoritzacions(View view) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String telefon = prefs.getString("telefon", null);
		// Same encoding as MostraDocuments, with the same null and newline behaviour.
		String telefonBase64 = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "https://www.school-portal.example/app_school/documents_autoritzacions.php?tel=" + telefonBase64);

		Log.i("URL", "https://www.school-portal.example/app_school/documents_autoritzacions.php?tel=" + telefonBase64);

		startActivity(i);
	}

	public void MostraProfessorat(View view) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String telefon = prefs.getString("telefon", null);
		// Same encoding again, but this address passes the value as parameter s rather than tel.
		String telefonBase64 = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "https://www.school-portal.example/app_school/acces_professorat.php?s=" + telefonBase64);

		startActivity(i);
	}

	public void MostraPagaments(View view) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String telefon = prefs.getString("telefon", null);
		// Same encoding as the other phone-based handlers, also sent as parameter s.
		String telefonBase64 = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "https://www.school-portal.example/app_school/payment_menu.php?s=" + telefonBase64);

		startActivity(i);
	}

	public void MostraSeguiment(View view) {

		// Opens outside the app. If no installed app handles ACTION_VIEW for the address,
		// startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://seguiment.school-tracking.example/usuaris/login/")));
	}

	public void MostraInstagram(View view) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.instagram.com/exampleschool/")));
	}

	public void MostraMoodle(View view) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://agora-eoi.xtec.cat/exampleschool/moodle/")));
	}

	public void MostraNotes(View view) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.informaticacentros.com/centrosnet/ultralogin.php?tcentro=EOI&centro=B01")));
	}

	public void MostraXarxes(View view) {

		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=12297");

		startActivity(i);
	}

	public void MostraServeis(View view) {
		Intent i = new Intent(this, WebViewDialogActivity.class);
		i.putExtra("URL", "http://www.school-portal.example/app_school/infocaps_android.php?id=11892");

		startActivity(i);
	}

	public void MostraTwitter(View view) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/ExampleSchool")));
	}

	public void MostraFacebook(View view) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExampleSchool/")));
	}

	public void MostraAlexia(View view) {
		// Unlike the WebViewDialogActivity handlers, this page opens in an external app.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school-portal.example/app_school/alexia.php")));
	}


	
	
	/**
	 * Returns true when the package manager finds the package; NameNotFoundException is the only
	 * signal used for false.
	 */
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Requires a second back press within 3 seconds to leave
	@Override
	public void onBackPressed() {
	    // A second press while the flag is still set closes the menu.
	    if (exit) {
	        finish();
	    } else {
	        Toast.makeText(this, R.string.exit,
	                Toast.LENGTH_SHORT).show();
	        exit = true;
	        // The Handler is tied to the main thread's looper, so the reset runs on the same
	        // thread that reads exit, after 3000 ms.
	        new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	                exit = false;
	            }
	        }, 3 * 1000);

	    }

	}

}
