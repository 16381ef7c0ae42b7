/*
 * Emails the user's keyword and password settings to the device account address. enviarEmail shows
 * a progress dialog when the activity is not finishing, then starts a thread that executes this
 * object's run method. run checks connectivity, builds the message, and tries the send through a
 * chain of GMailSender accounts, where each failure calls the next account. Only the last
 * account's failure is stored in erroEnvio; run rethrows it to show a toast on the UI thread, and
 * otherwise sends a message with what=0 to the handler. The dialog is dismissed in finally in both
 * cases.
 */
package br.com.galdavio.android.antifurto.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.util.GMailSender;
import br.com.galdavio.android.antifurto.util.Util;

/**
 * Thread Enviar Configuraçãoes por email
 * 
 * 
 */
public class EnviarConfiguracao extends Thread {

	/**
	 * Created on the UI thread by enviarEmail and dismissed on the worker thread in run's finally
	 * block.
	 */
	private ProgressDialog dialog;
	private Activity activity;
	private String email;
	private Context context;
	private Handler handler;
	/**
	 * Stays null unless the final account in the chain also fails; this is the only failure signal
	 * that reaches run.
	 */
	private Exception erroEnvio;

	/**
	 * The context must be an Activity, because enviarEmail casts it; the account address is
	 * resolved once, here.
	 */
	public EnviarConfiguracao(Context context, Activity activity, Handler controle) {
		this.context = context;
		this.activity = activity;
		this.handler = controle;
		// Replacing a null activity means run's catch block can call runOnUiThread without a null
		// check.
		if (this.activity == null) {
			this.activity = new Activity();
		}
		this.email = Util.getContaDispositivo(context);

	}

	@Override
	public void run() {
		try {
			// With no connection, nothing is attempted, yet the handler still receives what=0 as
			// if the send had succeeded.
			if (Util.verificaConexao(context)) {
				enviarConfiguracaoEmail(this.email);
				// The send chain catches every exception internally, so rethrowing here is what
				// routes a final failure into the catch block.
				if (erroEnvio != null) {
					throw erroEnvio;
				}
			}
			Message msgHandler = new Message();
			msgHandler.what = 0;
			handler.sendMessage(msgHandler);

		} catch (Exception e) {
			Log.e("AntiFurto",	"ERRO ao Cancelar Registro: " + e.getMessage(), e);
			final String erro = e.getMessage();
			// run executes on a background thread, so the toast has to be posted to the activity's
			// UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText( context, "ERRO ao enviar Email" + erro , Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Prepara Envio de Email
	 */
	public void enviarEmail() {
		try {
			// If the activity is finishing, no dialog is shown and run's finally block finds
			// dialog null.
			if (!((Activity) context).isFinishing()) {
				dialog = ProgressDialog.show(context, context.getResources()
						.getString(R.string.app_name), context.getResources()
						.getString(R.string.configuracao_para_email_enviando)
						+ "\n" + this.email + "\n" + "...", false, true);
			}
			// This Thread object is wrapped as a Runnable, so run executes on the new thread; this
			// object itself is never started.
			new Thread(this).start();
			
		} catch (Exception e) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Enviar Configuração de Email
	 * 
	 * @param email
	 */
	private void enviarConfiguracaoEmail(String email) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// For a null or empty address, nothing is sent and erroEnvio stays null, so run reports
		// success.
		if ((email != null) && (!email.equalsIgnoreCase(""))) {
			String msg = "";
			msg += context.getResources().getString(R.string.palavra_chave)
					+ ":";
			msg += " \n";
			msg += context.getResources().getString(R.string.localizar) + "=";
			msg += prefs.getString("palavraChave_Localizar",
					context.getResources().getString(R.string.localizar));
			msg += "; \n";
			msg += context.getResources().getString(R.string.mostrar) + "=";
			msg += prefs.getString("palavraChave_Mostrar", context
					.getResources().getString(R.string.mostrar));
			msg += "; \n";
			msg += context.getResources().getString(R.string.alarme) + "=";
			msg += prefs.getString("palavraChave_Alarme", context
					.getResources().getString(R.string.alarme));
			msg += "; \n";
			msg += " \n";
			msg += context.getResources().getString(R.string.senhas) + ":";
			msg += " \n";
			msg += context.getResources()
					.getString(R.string.desativar_alarme) + "=";
			msg += prefs.getString("senha_DesativarAlarme",
					context.getResources().getString(R.string.desativar));
			msg += " \n";
			msg += context.getResources().getString(R.string.acessar) + "=";
			msg += prefs.getString("senha_acesso", "");
			msg += "\n";
			msg += "\n";
			msg += (context.getResources().getString(R.string.assim_gostou));
			msg += "\n";
			msg += " \n";
			// The lingua resource is part of the help path, so the link matches the app's
			// language.
			msg += "HELP:  http://www.app.example/ajuda/Android/" + context.getResources().getString(R.string.lingua) + "/Ajuda.html";
			msg += " \n";
			msg += "Curta: www.social.example/app";
			msg += " \n";
			msg += "Siga:  www.micro.example/app";
			msg += " \n";
			enviarConfigEmail(msg);
		}
	}

	/**
	 * Tenta enviar por varias contas em sequencia, passando para a
	 * proxima quando o envio falha.
	 */
	private void enviarConfigEmail(String texto) {
		RenviarConfigEmail(texto);
	}

	private void RenviarConfigEmail(String texto) {
		RenviarConfigEmail2(texto);
	}

	/**
	 * Each step builds a GMailSender with its own account. It sends the subject "app name -
	 * configuracao" and the text plus the email_automatico notice, passing the device account as
	 * the last two arguments. When the send fails, the step calls the next one before logging. For
	 * example, if steps 2 and 3 fail and step 4 succeeds, the log for step 3 is written first,
	 * then the log for step 2, and erroEnvio stays null.
	 */
	private void RenviarConfigEmail2(String texto) {
		try {
			GMailSender sender = new GMailSender("sender2@mail.example", "<SMTP_PASSWORD_2>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail3(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	private void RenviarConfigEmail3(String texto) {
		try {
			GMailSender sender = new GMailSender("sender3@mail.example", "<SMTP_PASSWORD_3>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail4(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	private void RenviarConfigEmail4(String texto) {
		try {
			GMailSender sender = new GMailSender("sender4@mail.example", "<SMTP_PASSWORD_4>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail5(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	private void RenviarConfigEmail5(String texto) {
		try {
			GMailSender sender = new GMailSender("sender5@mail.example", "<SMTP_PASSWORD_5>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail6(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	private void RenviarConfigEmail6(String texto) {
		try {
			GMailSender sender = new GMailSender("sender6@mail.example", "<SMTP_PASSWORD_6>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail7(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	private void RenviarConfigEmail7(String texto) {
		try {
			GMailSender sender = new GMailSender("sender7@mail.example", "<SMTP_PASSWORD_7>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			RenviarConfigEmail8(texto);
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	/**
	 * This is the last step in the chain: it makes no further attempt and records its exception
	 * for run to rethrow.
	 */
	private void RenviarConfigEmail8(String texto) {
		try {
			GMailSender sender = new GMailSender("sender8@mail.example", "<SMTP_PASSWORD_8>");
			sender.sendMail(
					(context.getResources().getString(R.string.app_name) + " - " + context
							.getResources().getString(R.string.configuracao)),
					texto + "\n" + context.getResources().getString(R.string.email_automatico), email, email);
		} catch (Exception e) {
			Log.e("SendMail", e.getMessage(), e);
			erroEnvio = e;
		}
	}

}
