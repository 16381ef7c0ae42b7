/*
 * Shows a three-item menu for the alarm-off password, the access password and the alarm message.
 * Each is edited in a small dialog and stored as a string in the default SharedPreferences under
 * senha_DesativarAlarme, senha_acesso and mensagem_alarme. onCreate runs init for the header, back
 * button, list and ad banner, then carrega, which fills the list and needs the listView that init
 * found. onItemClick routes a row's position to its dialog; each dialog prefills the stored value
 * and on Confirm saves the raw text when it isn't blank. No value is compared with any other.
 */
package br.com.galdavio.android.antifurto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SenhaActivity extends Activity 
													implements OnItemClickListener,
													OnClickListener
{
	/**
	 * Assigned midway through init and released in onDestroy.
	 */
	private AdView adView;
	
	//Tela
	private ListView listView;
	/**
	 * Rows in display order; onItemClick depends on this order.
	 */
	private List<MenuVo> menus;
	private MenuListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_menu);
		
		// init first, because carrega sets the adapter on the listView that init looks up.
		init();
		carrega();
	}
	
	@Override
	protected void onDestroy() 
	{
		// adView may still be null if init did not reach the banner creation.
		if(adView != null )
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	private void init()
	{
		//Topo
		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.senhas));

		//Botao Voltar
		ImageButton btnVoltar = (ImageButton)findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout)findViewById( R.id.Lista_menu_linearLayout );
		// Drops the layout's second child (index 1); the banner is appended after the remaining
		// children.
		layout.removeViewAt(1);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		//Ajusta o tamanho de acordo com a resolucao
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Height keeps a 300 by 50 ratio to the screen width: a width of 720 gives escala 2.4 and
		// height 120 pixels.
		double escala = width / 300.0 ;
		int height = (int)(50.0 * escala);
		adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,height));
		//Adiciona a pagina
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}
	
	private void carrega()
	{
		menus = new ArrayList<MenuVo>();
		
		//Desativar alarme
		MenuVo menuAlarme = new MenuVo();
		// Codes 1 to 3 are stored on the items, but selection goes by list position.
		menuAlarme.setCodigo(1);
		menuAlarme.setNome(getResources().getString(R.string.desativar_alarme));
		menuAlarme.setDescricao(getResources().getString(R.string.alarme_senha_descricao));
		menuAlarme.setIcone(R.drawable.ic_lock_silent_mode_off);
		menus.add(menuAlarme);

		//Senha acesso
		MenuVo menuAcesso = new MenuVo();
		menuAcesso.setCodigo(2);
		menuAcesso.setNome(getResources().getString(R.string.acesso));
		menuAcesso.setDescricao(getResources().getString(R.string.senha_para_acessar));
		menuAcesso.setIcone(R.drawable.ic_menu_account_list);
		menus.add(menuAcesso);

		//Frase alarme
		MenuVo menuFraseAlarme = new MenuVo();
		menuFraseAlarme.setCodigo(3);
		menuFraseAlarme.setNome(getResources().getString(R.string.mensagem_alarme));
		menuFraseAlarme.setDescricao(getResources().getString(R.string.descricao_mensagem_alarme));
		menuFraseAlarme.setIcone(R.drawable.ic_menu_sort_alphabetically);
		menus.add(menuFraseAlarme);
		
		adapter = new MenuListAdapter(this,menus);
		
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the back button is registered with this listener.
		if(v.getId() == R.id.Lista_BtnVoltar)
		{
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// Positions 0 to 2 match the order carrega adds the alarm-off, access and message rows;
		// any other position does nothing.
		if(position == 0)
		{
			dialogDesativarAlarme();
		}
		else if(position == 1)
		{
			dialogSenhaAcesso();
		}
		else if(position == 2)
		{
			dialogMensagemAlarme();
		}
	}

	//Dialog desativar alarme
	private void dialogDesativarAlarme()
	{
		// Edits senha_DesativarAlarme, prefilled with the stored value or the desativar string
		// when none is saved.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(getResources().getString(R.string.senha_desativar_alarme));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String senha = prefs.getString("senha_DesativarAlarme",getResources().getString(R.string.desativar));
		edtPalavra.setText(senha);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Empty or whitespace-only text keeps the dialog open with the informe_senha
				// toast; otherwise the text is saved untrimmed with a synchronous commit, and the
				// dialog closes.
				if(!edtPalavra.getText().toString().trim().equals("")) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					//Salva
					prefs.edit().putString("senha_DesativarAlarme", edtPalavra.getText().toString()).commit();
					dialog.dismiss();
				}
				else
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_senha), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		// Not shown for an activity that is finishing, since the dialog would have no window to
		// attach to.
		if(!isFinishing())
		{
			dialog.show();
		}
		
		edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}

	//Dialog Senha Acesso
	private void dialogSenhaAcesso()
	{
		// Same flow as dialogDesativarAlarme, but for senha_acesso; its fallback is also the
		// desativar string, so with nothing saved both passwords prefill the same text.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(getResources().getString(R.string.senha_acesso));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String senha = prefs.getString("senha_acesso",getResources().getString(R.string.desativar));
		edtPalavra.setText(senha);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Blank input keeps the dialog open with the informe_senha toast.
				if(!edtPalavra.getText().toString().trim().equals("")) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					//Salva
					prefs.edit().putString("senha_acesso", edtPalavra.getText().toString()).commit();
					dialog.dismiss();
				}
				else
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_senha), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		// Not shown for an activity that is finishing.
		if(!isFinishing())
		{
			dialog.show();
		}
		
		edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}
	
	//Dialog Mensagem Alarme
	private void dialogMensagemAlarme()
	{
		// Edits mensagem_alarme, prefilled with the stored value or the favor_devolver string.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(getResources().getString(R.string.mensagem));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String mensagem = prefs.getString("mensagem_alarme",getResources().getString(R.string.favor_devolver));
		edtPalavra.setText(mensagem);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Blank text leaves the dialog open with no toast, because this listener has no
				// else branch; any other text is saved untrimmed.
				if(!edtPalavra.getText().toString().trim().equals("")) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					//Salva
					prefs.edit().putString("mensagem_alarme", edtPalavra.getText().toString()).commit();
					dialog.dismiss();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		if(!isFinishing())
		{
			dialog.show();
		}
		
		// Focus goes to the edit field after the dialog is shown.
		edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}

}
