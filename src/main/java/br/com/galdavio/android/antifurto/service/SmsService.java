/*
 * Builds one line of text from the configured keywords and passwords and sends it by SMS to up to
 * two numbers taken from the start intent's extras. Each value is read from the default shared
 * preferences and falls back to a string resource when the key is unset. All the work happens
 * inside onStartCommand, and the service stops itself when it finishes, so each start is a
 * separate one-shot send.
 */
package br.com.galdavio.android.antifurto.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.util.Sms;

/**
 * Service que envia o SMS de configurações
 *
 */
public class SmsService extends Service {

	private static final String CATEGORIA = "ANTIFURTO";
	/**
	 * These three fields are only overwritten when the intent carries extras, so a start without
	 * extras reuses the numbers and request kept from an earlier start of the same instance.
	 */
	private String nroCelularEnviouSMS;
	private String nroCelularOpcional;
	private String solicitacao;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			nroCelularOpcional = extras.getString("CELULAR_OPCIONAL");
			nroCelularEnviouSMS = extras.getString("CELULAR_ENVIOU");
			solicitacao = extras.getString("SOLICITACAO");
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Monta o texto com as palavras-chave e senhas configuradas
		String msg = "";
		msg += (getResources().getString(R.string.palavra_chave)) + ":";
		msg += " ";
		msg += (getResources().getString(R.string.localizar)) + "=";
		// When the key was never saved, the same resource word appears on both sides of the pair,
		// e.g. "X=X" for the locate keyword.
		msg += prefs.getString("palavraChave_Localizar", getResources().getString(R.string.localizar));
		msg += "; ";		
		msg += (getResources().getString(R.string.mostrar)) + "=";		
		msg += prefs.getString("palavraChave_Mostrar", getResources().getString(R.string.mostrar));
		msg += "; ";		
		msg += (getResources().getString(R.string.alarme)) + "=";
		msg += prefs.getString("palavraChave_Alarme", getResources().getString(R.string.alarme));
		msg += "; ";		
		msg += " ";
		msg += (getResources().getString(R.string.senhas)) + ":";
		msg += " ";
		msg += (getResources().getString(R.string.desativar_alarme)) + "=";
		// This default comes from the desativar resource, while the label uses desativar_alarme;
		// the access password below falls back to an empty string.
		msg += prefs.getString("senha_DesativarAlarme", getResources().getString(R.string.desativar));
		msg += " ";
		msg += (getResources().getString(R.string.acessar)) + "=";
		msg += prefs.getString("senha_acesso", "");
		Sms sms = new Sms();
		// A null or empty number is skipped; if both numbers are equal, the same message is sent
		// twice.
		if (nroCelularEnviouSMS != null && !nroCelularEnviouSMS.equalsIgnoreCase("")) {
			sms.enviarSms(this, nroCelularEnviouSMS, msg);
		}
		if (nroCelularOpcional != null && !nroCelularOpcional.equalsIgnoreCase("")) {
			sms.enviarSms(this, nroCelularOpcional, msg);
		}
		this.stopSelf();
		// START_NOT_STICKY tells the system not to recreate the service after a kill unless new
		// start intents are pending.
		return Service.START_NOT_STICKY;
	}
}
