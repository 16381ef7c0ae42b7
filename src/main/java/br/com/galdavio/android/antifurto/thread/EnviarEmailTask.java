/*
 * Sends a text by email through the UsuarioService web service in the background, with params[0]
 * as the recipient and params[1] as the body. If the returned string lacks "SUCESSO", one retry
 * runs as a fresh task; a second failure shows an error toast.
 */
package br.com.galdavio.android.antifurto.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.webservice.UsuarioService;

/**
 * ASINCRONA Enviar Email em segundo plano
 * 
 */
public class EnviarEmailTask extends AsyncTask<String, Void, String> {

	private Context context;
	/**
	 * The count starts at 1 and a retry happens only while it is <=1. The first task raises it to
	 * 2 and passes 2 to the retry, so the retry's failure goes to the toast.
	 */
	private int tentativas = 1;
	private String emailParaEnviar;
	private String texto;
	private boolean mostrarMsg = true;

	public EnviarEmailTask(Context context, String emailParaEnviar,
			boolean mostrarMsg) {
		this.context = context;
		this.emailParaEnviar = emailParaEnviar;
		this.mostrarMsg = mostrarMsg;
	}

	@Override
	protected void onPreExecute() {
		if (mostrarMsg) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.configuracao_para_email_enviando)
							+ "\n" + emailParaEnviar + "\n" + "...",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected String doInBackground(String... params) {
		UsuarioService usuario = new UsuarioService("http://app.example/AppServer/services/UsuarioService");
		// This replaces the constructor's address; onPreExecute's toast has already shown the
		// constructor's value.
		emailParaEnviar = params[0];
		this.texto = params[1];
		String assunto = context.getResources().getString(R.string.app_name) + " ...";
		String result = usuario.enviarEmail(emailParaEnviar, assunto, "", texto);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Success is detected by the substring "SUCESSO" anywhere in the service's reply.
		if (!result.contains("SUCESSO")) {
			if (tentativas <= 1) {
				tentativas++;
				EnviarEmailTask novaTentativa = new EnviarEmailTask(context, emailParaEnviar, mostrarMsg);
				// A nova tarefa herda a contagem para nao repetir indefinidamente
				novaTentativa.tentativas = tentativas;
				novaTentativa.execute(emailParaEnviar, texto);
			} else {
				Toast.makeText(context, "ERRO ao enviar email:" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
