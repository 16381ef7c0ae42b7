package br.com.galdavio.android.antifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import br.com.galdavio.android.antifurto.activity.AjudaActivity;
import br.com.galdavio.android.antifurto.activity.ConfiguracaoActivity;
import br.com.galdavio.android.antifurto.activity.SobreActivity;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@SuppressWarnings("unchecked")
	static AntiFurtoActivity iniciar() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.galdavio.android.antifurto");
		Class<? extends Activity> classe = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		return (AntiFurtoActivity) Robolectric.buildActivity(classe, launcher).setup().get();
	}

	@Test
	public void launcherPedeSenhaEAbreOsMenus() throws Exception {
		AntiFurtoActivity principal = iniciar();
		Intent acesso = shadowOf(principal).getNextStartedActivityForResult().intent;
		assertEquals(AcessoActivity.class.getName(), acesso.getComponent().getClassName());

		ActivityController<AcessoActivity> controle = Robolectric.buildActivity(AcessoActivity.class, acesso).setup();
		AcessoActivity tela = controle.get();
		((EditText) tela.findViewById(R.id.Acesso_edtSenha)).setText("1234");
		((EditText) tela.findViewById(R.id.Acesso_edtConfirmaSenha)).setText("1234");
		tela.findViewById(R.id.Acesso_btnAcessar).performClick();
		assertTrue(tela.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(tela).getString("senha_acesso", ""));
		shadowOf(principal).receiveResult(acesso, Activity.RESULT_OK, null);
		assertTrue(!principal.isFinishing());

		int[] itens = { R.id.principal_configuracao, R.id.principal_sobre, R.id.principal_ajuda };
		Class<?>[] telas = { ConfiguracaoActivity.class, SobreActivity.class, AjudaActivity.class };
		for (int i = 0; i < itens.length; i++) {
			assertTrue(shadowOf(principal).clickMenuItem(itens[i]));
			assertEquals(telas[i].getName(),
					shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void acessoCanceladoFechaOApp() throws Exception {
		AntiFurtoActivity principal = iniciar();
		Intent acesso = shadowOf(principal).getNextStartedActivityForResult().intent;
		shadowOf(principal).receiveResult(acesso, Activity.RESULT_CANCELED, null);
		assertTrue(principal.isFinishing());
	}

	@Test
	public void guardaVersaoEAvisaUmaVezDoGps() throws Exception {
		AntiFurtoActivity principal = iniciar();
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(principal);
		assertEquals("1.0", prefs.getString("versionName", ""));
		assertEquals(1, prefs.getInt("versionCode", 0));
		assertEquals(principal.getString(R.string.nao_permite_alternar_gps), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("mostrou_sem_suporte", false));
		ShadowToast.reset();
		iniciar();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Each resource that R.java names is compiled under R.java's id. */
	@Test
	public void idsDoRJavaSaoOsDosRecursos() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> tipo : R.class.getClasses()) {
			for (Field campo : tipo.getFields()) {
				int id = res.getIdentifier(campo.getName(), tipo.getSimpleName(), "br.com.galdavio.android.antifurto");
				if (id != 0) {
					assertEquals(tipo.getSimpleName() + "/" + campo.getName(), campo.getInt(null), id);
				}
			}
		}
	}
}
