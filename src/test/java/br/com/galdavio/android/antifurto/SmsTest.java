package br.com.galdavio.android.antifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import br.com.galdavio.android.antifurto.service.SmsService;
import br.com.galdavio.android.antifurto.util.Sms;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** An SMS-DELIVER PDU in GSM 7-bit, as the radio hands it to the system. */
	static byte[] pdu(String remetente, String texto) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(remetente.length());
		pdu.write(0x81);
		for (int i = 0; i < remetente.length(); i += 2) {
			int alto = i + 1 < remetente.length() ? remetente.charAt(i + 1) - '0' : 0xF;
			pdu.write((alto << 4) | (remetente.charAt(i) - '0'));
		}
		pdu.write(0x00); // PID
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(texto.length());
		int bits = 0, acumulado = 0;
		for (char c : texto.toCharArray()) {
			acumulado |= (c & 0x7F) << bits;
			bits += 7;
			for (; bits >= 8; bits -= 8, acumulado >>= 8) {
				pdu.write(acumulado & 0xFF);
			}
		}
		if (bits > 0) {
			pdu.write(acumulado & 0xFF);
		}
		return pdu.toByteArray();
	}

	/** Delivers the SMS as the system does and runs the service it starts, if any. */
	private TextMultipartParams receber(String remetente, String texto) {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { pdu(remetente, texto) });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		Intent servico = shadowOf(app).getNextStartedService();
		if (servico != null) {
			assertEquals(SmsService.class.getName(), servico.getComponent().getClassName());
			Robolectric.buildService(SmsService.class, servico).create().startCommand(0, 1);
		}
		return AcessoActivityTest.ultimoSms();
	}

	private static String junto(TextMultipartParams sms) {
		return String.join("", sms.getParts());
	}

	@Test
	public void smsDeConfiguracaoRespondeComPalavrasESenhas() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("senha_acesso", "s3gredo").putString("palavraChave_Alarme", "sirene")
				.putString("contatar_telefoneRetornoOpcional", "5551999").commit();
		TextMultipartParams enviado = receber("5551234", " config ");
		assertEquals("5551999", enviado.getDestinationAddress());
		String texto = junto(enviado);
		assertEquals(true, texto.contains("Alarme=sirene"));
		assertEquals(true, texto.contains("Acessar=s3gredo"));
	}

	@Test
	public void semTelefoneExtraRespondeSoAoRemetente() {
		assertEquals("5551234", receber("5551234", "CONFIG").getDestinationAddress());
	}

	@Test
	public void responderAoRemetenteDesligadoRespondeSoAoTelefoneExtra() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("contatar_telefoneRetornoEnviou", false).commit();
		assertNull(receber("5551234", "CONFIG"));
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("contatar_telefoneRetornoOpcional", "5559876").commit();
		assertEquals("5559876", receber("5551234", "CONFIG").getDestinationAddress());
	}

	@Test
	public void palavraDeConfiguracaoTrocadaEOutrosTextosNaoRespondem() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("palavraChave_Configura", "ajustes").commit();
		assertNull(receber("5551234", "CONFIG"));
		assertEquals("5551234", receber("5551234", "Ajustes").getDestinationAddress());
	}

	@Test
	public void servicoSemTelefoneExtraOuSemExtrasNaoQuebra() {
		Robolectric.buildService(SmsService.class, new Intent(app, SmsService.class)
				.putExtra("CELULAR_ENVIOU", "5551234")).create().startCommand(0, 1);
		assertEquals("5551234", AcessoActivityTest.ultimoSms().getDestinationAddress());
		Robolectric.buildService(SmsService.class, new Intent(app, SmsService.class)).create().startCommand(0, 1);
	}

	@Test
	public void envioQueFalhaDevolveFalse() {
		assertFalse(new Sms().enviarSms(app, "", "texto"));
	}
}
