package br.com.galdavio.android.antifurto.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * Envio de SMS pelo SmsManager da plataforma.
 */
public class Sms {

	/**
	 * Envia o texto, dividido em partes quando longo; false quando o envio falha.
	 */
	public boolean enviarSms(Context context, String numero, String msg) {
		try {
			SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
			smsManager.sendMultipartTextMessage(numero, null, smsManager.divideMessage(msg), null, null);
			return true;
		} catch (Exception e) {
			Log.e("AntiFurto", "ERRO ao enviar SMS: " + e.getMessage(), e);
			return false;
		}
	}
}
