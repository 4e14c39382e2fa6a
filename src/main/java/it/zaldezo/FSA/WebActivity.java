/*
 * Builds a WebView in code, turns on JavaScript and loads the address from the intent once in
 * onCreate. Later lifecycle calls reload nothing.
 */
package it.zaldezo.FSA;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Mostra nella WebView dell'app l'indirizzo ricevuto nell'extra "url".
 */
public class WebActivity extends Activity {
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		// The pages the user follows stay inside the app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);

		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
