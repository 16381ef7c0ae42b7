/*
 * Robolectric tests of the password screen and the screens it opens, driven through its views and
 * dialogs. Each test seeds the default preferences, where a stored senha_acesso means a password
 * already exists, then opens a fresh AcessoActivity and acts on it. It then checks toasts, stored
 * preferences, dialogs, started intents and the screen's result. Network state, installed packages
 * and sent SMS are faked or read through Robolectric shadows of the platform services.
 */
package br.com.galdavio.android.antifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;

import br.com.galdavio.android.antifurto.activity.AjudaActivity;
import br.com.galdavio.android.antifurto.activity.AppImcompativeisActivity;

@RunWith(RobolectricTestRunner.class)
public class AcessoActivityTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * These are the default preferences the app reads, so values written here are what
	 * AcessoActivity sees when it is created.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static ConnectivityManager conexao() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * setup drives the activity through create, start and resume, so dialogs and redirects issued
	 * on opening are already visible.
	 */
	private static AcessoActivity abrir() {
		return Robolectric.buildActivity(AcessoActivity.class).setup().get();
	}

	/**
	 * Returns the field so callers can send a key event to it.
	 */
	private static EditText campo(Activity a, int id, String texto) {
		EditText edt = (EditText) a.findViewById(id);
		edt.setText(texto);
		return edt;
	}

	private static void digitar(AcessoActivity a, String senha, String confirmacao) {
		campo(a, R.id.Acesso_edtSenha, senha);
		campo(a, R.id.Acesso_edtConfirmaSenha, confirmacao);
	}

	private static void acessar(AcessoActivity a) {
		a.findViewById(R.id.Acesso_btnAcessar).performClick();
	}

	/**
	 * Only a key-down is dispatched, and the tests expect the screen to act on that alone.
	 */
	private static void enter(EditText edt) {
		edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Idling the main looper runs the work the click posts, such as closing this dialog or showing
	 * the next, before the caller asserts.
	 */
	private static AlertDialog clicar(int botao) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** The SMS sent through the default subscription's SmsManager. */
	static TextMultipartParams ultimoSms() {
		// This picks the manager the same way Sms.enviarSms does, so its shadow holds what the app
		// sent. It returns null when nothing was sent, which EmailTest relies on.
		return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()))
				.getLastSentMultipartTextMessageParams();
	}

	private static void assertToast(Activity a, int texto) {
		assertEquals(a.getString(texto), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A successful access finishes with RESULT_OK, the only result that keeps AntiFurtoActivity
	 * open.
	 */
	private static void assertAcessou(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * Reads the newest dialog, so the dialog under test must be the last one shown.
	 */
	private static void assertTitulo(Activity a, int titulo) {
		assertEquals(a.getString(titulo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	// 2. Primeiro acesso: boas-vindas e cadastro da senha
	@Test
	public void primeiroAcessoDaBoasVindasECadastraASenha() {
		// With no stored password the welcome dialog opens, and the same two fields register the
		// password.
		AcessoActivity tela = abrir();
		assertTitulo(tela, R.string.bem_vindo);
		digitar(tela, "1234", "1234");
		acessar(tela);
		assertEquals("1234", prefs().getString("senha_acesso", ""));
		assertAcessou(tela);
	}

	@Test
	public void cadastroRecusaSenhaVaziaConfirmacaoVaziaEConfirmacaoDiferente() {
		AcessoActivity tela = abrir();
		// One screen serves all cases. Each row pairs with the warning at the same index in
		// avisos, and no case may finish the screen or save a password.
		String[][] casos = { { "", "1234" }, { "1234", "" }, { "1234", "4321" } };
		int[] avisos = { R.string.senha_invalida, R.string.informe_confirmacao_senha,
				R.string.confirmacao_senha_diferente };
		for (int i = 0; i < casos.length; i++) {
			digitar(tela, casos[i][0], casos[i][1]);
			acessar(tela);
			assertToast(tela, avisos[i]);
			assertFalse(tela.isFinishing());
			assertFalse(prefs().contains("senha_acesso"));
		}
	}

	// 3. Login com senha cadastrada
	@Test
	public void loginEscondeConfirmacaoEAceitaASenhaCerta() {
		prefs().edit().putString("senha_acesso", "1234").commit();
		AcessoActivity tela = abrir();
		// With a password stored, the confirmation field and its label are hidden and the
		// forgotten-password link is shown.
		assertEquals(View.GONE, tela.findViewById(R.id.Acesso_edtConfirmaSenha).getVisibility());
		assertEquals(View.GONE, tela.findViewById(R.id.Acesso_txtConfirmaSenha).getVisibility());
		assertEquals(View.VISIBLE, tela.findViewById(R.id.Acesso_txtEsqueciSenha).getVisibility());
		campo(tela, R.id.Acesso_edtSenha, "1234");
		acessar(tela);
		assertAcessou(tela);
	}

	@Test
	public void senhaErradaAvisaENaoFecha() {
		prefs().edit().putString("senha_acesso", "1234").commit();
		AcessoActivity tela = abrir();
		campo(tela, R.id.Acesso_edtSenha, "9999");
		acessar(tela);
		assertToast(tela, R.string.senha_invalida);
		assertFalse(tela.isFinishing());
	}

	@Test
	public void enterNaSenhaFazOLogin() {
		prefs().edit().putString("senha_acesso", "1234").commit();
		AcessoActivity tela = abrir();
		// When a password exists, Enter on the password field logs in directly.
		enter(campo(tela, R.id.Acesso_edtSenha, "1234"));
		assertAcessou(tela);
	}

	@Test
	public void noPrimeiroAcessoEnterNaSenhaVaiParaConfirmacaoEEnterNelaCadastra() {
		AcessoActivity tela = abrir();
		// On first access, Enter on the password field only moves focus to the confirmation field;
		// the screen stays open until Enter is pressed there.
		enter(campo(tela, R.id.Acesso_edtSenha, "1234"));
		EditText confirma = campo(tela, R.id.Acesso_edtConfirmaSenha, "1234");
		assertTrue(confirma.hasFocus());
		assertFalse(tela.isFinishing());
		enter(confirma);
		assertEquals("1234", prefs().getString("senha_acesso", ""));
		assertAcessou(tela);
	}

	// 4. Esqueci a senha
	@Test
	public void esqueciASenhaEnviaSmsAoTelefoneExtra() {
		// The extra contact number is where the forgotten password is sent by SMS.
		prefs().edit().putString("senha_acesso", "1234")
				.putString("contatar_telefoneRetornoOpcional", "5551234").commit();
		AcessoActivity tela = abrir();
		tela.findViewById(R.id.Acesso_txtEsqueciSenha).performClick();
		AlertDialog pergunta = clicar(DialogInterface.BUTTON_POSITIVE);
		assertFalse(pergunta.isShowing());

		TextMultipartParams sms = ultimoSms();
		assertEquals("5551234", sms.getDestinationAddress());
		// Parts are joined because the text may be split. It must contain the acessar label, an
		// equals sign and the stored password.
		assertTrue(String.join("", sms.getParts()).contains(tela.getString(R.string.acessar) + "=1234"));
		assertEquals(tela.getString(R.string.informacao_envio_senha),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// 5. Sem conexao
	@Test
	public void semConexaoOfereceWifiEVoltarSemRedeFecha() {
		// A null active network makes the screen report no connection as soon as it opens.
		shadowOf(conexao()).setActiveNetworkInfo(null);
		AcessoActivity tela = abrir();
		assertTitulo(tela, R.string.problema_conexao);
		clicar(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens Wi-Fi settings for a result, and coming back still offline
		// finishes the screen.
		IntentForResult wifi = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
		assertFalse(tela.isFinishing());
		shadowOf(tela).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
		assertTrue(tela.isFinishing());
	}

	@Test
	public void voltarDoWifiConectadoMantemATela() {
		// The original network is kept so it can be restored before the result arrives, as if a
		// connection had been made in settings.
		NetworkInfo rede = conexao().getActiveNetworkInfo();
		shadowOf(conexao()).setActiveNetworkInfo(null);
		AcessoActivity tela = abrir();
		clicar(DialogInterface.BUTTON_POSITIVE);
		IntentForResult wifi = shadowOf(tela).getNextStartedActivityForResult();
		shadowOf(conexao()).setActiveNetworkInfo(rede);
		shadowOf(tela).receiveResult(wifi.intent, Activity.RESULT_OK, null);
		assertFalse(tela.isFinishing());
	}

	@Test
	public void recusarOWifiFechaATela() {
		shadowOf(conexao()).setActiveNetworkInfo(null);
		AcessoActivity tela = abrir();
		clicar(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tela.isFinishing());
		// Declining closes the screen without opening settings.
		assertNull(shadowOf(tela).getNextStartedActivity());
	}

	// 6. Apps incompativeis
	@Test
	public void appIncompativelInstaladoEAvisadoUmaVez() {
		// Installs a package from Info.APPS_INCOMPATIVEIS with a label, so the warning list can
		// show that label instead of the package name.
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = "com.textra";
		info.nonLocalizedLabel = "Textra SMS";
		PackageInfo pacote = new PackageInfo();
		pacote.packageName = info.packageName;
		pacote.applicationInfo = info;
		shadowOf(app().getPackageManager()).installPackage(pacote);
		prefs().edit().putString("senha_acesso", "1234").commit();

		Intent aviso = shadowOf(abrir()).getNextStartedActivity();
		assertEquals(AppImcompativeisActivity.class.getName(), aviso.getComponent().getClassName());
		// The flag turns false after the first warning, so opening the screen a second time starts
		// nothing.
		assertFalse(prefs().getBoolean("mostrar_novamente_incompativeis", true));
		assertNull(shadowOf(abrir()).getNextStartedActivity());

		// Opening the list with the same intent checks that it shows the one installed package by
		// its label.
		Activity lista = Robolectric.buildActivity(AppImcompativeisActivity.class, aviso).setup().get();
		ListView list = (ListView) lista.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View linha = list.getAdapter().getView(0, null, list);
		assertEquals("Textra SMS",
				((TextView) linha.findViewById(R.id.row_list_menu_nome)).getText().toString());
	}

	@Test
	public void semAppIncompativelNaoAbreAviso() {
		prefs().edit().putString("senha_acesso", "1234").commit();
		assertNull(shadowOf(abrir()).getNextStartedActivity());
		// Without an incompatible app, the flag is never set to false.
		assertTrue(prefs().getBoolean("mostrar_novamente_incompativeis", true));
	}

	// 7. Ajuda
	@Test
	public void botaoAjudaAbreAPaginaDeAjuda() {
		AcessoActivity tela = abrir();
		tela.findViewById(R.id.Acesso_BtnAjuda).performClick();
		Intent ajuda = shadowOf(tela).getNextStartedActivity();
		assertEquals(AjudaActivity.class.getName(), ajuda.getComponent().getClassName());

		// The WebView is set directly as the content, so it is the first child of the content
		// frame. The expected address uses pt, the lingua resource under the test's default
		// configuration.
		Activity pagina = Robolectric.buildActivity(AjudaActivity.class, ajuda).setup().get();
		ViewGroup conteudo = (ViewGroup) pagina.findViewById(android.R.id.content);
		WebView web = (WebView) conteudo.getChildAt(0);
		assertEquals("http://www.app.example/ajuda/Android/pt/Ajuda.html", shadowOf(web).getLastLoadedUrl());
	}
}
