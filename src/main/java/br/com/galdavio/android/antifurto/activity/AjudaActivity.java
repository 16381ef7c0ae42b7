/*
 * Shows the help page in a WebView built in code and set as the whole content. The page's language
 * folder comes from the lingua string resource, so each locale loads its own page.
 */
package br.com.galdavio.android.antifurto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import br.com.galdavio.android.antifurto.R;

/**
 * Pagina de ajuda do site, na lingua do aplicativo.
 */
public class AjudaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("http://www.app.example/ajuda/Android/"
				+ getResources().getString(R.string.lingua) + "/Ajuda.html");
	}
}
