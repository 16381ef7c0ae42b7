/*
 * Joins the parts of an incoming SMS in order. When the trimmed text equals the configured
 * keyword, ignoring case, it starts SmsService with the reply numbers and the request text; any
 * other message is ignored.
 */
package br.com.galdavio.android.antifurto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import br.com.galdavio.android.antifurto.service.SmsService;

/**
 * Recebe os SMS: o texto igual a palavra de configuracao inicia o SmsService, que responde com as
 * palavras-chave e senhas.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] partes = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (partes == null || partes.length == 0) {
			return;
		}
		String texto = "";
		for (SmsMessage parte : partes) {
			texto += parte.getMessageBody();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default keyword CONFIG applies when none is saved, so " Config " trims to a match.
		if (texto.trim().equalsIgnoreCase(prefs.getString("palavraChave_Configura", "CONFIG"))) {
			Intent servico = new Intent(context, SmsService.class);
			// The sender's number is passed only when replying to the sender is enabled, which is
			// the default; otherwise the extra is empty.
			servico.putExtra("CELULAR_ENVIOU", prefs.getBoolean("contatar_telefoneRetornoEnviou", true)
					? partes[0].getOriginatingAddress() : "");
			servico.putExtra("CELULAR_OPCIONAL", prefs.getString("contatar_telefoneRetornoOpcional", ""));
			// The joined text is passed untrimmed.
			servico.putExtra("SOLICITACAO", texto);
			context.startService(servico);
		}
	}
}
