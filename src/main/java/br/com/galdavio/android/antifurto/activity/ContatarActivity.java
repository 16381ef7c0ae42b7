package br.com.galdavio.android.antifurto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurto.util.Util;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for contacting the owner: an extra phone number, a return e-mail, and two stored on/off
 * flags.
 */
public class ContatarActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private List<MenuVo> menus;
	private ListView listView;
	private MenuListAdapter adapter;
	/**
	 * Shared by both dialogs, so it always points at the field of the dialog opened last. The
	 * contact picker writes into it.
	 */
	private EditText edtPalavra;
	/**
	 * Request code for the contact picker. onActivityResult matches only this value.
	 */
	private int PICK_CONTACT_REQUEST = 8;
	private AdView adView;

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

	private void init() {
		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.contatar));

		ImageButton btnVoltar = (ImageButton) findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.Lista_menu_linearLayout);
		layout.removeViewAt(1); // Remove a view DUMMY

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner keeps a 6:1 shape scaled to width; for example, 720 px wide gives a height of
		// 120 px.
		double ratio = width / 300.0;
		int height = (int) (50 * ratio);
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height));
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Row order fixes the positions in onItemClick: 0 is the phone dialog, 1 is the e-mail dialog,
	 * and 2 and 3 are checkbox toggles.
	 */
	private void carrega() {
		menus = new ArrayList<MenuVo>();

		MenuVo menuTelefone = new MenuVo();
		menuTelefone.setCodigo(1);
		menuTelefone.setNome(getResources().getString(R.string.telefone_extra));
		menuTelefone.setDescricao(getResources().getString(
				R.string.telefone_extra_descricao));
		menuTelefone.setIcone(R.drawable.ic_menu_call);
		menus.add(menuTelefone);

		MenuVo menuEmail = new MenuVo();
		menuEmail.setCodigo(2);
		menuEmail.setNome(getResources().getString(R.string.email_extra));
		menuEmail.setDescricao(getResources().getString(
				R.string.email_extra_descricao));
		menuEmail.setIcone(R.drawable.ic_menu_send);
		menus.add(menuEmail);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		MenuVo menuContatar = new MenuVo();
		menuContatar.setCodigo(3);
		menuContatar.setNome(getResources().getString(R.string.numero_pedido));
		menuContatar.setDescricao(getResources().getString(
				R.string.numero_pedido_descricao));
		menuContatar.setIcone(R.drawable.ic_menu_forward);
		menuContatar.setSeleciona(true);
		// Both flags default to true when never stored, and the toggles below write the same keys.
		menuContatar.setSelecionado(preferences.getBoolean(
				"contatar_telefoneRetornoEnviou", true));
		menus.add(menuContatar);

		MenuVo menuTroca = new MenuVo();
		menuTroca.setCodigo(4);
		menuTroca
				.setNome(getResources().getString(R.string.contatar_troca_chip));
		menuTroca.setDescricao(getResources().getString(
				R.string.contatar_troca_chip_descricao));
		menuTroca.setIcone(R.drawable.ic_menu_refresh);
		menuTroca.setSeleciona(true);
		menuTroca.setSelecionado(preferences.getBoolean(
				"contatar_contatarTrocaChip", true));
		menus.add(menuTroca);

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

		if (position == 0) {
			telefoneExtra();
		} else if (position == 1) {
			emailExtra();
		} else if (position == 2) {

			// The checkbox is the third child of the row layout. The preference is written from
			// its state after the flip.
			LinearLayout linear = (LinearLayout) view;
			CheckBox selecionado = (CheckBox) linear.getChildAt(2);

			selecionado.setChecked(!selecionado.isChecked());

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			preferences
					.edit()
					.putBoolean("contatar_telefoneRetornoEnviou",
							selecionado.isChecked()).commit();
		} else if (position == 3) {
			LinearLayout linear = (LinearLayout) view;
			CheckBox selecionado = (CheckBox) linear.getChildAt(2);

			selecionado.setChecked(!selecionado.isChecked());

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			preferences.edit()
					.putBoolean("contatar_contatarTrocaChip", selecionado.isChecked())
					.commit();
		}
	}

	/**
	 * The stored number is loaded after the dialog is shown, and an empty store leaves the field
	 * blank. Confirm saves the trimmed text, and an empty value is accepted.
	 */
	private void telefoneExtra() {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.custom_dialog_telefone);
		dialog.setTitle(getResources().getString(R.string.numero_telefone_extra)+" ");

		Button btnConfirmar = (Button) dialog
				.findViewById(R.id.custom_dialog_telefone_btnConfirmar);
		Button btnCancelar = (Button) dialog
				.findViewById(R.id.custom_dialog_telefone_btnCancelar);
		edtPalavra = (EditText) dialog
				.findViewById(R.id.custom_dialog_telefone_edtTexto);
		
		ImageButton btnBuscar = (ImageButton) dialog
				.findViewById(R.id.custom_dialog_telefone_btnBuscar);
		
		edtPalavra.setHint("");

		btnBuscar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked contact comes back through onActivityResult and fills edtPalavra,
				// which at that point is this dialog's field.
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT_REQUEST);
			}
		});
		
		
		btnConfirmar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				preferences.edit()
						.putString("contatar_telefoneRetornoOpcional", edtPalavra.getText().toString().trim())
						.commit();
				dialog.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!isFinishing()) {
			dialog.show();
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		edtPalavra.setText(preferences.getString("contatar_telefoneRetornoOpcional", ""));

		edtPalavra.requestFocus(KeyEvent.KEYCODE_ENTER);
	}

	private void emailExtra() {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(" ...... EMAIL ...... ");

		Button btnConfirmar = (Button) dialog
				.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog
				.findViewById(R.id.custom_dialog_btnCancelar);
		edtPalavra = (EditText) dialog
				.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		// The device's e-mail account is used only as the default when "email_retorno" was never
		// saved.
		String contaEmailDispositivo = Util
				.getContaDispositivo(getApplicationContext());

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		edtPalavra.setText(preferences.getString("email_retorno",
				contaEmailDispositivo));

		edtPalavra.requestFocus(KeyEvent.KEYCODE_ENTER);

		btnConfirmar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text or text without "@" keeps the dialog open with a toast. A spaces-only
				// value has no "@", so it is rejected too. Only accepted input is stored, trimmed.
				if (edtPalavra.getText().toString().equalsIgnoreCase("")) {
					edtPalavra.requestFocus();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.email_invalido),
							Toast.LENGTH_SHORT).show();
				} else if (!(edtPalavra.getText().toString().contains("@"))) {
					edtPalavra.requestFocus();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.email_invalido),
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					preferences.edit()
							.putString("email_retorno", edtPalavra.getText().toString().trim())
							.commit();
					dialog.dismiss();
				}
			}
		});

		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!isFinishing()) {
			dialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick updates the field. A cancel leaves the typed text as it was.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {

				try {
					String numero = retornarNroContato(data);
					edtPalavra.setText(numero);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Returns "" when the result has no URI, the contact row is missing, or the contact has no
	 * phone. Otherwise it returns the number from the first phone row of that contact ID.
	 */
	private String retornarNroContato(Intent data) {
		String retorno = "";
		Cursor cur = null;
		Uri contactData = data.getData();

		if (contactData != null) {
			// managedQuery ties this cursor to the activity lifecycle.
			cur = managedQuery(contactData, null, null, null, null);
		}
		ContentResolver contentResolver = getContentResolver();

		if (cur != null && contentResolver != null) {
			if (cur.moveToFirst()) {
				String id = cur.getString(cur
						.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

				String name = "";
				// Phone numbers live in the data table, so a second query keyed by CONTACT_ID is
				// needed.
				Cursor phoneCur = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);

				if (phoneCur.moveToFirst()) {
					name = phoneCur
							.getString(phoneCur
									.getColumnIndex
									(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					retorno = phoneCur
							.getString(phoneCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phoneCur.close();
				Log.e("Phone no & name :***: ", name + " : " + retorno);
			}

		}
		return retorno;
	}
}
