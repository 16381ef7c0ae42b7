package br.com.galdavio.android.antifurto.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurto.receiver.DeviceAdmin;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Settings screen: a fixed five-row menu whose rows open sub-screens, toggle a stored flag, or
 * hide the launcher entry.
 */
public class ConfiguracaoActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private List<MenuVo> menus;
	private ListView listView;
	private MenuListAdapter adapter;
	private AdView adView;
	private int REQUEST_UNINSTALL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_menu);
		init();
		carrega();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Layout child index 1 must be removed before the banner is added, so the banner ends up as
	 * the last child of the layout.
	 */
	private void init() {
		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.configuracao));

		ImageButton btnVoltar = (ImageButton) findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.Lista_menu_linearLayout);
		layout.removeViewAt(1); // Remove a view DUMMY
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner keeps a 300:50 (6:1) shape scaled to screen width; for example, 480 px wide
		// gives a ratio of 1.6 and a height of 80 px. The fraction is truncated.
		double ratio = width / 300.0;
		int height = (int) (50 * ratio);
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height));
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Row order here fixes the positions that onItemClick switches on. Codes 1 to 5 match
	 * positions 0 to 4.
	 */
	private void carrega() {
		menus = new ArrayList<MenuVo>();

		MenuVo menuPalavras = new MenuVo();
		menuPalavras.setCodigo(1);
		menuPalavras.setNome(getResources().getString(R.string.palavra_chave));
		menuPalavras.setDescricao(getResources().getString(
				R.string.palavra_chave_descricao));
		menuPalavras.setIcone(R.drawable.ic_menu_sort_alphabetically);
		menus.add(menuPalavras);

		MenuVo menuSenha = new MenuVo();
		menuSenha.setCodigo(2);
		menuSenha.setNome(getResources().getString(R.string.senhas) + " - "
				+ getResources().getString(R.string.mensagem));
		menuSenha.setDescricao(getResources().getString(R.string.senhas_descricao));
		menuSenha.setIcone(R.drawable.ic_menu_login);
		menus.add(menuSenha);

		MenuVo menuContatos = new MenuVo();
		menuContatos.setCodigo(3);
		menuContatos.setNome(getResources().getString(R.string.contatar));
		menuContatos.setDescricao(getResources().getString(
				R.string.contatar_descricao));
		menuContatos.setIcone(R.drawable.ic_menu_agenda);
		menus.add(menuContatos);


		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		MenuVo menuAlarme = new MenuVo();
		menuAlarme.setCodigo(4);
		menuAlarme.setNome(getResources().getString(R.string.alarme));
		menuAlarme.setDescricao(getResources().getString(
				R.string.continuar_alarme));
		menuAlarme.setSeleciona(true);
		// Reads the same key and default (false) that the alarm row toggle writes.
		menuAlarme.setSelecionado(preferences.getBoolean("alarme_continuo",
				false));
		menuAlarme.setIcone(R.drawable.ic_lock_silent_mode_off);
		menus.add(menuAlarme);

		MenuVo menuOcultar = new MenuVo();
		menuOcultar.setCodigo(5);
		menuOcultar.setNome(getResources().getString(R.string.ocultar_aplicativo));
		menuOcultar.setDescricao(getResources().getString(
				R.string.ocultar_descricao));
		menuOcultar.setIcone(R.drawable.ic_menu_view);
		menus.add(menuOcultar);

		adapter = new MenuListAdapter(this, menus);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Lista_BtnVoltar) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions 0 to 2 open sub-screens. Position 3 flips the alarm checkbox and persists it,
		// and position 4 asks before hiding.
		if (position == 0) {
			Intent intent = new Intent(this, PalavraActivity.class);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(this, SenhaActivity.class);
			startActivity(intent);
		} else if (position == 2) {
			Intent intent = new Intent(this, ContatarActivity.class);
			startActivity(intent);
		} else if (position == 3) {

			LinearLayout linear = (LinearLayout) view;
			// The checkbox is the third child of the row layout. The stored flag is written from
			// its state after the flip, so the screen and the preference stay equal.
			CheckBox selecionado = (CheckBox) linear.getChildAt(2);

			selecionado.setChecked(!selecionado.isChecked());

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			preferences
					.edit()
					.putBoolean("alarme_continuo", selecionado.isChecked())
					.commit();
		} else if (position == 4) {
			ocultarAplicativo();
		}

	}
	
	/**
	 * Disables the launcher activity with DONT_KILL_APP, so the running process and this screen
	 * survive. The notice is shown only after the component is already disabled.
	 */
	private void escondeAplicativo() {
		ComponentName componentToDisable = new ComponentName(
				"br.com.galdavio.android.antifurto",
				"br.com.galdavio.android.antifurto.AntiFurtoActivity");

		getApplicationContext()
				.getPackageManager()
				.setComponentEnabledSetting(componentToDisable,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);

		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.aviso_ocultar));
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// show it
		if (!isFinishing())
			builder.show();		
	}

	
	/**
	 * Hiding happens only through the "yes" button. "No" and the non-cancelable dialog leave the
	 * component untouched.
	 */
	private void ocultarAplicativo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.depois_de_ocultar));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.sim),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						escondeAplicativo();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.nao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// show it
		if (!isFinishing())
			builder.show();
	}


	/**
	 * Starts the system add-account flow for the "com.google" type. The activity is passed so the
	 * framework can show its own screens.
	 */
	public static void addGoogleAccount(Activity activity) {
		AccountManager accountMgr = AccountManager.get(activity);

		accountMgr.addAccount("com.google", "my_auth_token", null, null,
				activity, null, null);

	}

	/**
	 * Returns the first account name that matches the e-mail pattern, or "" when no account
	 * matches.
	 */
	public String getContaDispositivo() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_UNINSTALL) {
		}
	}
	
	
	
	
	/**
	 * The device admin is removed before the uninstall request because Android refuses to
	 * uninstall a package that is still an active device administrator.
	 */
	private void desinstalar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.executar_desinstalacao));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.sim),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
						ComponentName appAdmin = new ComponentName(getApplicationContext(), DeviceAdmin.class);
						
						policyManager.removeActiveAdmin(appAdmin);
						
						Uri packageURI = Uri.parse("package:br.com.galdavio.android.antifurto");
						Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
						startActivityForResult(intent, REQUEST_UNINSTALL);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.nao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// show it
		if (!isFinishing())
			builder.show();
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds one fixed entry before the superclass call, so the saved bundle always holds at
		// least this key.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
