/*
 * Main screen. On first creation it launches the password screen for a result and closes itself
 * unless that screen returns OK. It then offers settings, about and help through the options menu.
 * Returning from settings starts EnviarConfiguracao with the handler below, whatever the result
 * code, and a message with what 0 shows the confirmation toast. Each creation also stores the
 * installed version in the default preferences and warns once if GPS cannot be toggled.
 */
package br.com.galdavio.android.antifurto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.activity.AjudaActivity;
import br.com.galdavio.android.antifurto.activity.ConfiguracaoActivity;
import br.com.galdavio.android.antifurto.activity.SobreActivity;
import br.com.galdavio.android.antifurto.thread.EnviarConfiguracao;
import br.com.galdavio.android.antifurto.util.Util;

/**
 * Tela de entrada: pede a senha em AcessoActivity e abre Configuracao, Sobre e Ajuda pelo menu.
 */
public class AntiFurtoActivity extends Activity {
	/**
	 * Request codes tell onActivityResult which child screen returned, so they only need to differ
	 * from each other.
	 */
	private static final int REQUEST_ACESSO = 1;
	private static final int REQUEST_CONFIGURACAO = 2;

	/**
	 * The field initializer runs on the UI thread, so this handler runs its messages on the main
	 * looper, where toasts may be shown. It returns true for every message, so codes other than 0
	 * are consumed silently.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(AntiFurtoActivity.this,
						getResources().getString(R.string.configuracao_para_email), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// This is rewritten on every creation, so the stored version follows upgrades. If the
			// lookup fails, the previous values stay.
			prefs.edit().putString("versionName", info.versionName).putInt("versionCode", info.versionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!Util.podeAlternarGPS(this) && !prefs.getBoolean("mostrou_sem_suporte", false)) {
			Toast.makeText(this, getResources().getString(R.string.nao_permite_alternar_gps), Toast.LENGTH_LONG).show();
			// The flag limits this warning to the first launch without the permission.
			prefs.edit().putBoolean("mostrou_sem_suporte", true).commit();
		}
		// A recreated activity has saved state, for example after rotation, so it does not ask for
		// the password again.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, AcessoActivity.class), REQUEST_ACESSO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the access screen matches neither branch and leaves this screen open.
		if (requestCode == REQUEST_ACESSO && resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_CONFIGURACAO) {
			new EnviarConfiguracao(this, this, handler).enviarEmail();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.principal_configuracao) {
			startActivityForResult(new Intent(this, ConfiguracaoActivity.class), REQUEST_CONFIGURACAO);
		} else if (item.getItemId() == R.id.principal_sobre) {
			startActivity(new Intent(this, SobreActivity.class));
		} else if (item.getItemId() == R.id.principal_ajuda) {
			startActivity(new Intent(this, AjudaActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
