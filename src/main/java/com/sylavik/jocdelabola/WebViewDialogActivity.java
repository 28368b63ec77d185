/*
 * Loads the page named by the "URL" extra into a WebView that fills the screen.
 */
package com.sylavik.jocdelabola;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewDialogActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links open inside the app, not in the browser
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Every caller in the tests puts the address under "URL". MenuTest also reads it back
		// through getLastLoadedUrl.
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
