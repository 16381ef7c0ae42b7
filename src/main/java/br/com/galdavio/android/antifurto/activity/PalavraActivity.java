/*
 * Shows a four-item menu whose rows each open a small edit dialog for one keyword, kept in the
 * app's default SharedPreferences under palavraChave_Localizar, palavraChave_Alarme,
 * palavraChave_Mostrar and palavraChave_Configura. onCreate builds the screen through init
 * (header, back button, list, ad banner) and then carrega (list items and adapter); carrega needs
 * the listView that init looks up, so that order matters. A tap on a row is routed by its position
 * to one dialog method. Each dialog prefills the stored value and writes it back only when Confirm
 * passes its checks. The Mostrar word is kept apart from the others: the Localizar, Alarme and
 * Configura dialogs refuse the current Mostrar word, and the Mostrar dialog refuses any of those
 * three.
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

public class PalavraActivity extends Activity
													implements OnItemClickListener,
													OnClickListener
{
	/**
	 * Banner created partway through init and released in onDestroy, so it can still be null if
	 * init never got that far.
	 */
	private AdView adView;
	
	//Tela
	private ListView listView;
	/**
	 * Rows in display order; onItemClick depends on this order, not on each item's codigo.
	 */
	private List<MenuVo> menus;
	private MenuListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_menu);
		
		// init has to run first: carrega sets the adapter on the listView that init finds.
		init();
		carrega();
	}
	
	@Override
	protected void onDestroy() 
	{
		// adView is only assigned midway through init, so it may be null here.
		if(adView != null )
		{
			// Destroyed before super.onDestroy so the banner's resources are released together
			// with the activity.
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	private void init()
	{
		//Topo
		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.palavra_chave));

		//Botao Voltar
		ImageButton btnVoltar = (ImageButton)findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout)findViewById( R.id.Lista_menu_linearLayout );
		// Drops the layout's second child (index 1); the banner added below is appended after the
		// remaining children.
		layout.removeViewAt(1);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		//Ajusta o tamanho de acordo com a resolucao
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner height scales with screen width against a base of 300 wide by 50 high,
		// keeping that ratio: a width of 480 gives escala 1.6 and height 80, while 320 gives
		// 53.33, truncated by the cast to 53 pixels.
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
		
		//Localizar
		MenuVo menuLocalizar = new MenuVo();
		// Codes 1 to 4 are stored on the items, but onItemClick chooses the dialog by list
		// position, not by this code.
		menuLocalizar.setCodigo(1);
		menuLocalizar.setNome(getResources().getString(R.string.localizar));
		menuLocalizar.setDescricao(getResources().getString(R.string.localizar_descricao));
		menuLocalizar.setIcone(R.drawable.ic_menu_mylocation);
		menus.add(menuLocalizar);

		//Alarme
		MenuVo menuAlarme = new MenuVo();
		menuAlarme.setCodigo(2);
		menuAlarme.setNome(getResources().getString(R.string.alarme));
		menuAlarme.setDescricao(getResources().getString(R.string.alarme_descricao));
		menuAlarme.setIcone(R.drawable.ic_lock_silent_mode_off);
		menus.add(menuAlarme);

		//Mostrar
		MenuVo menuMostrar = new MenuVo();
		menuMostrar.setCodigo(3);
		menuMostrar.setNome(getResources().getString(R.string.mostrar));
		menuMostrar.setDescricao(getResources().getString(R.string.mostrar_descricao));
		menuMostrar.setIcone(R.drawable.ic_menu_view);
		menus.add(menuMostrar);

		//Configuracao
		MenuVo menuConfiguracao = new MenuVo();
		menuConfiguracao.setCodigo(4);
		menuConfiguracao.setNome(getResources().getString(R.string.configuracao));
		menuConfiguracao.setDescricao(getResources().getString(R.string.configuracao_descricao));
		menuConfiguracao.setIcone(R.drawable.ic_menu_preferences);
		menus.add(menuConfiguracao);
		
		adapter = new MenuListAdapter(this,menus);
		
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button is registered with this listener, in init, so any other view does
		// nothing.
		if(v.getId() == R.id.Lista_BtnVoltar)
		{
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// Positions 0 to 3 follow the order in which carrega adds Localizar, Alarme, Mostrar and
		// Configuracao; reordering one list without the other opens the wrong dialog. Any other
		// position is ignored.
		if(position == 0)
		{
			dialogLocalizar();
		}
		else if(position == 1)
		{
			dialogAlarme();
		}
		else if(position == 2)
		{
			dialogMostrar();
		}
		else if(position == 3)
		{
			dialogConfiguracao();
		}
	}
	
	//Dialog Palavra Localizar
	private void dialogLocalizar()
	{
		// Opens the editor for the Localizar keyword, prefilled with the stored value or, when
		// nothing is stored, the localizar string resource.
		final Dialog dialog = new Dialog(this);
		// Include custom_dialog.xml file
		dialog.setContentView(R.layout.custom_dialog);
		//Titulo
		dialog.setTitle(getResources().getString(R.string.palavra_localizar));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Snapshot of the Mostrar word taken when the dialog opens, with the mostrar string as
		// fallback; Confirm compares against this copy, so a change saved elsewhere while the
		// dialog is open is not seen.
		final String palavraMostrar = prefs.getString("palavraChave_Mostrar",getResources().getString(R.string.mostrar));
		String palavraLocalizar = prefs.getString("palavraChave_Localizar",getResources().getString(R.string.localizar));
		edtPalavra.setText(palavraLocalizar);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Input is trimmed and compared ignoring case: with a Mostrar word of SHOW, typing
				// " show " is refused with a toast and nothing is saved.
				if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraMostrar)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_mostrar), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Empty or whitespace-only input keeps the dialog open and shows the
					// informe_palavra toast.
					if(!edtPalavra.getText().toString().trim().equals("")) 
					{
						// Same default preferences file that was read when the dialog opened.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						//Salva
						prefs.edit().putString("palavraChave_Localizar", edtPalavra.getText().toString()).commit();

						dialog.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_palavra), Toast.LENGTH_SHORT).show();
					}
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
		
		// Skips showing when the activity is already finishing, since a dialog can't attach to a
		// window that is being torn down.
		if(!isFinishing())
		{
			dialog.show();
		}
		
		// Focus goes to the edit field after the dialog is shown, ready for typing.
		edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}

	//Dialog Palavra Alarme
	private void dialogAlarme()
	{
		// Same flow as dialogLocalizar, but for palavraChave_Alarme with the alarme string as
		// default.
		final Dialog dialog = new Dialog(this);
		// Include custom_dialog.xml file
		dialog.setContentView(R.layout.custom_dialog);
		//Titulo
		dialog.setTitle(getResources().getString(R.string.palavra_alarme));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Only the Mostrar word is read for the clash check; the Localizar and Configura words are
		// not compared in this dialog.
		final String palavraMostrar = prefs.getString("palavraChave_Mostrar",getResources().getString(R.string.mostrar));
		String palavraAlarme = prefs.getString("palavraChave_Alarme",getResources().getString(R.string.alarme));
		edtPalavra.setText(palavraAlarme);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Trimmed, case-insensitive comparison with the Mostrar snapshot, as in
				// dialogLocalizar.
				if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraMostrar)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_mostrar), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Blank input keeps the dialog open with the informe_palavra toast.
					if(!edtPalavra.getText().toString().trim().equals("")) 
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						//Salva
						prefs.edit().putString("palavraChave_Alarme", edtPalavra.getText().toString()).commit();

						dialog.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_palavra), Toast.LENGTH_SHORT).show();
					}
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

	//Dialog Palavra Mostrar
	private void dialogMostrar()
	{
		// Edits the Mostrar word, which must differ from each of the other three keywords.
		final Dialog dialog = new Dialog(this);
		// Include custom_dialog.xml file
		dialog.setContentView(R.layout.custom_dialog);
		//Titulo
		dialog.setTitle(getResources().getString(R.string.palavra_mostrar));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// All three words are captured when the dialog opens, each with its own fallback.
		final String palavraLocalizar = prefs.getString("palavraChave_Localizar",getResources().getString(R.string.localizar));
		final String palavraAlarme = prefs.getString("palavraChave_Alarme",getResources().getString(R.string.alarme));
		// Configura falls back to the literal CONFIG, the same default dialogConfiguracao uses.
		final String palavraConfig = prefs.getString("palavraChave_Configura","CONFIG");

		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Checks run in the order Localizar, Alarme, Configura, each on the trimmed input
				// ignoring case, so a word equal to several of them reports only the first clash.
				if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraLocalizar)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_localizar), Toast.LENGTH_SHORT).show();
				}
				else if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraAlarme)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_alarme), Toast.LENGTH_SHORT).show();
				} 
				else if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraConfig)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_config), Toast.LENGTH_SHORT).show();
				} 
				else
				{
					// Only after all three clash checks pass is blank input rejected with the
					// informe_palavra toast.
					if(!edtPalavra.getText().toString().trim().equals("")) 
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						//Salva
						prefs.edit().putString("palavraChave_Mostrar", edtPalavra.getText().toString()).commit();

						dialog.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_palavra), Toast.LENGTH_SHORT).show();
					}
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
		
		// Here the current value is read and filled in after show, reusing the prefs fetched
		// above, with the mostrar string as default.
		String palavraMostrar = prefs.getString("palavraChave_Mostrar",getResources().getString(R.string.mostrar));
		edtPalavra.setText(palavraMostrar);
		edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}

	//Dialog Palavra Configuracao
	private void dialogConfiguracao()
	{
		// Edits palavraChave_Configura, prefilled with the stored value or CONFIG, and refuses
		// only the current Mostrar word.
		final Dialog dialog = new Dialog(this);
		// Include custom_dialog.xml file
		dialog.setContentView(R.layout.custom_dialog);
		//Titulo
		dialog.setTitle(getResources().getString(R.string.palavra_config));

		Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);

		final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
		edtPalavra.setHint("");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Snapshot of the Mostrar word used by the Confirm check, with the mostrar string as
		// fallback.
		final String palavraMostrar = prefs.getString("palavraChave_Mostrar",getResources().getString(R.string.mostrar));
		String palavraConfig = prefs.getString("palavraChave_Configura","CONFIG");
		edtPalavra.setText(palavraConfig);
		
		btnConfirmar.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same trimmed, case-insensitive check against the Mostrar word as in the
				// Localizar and Alarme dialogs.
				if(edtPalavra.getText().toString().trim().equalsIgnoreCase(palavraMostrar)) 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.palavra_ja_definida_mostrar), Toast.LENGTH_SHORT).show();
				} 
				else
				{
					// Blank input keeps the dialog open with the informe_palavra toast.
					if(!edtPalavra.getText().toString().trim().equals("")) 
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						//Salva
						prefs.edit().putString("palavraChave_Configura", edtPalavra.getText().toString()).commit();

						dialog.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.informe_palavra), Toast.LENGTH_SHORT).show();
					}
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
	
}
