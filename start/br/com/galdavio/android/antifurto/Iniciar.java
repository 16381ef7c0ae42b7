package br.com.galdavio.android.antifurto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.UsuarioServiceServidor;

/**
 * The start: runs the app in its host, Robolectric, with GreenMail as the SMTP server and the
 * web-service stand-in on this machine. It launches the manifest's launcher activity and prints
 * what each screen shows; with -Dsenha=... it types that password on the access screen and goes
 * on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	@Test
	public void iniciar() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(portaLivre(), "127.0.0.1", "smtp"));
		smtp.start();
		UsuarioServiceServidor servico = new UsuarioServiceServidor(0, "127.0.0.1", smtp.getSmtp().getPort());
		System.setProperty("antifurto.smtp.host", "127.0.0.1");
		System.setProperty("antifurto.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		System.setProperty("antifurto.smtp.ssl", "false");
		System.setProperty("antifurto.webservice.url", servico.getUrl());
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity principal = Robolectric.buildActivity(
					Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
					.setup().get();
			Intent acesso = shadowOf(principal).getNextStartedActivityForResult().intent;
			Activity tela = Robolectric.buildActivity(
					Class.forName(acesso.getComponent().getClassName()).asSubclass(Activity.class), acesso)
					.setup().get();
			mostrar(tela);
			String senha = System.getProperty("senha");
			if (senha != null) {
				((EditText) tela.findViewById(R.id.Acesso_edtSenha)).setText(senha);
				((EditText) tela.findViewById(R.id.Acesso_edtConfirmaSenha)).setText(senha);
				tela.findViewById(R.id.Acesso_btnAcessar).performClick();
				if (tela.isFinishing()) {
					ShadowDialog.reset();
					shadowOf(principal).receiveResult(acesso, shadowOf(tela).getResultCode(), null);
					shadowOf(Looper.getMainLooper()).idle();
					mostrar(principal);
					System.out.println("menu:");
					Menu menu = new PopupMenu(principal, principal.getWindow().getDecorView()).getMenu();
					principal.onCreateOptionsMenu(menu);
					for (int i = 0; i < menu.size(); i++) {
						System.out.println("  " + menu.getItem(i).getTitle());
					}
				} else {
					mostrar(tela);
				}
			}
		} finally {
			servico.parar();
			smtp.stop();
		}
	}

	private static void mostrar(Activity tela) {
		System.out.println("== " + tela.getClass().getSimpleName());
		textos(tela.getWindow().getDecorView(), "  ");
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("dialog:");
			textos(dialogo.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private static void textos(View view, String recuo) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println(recuo + "[" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(recuo + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(recuo + "(" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				textos(((ViewGroup) view).getChildAt(i), recuo);
			}
		}
	}

	private static int portaLivre() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
