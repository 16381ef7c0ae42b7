/*
 * Robolectric tests of the e-mail paths against local servers: a GreenMail SMTP server on a free
 * port, and the test's SOAP server, which is given that SMTP port. System properties point
 * GMailSender and UsuarioService at them. The tests then check the settings e-mail,
 * EnviarEmailTask and the forgotten-password flow through the messages GreenMail receives, the
 * request count on the SOAP server and the toasts shown.
 */
package br.com.galdavio.android.antifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.galdavio.android.antifurto.thread.EnviarEmailTask;
import servidor.UsuarioServiceServidor;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GreenMail smtp;
	private UsuarioServiceServidor servico;

	/** A phone with no signal: every SMS fails. */
	@Implements(SmsManager.class)
	public static class SmsManagerSemSinal {
		@Implementation
		protected void sendMultipartTextMessage(String destino, String central, ArrayList<String> partes,
				ArrayList<PendingIntent> enviados, ArrayList<PendingIntent> entregues) {
			// Sms.enviarSms catches this and returns false, and the test that uses this shadow
			// expects the password to go by e-mail instead.
			throw new IllegalStateException("sem sinal");
		}
	}

	@Before
	public void iniciarServidores() throws Exception {
		int porta;
		// Binding port 0 picks a free port, and the socket is closed before GreenMail binds that
		// same port.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(porta, "127.0.0.1", "smtp"));
		smtp.start();
		servico = new UsuarioServiceServidor(0, "127.0.0.1", porta);
		// These are set before any sender or client is built, because both read them in their
		// constructors. SSL is off because GreenMail is set up for plain SMTP.
		System.setProperty("antifurto.smtp.host", "127.0.0.1");
		System.setProperty("antifurto.smtp.port", String.valueOf(porta));
		System.setProperty("antifurto.smtp.ssl", "false");
		System.setProperty("antifurto.webservice.url", servico.getUrl());
	}

	@After
	public void pararServidores() {
		// Stopping both servers frees their ports for the next test.
		servico.parar();
		smtp.stop();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	private static void esperar(Callable<Boolean> condicao) throws Exception {
		// Up to 200 rounds of 50 ms, about 10 s. Idling the main looper each round delivers toasts
		// and handler messages posted from worker threads.
		for (int i = 0; i < 200 && !condicao.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicao.call());
	}

	private MimeMessage unicoEmail() {
		// Waits up to 10 s for one message, then requires exactly one, so a second delivery also
		// fails the test.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		assertEquals(1, smtp.getReceivedMessages().length);
		return smtp.getReceivedMessages()[0];
	}

	@Test
	public void voltarDaConfiguracaoEnviaPalavrasESenhasPeloProximoRemetente() throws Exception {
		smtp.setUser("sender2@mail.example", "outra-senha"); // the first sender is refused
		smtp.setUser("sender3@mail.example", "<SMTP_PASSWORD_3>");
		// The device account supplies the recipient the settings e-mail is expected to reach.
		shadowOf(AccountManager.get(app)).addAccount(new Account("dono@mail.example", "com.google"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("senha_acesso", "s3gredo")
				.putString("palavraChave_Localizar", "onde").commit();
		AntiFurtoActivity principal = InicioTest.iniciar();
		// Discards the access-screen request made on creation, so the next request read is the
		// settings screen.
		shadowOf(principal).getNextStartedActivityForResult();
		shadowOf(principal).clickMenuItem(R.id.principal_configuracao);
		Intent configuracao = shadowOf(principal).getNextStartedActivityForResult().intent;
		// A canceled result still triggers the e-mail, since AntiFurtoActivity sends on any return
		// from settings.
		shadowOf(principal).receiveResult(configuracao, android.app.Activity.RESULT_CANCELED, null);

		MimeMessage email = unicoEmail();
		assertEquals("dono@mail.example", email.getAllRecipients()[0].toString());
		String texto = ((String) email.getContent());
		assertTrue(texto, texto.contains("Localizar=onde"));
		assertTrue(texto, texto.contains("Acessar=s3gredo"));
		String enviado = principal.getString(R.string.configuracao_para_email);
		// The toast comes from the activity's handler after the send finishes on another thread,
		// so the test has to wait for it.
		esperar(() -> enviado.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emailPeloServicoWebChegaAoDestinatario() throws Exception {
		// One request on the SOAP server and one delivered message show the task's path worked on
		// the first try.
		new EnviarEmailTask(app, "dono@mail.example", false).execute("dono@mail.example", "as senhas", "1");
		MimeMessage email = unicoEmail();
		assertEquals("dono@mail.example", email.getAllRecipients()[0].toString());
		assertEquals("as senhas", ((String) email.getContent()).trim());
		assertEquals(1, servico.getPedidos());
	}

	@Test
	public void respostaSemSucessoTentaDeNovoUmaVezEAvisaOErro() throws Exception {
		// An address without @ is expected to fail at the service. The test requires two requests,
		// an error toast carrying the service's text, and no mail in GreenMail.
		new EnviarEmailTask(app, "sem-arroba", false).execute("sem-arroba", "as senhas", "1");
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERRO ao enviar email:ERRO"));
		assertEquals(2, servico.getPedidos());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void servicoForaDoArDevolveOErro() throws Exception {
		// With the service stopped the connection is refused, and UsuarioService returns the
		// exception text, which names ConnectException.
		servico.parar();
		new EnviarEmailTask(app, "dono@mail.example", false).execute("dono@mail.example", "as senhas", "1");
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
	}

	@Test
	@Config(shadows = SmsManagerSemSinal.class)
	public void esqueciSenhaSemSinalEnviaPorEmail() throws Exception {
		// The shadow makes the SMS to this number fail, so the password has to go by e-mail.
		esqueciSenhaEnviaPorEmail("5551999");
	}

	@Test
	public void esqueciSenhaSemTelefoneExtraEnviaPorEmail() throws Exception {
		esqueciSenhaEnviaPorEmail("");
		// An empty extra number means no SMS is attempted at all.
		assertNull(AcessoActivityTest.ultimoSms());
	}

	private void esqueciSenhaEnviaPorEmail(String telefoneExtra) throws Exception {
		// email_retorno gives the address the password is mailed to.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("senha_acesso", "s3gredo")
				.putString("contatar_telefoneRetornoOpcional", telefoneExtra)
				.putString("email_retorno", "dono@mail.example").commit();
		AcessoActivity acesso = Robolectric.buildActivity(AcessoActivity.class).setup().get();
		acesso.findViewById(R.id.Acesso_txtEsqueciSenha).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click before the mail and the follow-up dialog are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(((String) unicoEmail().getContent()).contains("Acessar=s3gredo"));
		AlertDialog informacao = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(acesso.getString(R.string.informacao_envio_senha), shadowOf(informacao).getMessage());
	}
}
