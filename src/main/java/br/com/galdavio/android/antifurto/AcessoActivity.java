/*
 * Guards entry to the app behind a stored access password. On the first run the user types a
 * password twice and it is saved under "senha_acesso"; on later runs the typed value is checked
 * against it, and a match finishes the activity with RESULT_OK. mPossuiSenha, set once while
 * loading the views, decides whether the button and the Enter key register or verify. Checking the
 * connection can lead to a dialog that offers Wi-Fi settings. A "forgot" link sends the stored
 * values by SMS or email.
 */
package br.com.galdavio.android.antifurto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.activity.AjudaActivity;
import br.com.galdavio.android.antifurto.activity.AppImcompativeisActivity;
import br.com.galdavio.android.antifurto.thread.EnviarEmailTask;
import br.com.galdavio.android.antifurto.util.Info;
import br.com.galdavio.android.antifurto.util.Sms;
import br.com.galdavio.android.antifurto.util.Util;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AcessoActivity extends Activity implements View.OnClickListener, View.OnKeyListener  {
	private AdView adView;
	private EditText edtSenha;
	private EditText edtConfirmaSenha;
	private Button btnAcessar;
	private ImageButton btnAjuda;
	private TextView txtEsqueceuSenha;
	private TextView txtConfirmaSenha;
	
	/**
	 * Request code that onActivityResult matches to recognise the return from the Wi-Fi settings
	 * screen.
	 */
	private static final int REQUEST_WIFI = 100;
	/**
	 * True when a non-empty value is stored under "senha_acesso"; it is set only in
	 * carregaComponentes and routes onClick and onKey to acessar or registrar.
	 */
	private boolean mPossuiSenha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acesso);
		// Runs after setContentView because findViewById needs the inflated layout; it may also
		// open a dialog straight away.
		carregaComponentes();
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.Acesso_linearLayout);
		// Altura do banner proporcional à largura da tela (base 300x50)
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The float cast avoids integer division: a width of 450 gives a ratio of 1.5 and a height
		// of 75, where integer division would give 1 and 50. A width of 720 gives 2.4 and 120.
		double ratio = (float)width / 300;
		int height = (int)(50 * ratio);
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,height));
			layout.addView(adView);
		adView.loadAd(new AdRequest());			
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose: open Wi-Fi settings, checked again
	 * in onActivityResult, or close this activity.
	 */
	private void dialogSemAcessoInternet(){
		android.app.AlertDialog.Builder builder = 
			new android.app.AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(getResources().getString(R.string.problema_conexao));
			builder.setMessage(getResources().getString(R.string.msg_conectado_internet));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.verificar_wifi),
		           new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI);
		               }
		           });
	        builder.setNegativeButton(getResources().getString(R.string.nao_obrigado)+"\n",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	AcessoActivity.this.finish();
	                    }
	                });		    		
		// Showing a dialog on a window that is already closing fails, so every dialog here is
		// guarded this way.
		if(!isFinishing())
			builder.show();		
		
	}
	/**
	 * Only the Wi-Fi request is handled; if there is still no connection after the return, the
	 * activity finishes without setting RESULT_OK.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(requestCode == REQUEST_WIFI){
			if(!Util.verificaConexao(getApplicationContext()))
				finish();
		}
	}



	@Override
	public void onBackPressed() {
		// Sets an explicit cancel so the caller can tell backing out apart from the RESULT_OK set
		// in acessar.
		setResult(RESULT_CANCELED);
	    super.onBackPressed();
	}
	private void carregaComponentes(){
		edtSenha = (EditText)findViewById(R.id.Acesso_edtSenha);
		edtConfirmaSenha = (EditText)findViewById(R.id.Acesso_edtConfirmaSenha);
		btnAcessar = (Button)findViewById(R.id.Acesso_btnAcessar);
		btnAcessar.setOnClickListener(this);
		
		btnAjuda = (ImageButton)findViewById(R.id.Acesso_BtnAjuda);
		btnAjuda.setOnClickListener(this);
		
		txtConfirmaSenha = (TextView)findViewById(R.id.Acesso_txtConfirmaSenha);
		
		txtEsqueceuSenha = (TextView)findViewById(R.id.Acesso_txtEsqueciSenha);
		
		// Both fields send their keys to onKey, which handles Enter differently for each.
		edtConfirmaSenha.setOnKeyListener(this);
		edtSenha.setOnKeyListener(this);
		edtSenha.requestFocus();
		txtEsqueceuSenha.setOnClickListener(this);

		mPossuiSenha =false;
		
		SharedPreferences prefs = PreferenceManager
	        .getDefaultSharedPreferences(getApplicationContext());
		String senha = prefs.getString("senha_acesso", "");
	
		// An empty default means nothing has been stored, which triggers the first-run path.
		// Otherwise the confirmation field is hidden, the forgot link is shown and the
		// incompatible-apps check runs.
		if(!senha.equalsIgnoreCase("")){
			mPossuiSenha =true;
			edtConfirmaSenha.setVisibility(View.GONE);
			txtConfirmaSenha.setVisibility(View.GONE);
			
			txtEsqueceuSenha.setVisibility(View.VISIBLE);
			
			appIncompativeis();
		}else{
			txtEsqueceuSenha.setVisibility(View.GONE);
			
			// The first run requires a connection; with one, a welcome dialog appears whose OK
			// button only closes it.
			if(!Util.verificaConexao(getApplicationContext())){
				dialogSemAcessoInternet();
			}else{
				AlertDialog alertDialog = new 
				AlertDialog.Builder(this).create();
				
				alertDialog.setTitle(getResources().getString(R.string.bem_vindo));
				String msg = getResources().getString(R.string.mensagem_acesso);
				alertDialog.setMessage(msg);
				alertDialog.setIcon(R.drawable.iconedroidblue2);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {		
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				if(!isFinishing())
					alertDialog.show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The same button verifies or registers, depending on whether a password already exists.
		if(v.getId() == R.id.Acesso_btnAcessar){
			if(mPossuiSenha)
				acessar();
			else
				registrar();
				
		}else if(v.getId() == R.id.Acesso_BtnAjuda){
			Intent intent = new Intent(this, AjudaActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.Acesso_txtEsqueciSenha){
		    // Asks for confirmation first, because enviarSenha may send an SMS or an email.
		    android.app.AlertDialog.Builder builder = 
			new android.app.AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.confirma_envio_senha));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.sim),
		           new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		          				enviarSenha();
		               }
		           });
	        builder.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                         dialog.cancel();
	                    }
	                });		
	        if(!isFinishing())
	        	builder.show();    		
		    		
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Only the key-down of Enter is acted on, so its key-up does not trigger a second time.
		// Returning true consumes it, while other keys return false and still type normally.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)&&
		    (keyCode == KeyEvent.KEYCODE_ENTER)) {
			
				if(v.getId() == R.id.Acesso_edtSenha){
					if(mPossuiSenha ){
						acessar();
					}else{
						// On the first run, Enter in the first field moves focus to the
						// confirmation field instead of submitting.
						edtConfirmaSenha.requestFocus();
					}
					
				}else if(v.getId() == R.id.Acesso_edtConfirmaSenha){
					registrar();
				}
				result = true;
		}
		return result;
	}
	  @Override
	  protected void onDestroy() {
	  	// Null check in case the activity is destroyed before the banner is assigned in onCreate.
	  	if (adView != null) {
	  	   adView.destroy();
	  	}
	    super.onDestroy();
	  }
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks in order: empty password, empty confirmation, then a mismatch ignoring case, so "abc"
	 * and "ABC" pass. Each failure focuses the field, shows a toast and stops.
	 */
	private void registrar() {
		if(edtSenha.getText().toString().equalsIgnoreCase("")){
			edtSenha.requestFocus();
			Toast.makeText(this, 
				getResources().getString(R.string.senha_invalida), Toast.LENGTH_SHORT).show();
			return;
		}
		if(edtConfirmaSenha.getText().toString().equalsIgnoreCase("")){
			edtConfirmaSenha.requestFocus();
			Toast.makeText(this, 
				getResources().getString(R.string.informe_confirmacao_senha), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!edtConfirmaSenha.getText().toString().equalsIgnoreCase(edtSenha.getText().toString())){
			edtConfirmaSenha.requestFocus();
			Toast.makeText(this, 
				getResources().getString(R.string.confirmacao_senha_diferente), Toast.LENGTH_SHORT).show();
			return;
		}
		
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		/* Save the password just entered */
		prefs.edit().putString("senha_acesso", edtSenha.getText().toString()).commit();
		// commit writes synchronously, so acessar reads back the value just stored, matches it and
		// finishes with RESULT_OK.
		acessar();
		
	}
	private void enviarSenha(){
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(this);
		
		// The email address defaults to the device account from Util, but a non-empty
		// "email_retorno" preference replaces it.
		String nroCelularOpcional = prefs.getString("contatar_telefoneRetornoOpcional", "");
		String contaEmail = Util.getContaDispositivo(getApplicationContext());
		
		contaEmail = prefs.getString("email_retorno", contaEmail);

		// Nothing is sent and no dialog appears unless a phone number or an email address is
		// available.
		if(!nroCelularOpcional.equalsIgnoreCase("") || !contaEmail.equalsIgnoreCase("")){
			Sms sms = new Sms();
			
			// Builds a message such as " <senhas>: <desativar_alarme>=<value> <acessar>=<value>".
			// The alarme value falls back to the "desativar" string resource.
			String msg = "";
			msg +=" ";
			msg += getResources().getString(R.string.senhas)+":";
			msg +=" ";
			msg += getResources().getString(R.string.desativar_alarme)+"=";
			msg +=prefs.getString("senha_DesativarAlarme", getResources().getString(R.string.desativar));
			msg +=" ";
			msg += getResources().getString(R.string.acessar)+"=";
			msg +=prefs.getString("senha_acesso", "");
			boolean enviou = false;
			if(!nroCelularOpcional.equalsIgnoreCase("")){
				Toast.makeText(this, 
					getResources().getString(R.string.enviando_sms_senha), Toast.LENGTH_SHORT).show();
				enviou = sms.enviarSms(this, nroCelularOpcional, msg);
			}
			// Email is tried only when no SMS went out, either because no number is set or because
			// enviarSms returned false, and only when a connection exists.
			if(enviou == false){
				if(Util.verificaConexao(getApplicationContext())){
					Toast.makeText(this, 
						getResources().getString(R.string.enviando_email_senha), Toast.LENGTH_SHORT).show();					
					new EnviarEmailTask(getApplicationContext(),contaEmail,true)
						.execute(contaEmail, msg, "1");
				}
			}
		    // The information dialog appears whenever a phone number or email address is
		    // available, even if neither channel actually sent anything.
		    android.app.AlertDialog.Builder builder = 
			new android.app.AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.informacao_envio_senha));
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
		           new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		               }
		           });	   
	        if(!isFinishing())
	        	builder.show();        

		}

		
	}

	private void acessar() {
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		String senha = prefs.getString("senha_acesso", "fulano");
		
		// On a match, ignoring case, the launching intent is returned with RESULT_OK; otherwise
		// the field is focused and an error toast is shown.
		if(edtSenha.getText().toString().equalsIgnoreCase(senha)){
			setResult(RESULT_OK, getIntent());
			finish();
		}
		else{
			edtSenha.requestFocus();
			Toast.makeText(this, 
				getResources().getString(R.string.senha_invalida), Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Uses the same offline dialog as the first run. When online, it starts
	 * AppImcompativeisActivity if Info reports incompatible apps and the preference flag is still
	 * true. It then clears the flag, so this code does not show that screen again.
	 */
	private void appIncompativeis() {
		
		
		if(!Util.verificaConexao(getApplicationContext())){
			dialogSemAcessoInternet();
		}else{
			SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			boolean isMostrarNovamente = prefs.getBoolean("mostrar_novamente_incompativeis", true);
			
			if ((isMostrarNovamente)&&(Info.isAppIncompativeis(this))) {
					
					Intent intent = new Intent(this, AppImcompativeisActivity.class);
					startActivity(intent);
					prefs.edit().putBoolean("mostrar_novamente_incompativeis", false).commit();
						
			}
			
		}
	}


}
