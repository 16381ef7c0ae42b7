package br.com.galdavio.android.antifurto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.util.Info;

/** A tall screen, so that every row of each list is laid out and can be tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MenusTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> T abre(Class<T> tela) {
		return Robolectric.buildActivity(tela).setup().get();
	}

	private static View linha(Activity a, int pos) {
		idle();
		View v = ((ListView) a.findViewById(android.R.id.list)).getChildAt(pos);
		assertNotNull("linha " + pos, v);
		return v;
	}

	private static void clica(Activity a, int pos) {
		ListView lista = a.findViewById(android.R.id.list);
		lista.performItemClick(linha(a, pos), pos, lista.getItemIdAtPosition(pos));
		idle();
	}

	private static Intent iniciada(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens row pos, types texto in the custom_dialog and confirms; returns the toast (or null). */
	private static String confirma(Activity a, int pos, String texto) {
		ShadowToast.reset();
		clica(a, pos);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).setText(texto);
		d.findViewById(R.id.custom_dialog_btnConfirmar).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void respondeAlerta(int botao) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		idle();
	}

	// ---- ConfiguracaoActivity

	@Test
	public void configuracaoAbreAsTelasDeAjuste() {
		ConfiguracaoActivity a = abre(ConfiguracaoActivity.class);
		Class<?>[] telas = { PalavraActivity.class, SenhaActivity.class, ContatarActivity.class };
		for (int i = 0; i < telas.length; i++) {
			clica(a, i);
			assertEquals(telas[i].getName(), iniciada(a).getComponent().getClassName());
		}
	}

	@Test
	public void configuracaoAlternaEGuardaAlarmeContinuo() {
		ConfiguracaoActivity a = abre(ConfiguracaoActivity.class);
		CheckBox caixa = linha(a, 3).findViewById(R.id.row_list_menu_selecionado);
		assertEquals(View.VISIBLE, caixa.getVisibility());
		for (boolean esperado : new boolean[] { true, false }) {
			clica(a, 3);
			assertEquals(esperado, caixa.isChecked());
			assertEquals(esperado, prefs().getBoolean("alarme_continuo", !esperado));
		}
	}

	/** On a short screen scrolled down, the CheckBox of the tapped row flips. */
	@Test
	@Config(qualifiers = "h320dp")
	public void alarmeComListaRoladaAlternaALinhaTocada() {
		ConfiguracaoActivity a = abre(ConfiguracaoActivity.class);
		ListView lista = a.findViewById(android.R.id.list);
		lista.setSelection(2);
		idle();
		int primeira = lista.getFirstVisiblePosition();
		assertTrue(primeira > 0);
		View alarme = lista.getChildAt(3 - primeira);
		lista.performItemClick(alarme, 3, lista.getItemIdAtPosition(3));
		assertTrue(((CheckBox) alarme.findViewById(R.id.row_list_menu_selecionado)).isChecked());
		assertTrue(prefs().getBoolean("alarme_continuo", false));
	}

	@Test
	public void configuracaoOcultaOAppSoComSim() {
		ConfiguracaoActivity a = abre(ConfiguracaoActivity.class);
		PackageManager pm = a.getPackageManager();
		ComponentName launcher = new ComponentName(a, "br.com.galdavio.android.antifurto.AntiFurtoActivity");
		clica(a, 4);
		respondeAlerta(DialogInterface.BUTTON_NEGATIVE);
		assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		clica(a, 4);
		respondeAlerta(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertEquals(a.getString(R.string.aviso_ocultar),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Robolectric keeps the pending add-account request only in a private field of its shadow. */
	@Test
	public void addGoogleAccountPedeContaGoogleAoSistema() {
		ConfiguracaoActivity a = abre(ConfiguracaoActivity.class);
		ConfiguracaoActivity.addGoogleAccount(a);
		Object pedido = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
		assertNotNull(pedido);
		assertEquals("com.google", ReflectionHelpers.getField(pedido, "accountType"));
		assertSame(a, ReflectionHelpers.getField(pedido, "activity"));
	}

	// ---- PalavraActivity

	@Test
	public void palavraMostraPadroesEGuardaCadaPalavra() {
		PalavraActivity a = abre(PalavraActivity.class);
		String[] chaves = { "palavraChave_Localizar", "palavraChave_Alarme", "palavraChave_Mostrar", "palavraChave_Configura" };
		String[] padroes = { a.getString(R.string.localizar), a.getString(R.string.alarme), a.getString(R.string.mostrar), "CONFIG" };
		for (int i = 0; i < 4; i++) {
			clica(a, i);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(padroes[i], ((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).getText().toString());
			d.dismiss();
			assertNull(confirma(a, i, "Nova" + i));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Nova" + i, prefs().getString(chaves[i], null));
		}
	}

	@Test
	public void palavraRecusaVaziaEAPalavraMostrar() {
		PalavraActivity a = abre(PalavraActivity.class);
		String[] chaves = { "palavraChave_Localizar", "palavraChave_Alarme", "palavraChave_Mostrar", "palavraChave_Configura" };
		for (int i = 0; i < 4; i++) {
			assertEquals(a.getString(R.string.informe_palavra), confirma(a, i, "   "));
			assertNull(prefs().getString(chaves[i], null));
		}
		assertNull(confirma(a, 2, "Socorro"));
		for (int i : new int[] { 0, 1, 3 }) {
			assertEquals(a.getString(R.string.palavra_ja_definida_mostrar), confirma(a, i, "  sOCORRO "));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertNull(prefs().getString(chaves[i], null));
		}
	}

	@Test
	public void mostrarRecusaAsPalavrasDasOutras() {
		PalavraActivity a = abre(PalavraActivity.class);
		assertEquals(a.getString(R.string.palavra_ja_definida_config), confirma(a, 2, " config "));
		confirma(a, 0, "Onde");
		confirma(a, 1, "Grita");
		confirma(a, 3, "Ajuste");
		assertEquals(a.getString(R.string.palavra_ja_definida_localizar), confirma(a, 2, " ONDE"));
		assertEquals(a.getString(R.string.palavra_ja_definida_alarme), confirma(a, 2, "grita "));
		assertEquals(a.getString(R.string.palavra_ja_definida_config), confirma(a, 2, "aJUSTE"));
		assertNull(prefs().getString("palavraChave_Mostrar", null));
	}

	// ---- SenhaActivity

	@Test
	public void senhasRecusamVazioEGuardamComAMensagem() {
		SenhaActivity a = abre(SenhaActivity.class);
		String[] chaves = { "senha_DesativarAlarme", "senha_acesso" };
		for (int i = 0; i < 2; i++) {
			assertEquals(a.getString(R.string.informe_senha), confirma(a, i, " "));
			assertNull(prefs().getString(chaves[i], null));
			assertNull(confirma(a, i, "abc" + i));
			assertEquals("abc" + i, prefs().getString(chaves[i], null));
		}
		confirma(a, 2, "Devolva, por favor");
		assertEquals("Devolva, por favor", prefs().getString("mensagem_alarme", null));
	}

	// ---- ContatarActivity

	@Test
	public void emailRecusaInvalidoEGuardaAparado() {
		ContatarActivity a = abre(ContatarActivity.class);
		for (String ruim : new String[] { "", "ana.example.com" }) {
			assertEquals(a.getString(R.string.email_invalido), confirma(a, 1, ruim));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(prefs().contains("email_retorno"));
		}
		assertNull(confirma(a, 1, "  ana@app.example "));
		assertEquals("ana@app.example", prefs().getString("email_retorno", null));
	}

	/** Stand-in for the system contacts: contact 7 has one phone. */
	public static class Contatos extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String ordem) {
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				c.addRow(new Object[] { uri.getLastPathSegment() });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			if (uri.equals(Phone.CONTENT_URI) && args != null && "7".equals(args[0])) {
				c.addRow(new Object[] { "Maria", "11 98765-4321" });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void telefoneDigitadoOuEscolhidoNosContatos() {
		Robolectric.setupContentProvider(Contatos.class, ContactsContract.AUTHORITY);
		ContatarActivity a = abre(ContatarActivity.class);
		clica(a, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText campo = d.findViewById(R.id.custom_dialog_telefone_edtTexto);
		campo.setText(" 5511 ");
		d.findViewById(R.id.custom_dialog_telefone_btnConfirmar).performClick();
		assertEquals("5511", prefs().getString("contatar_telefoneRetornoOpcional", null));

		clica(a, 0);
		d = ShadowDialog.getLatestDialog();
		campo = d.findViewById(R.id.custom_dialog_telefone_edtTexto);
		assertEquals("5511", campo.getText().toString());
		d.findViewById(R.id.custom_dialog_telefone_btnBuscar).performClick();
		Intent busca = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, busca.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, busca.getData());
		Uri contato = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
		shadowOf(a).receiveResult(busca, Activity.RESULT_OK, new Intent().setData(contato));
		assertEquals("11 98765-4321", campo.getText().toString());
		d.findViewById(R.id.custom_dialog_telefone_btnConfirmar).performClick();
		assertEquals("11 98765-4321", prefs().getString("contatar_telefoneRetornoOpcional", null));
	}

	@Test
	public void opcoesDeContatoAlternamEGuardam() {
		ContatarActivity a = abre(ContatarActivity.class);
		String[] chaves = { "contatar_telefoneRetornoEnviou", "contatar_contatarTrocaChip" };
		for (int i = 0; i < 2; i++) {
			CheckBox caixa = linha(a, i + 2).findViewById(R.id.row_list_menu_selecionado);
			assertTrue(caixa.isChecked());
			clica(a, i + 2);
			assertFalse(caixa.isChecked());
			assertFalse(prefs().getBoolean(chaves[i], true));
		}
	}

	// ---- SobreActivity

	@Test
	public void sobreMostraAVersaoGuardada() {
		prefs().edit().putString("versionName", "2.5").putInt("versionCode", 7).commit();
		SobreActivity a = abre(SobreActivity.class);
		TextView descricao = linha(a, 0).findViewById(R.id.row_list_menu_descricao);
		assertEquals(a.getString(R.string.versao) + " 2.5 - 7", descricao.getText().toString());
		clica(a, 0);
		assertEquals(a.getString(R.string.sobre) + "\n" + a.getString(R.string.app_name) + " 2.5",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static void assertEscolhaDeEmail(Intent escolha) {
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
	}

	@Test
	public void faleConoscoAbreEscolhaDeEmailOuAvisaSemEmail() {
		SobreActivity a = abre(SobreActivity.class);
		clica(a, 1);
		assertEscolhaDeEmail(iniciada(a));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clica(a, 1);
		assertEquals(a.getString(R.string.erro_email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avaliarAppsESiteAbremEnderecos() {
		SobreActivity a = abre(SobreActivity.class);
		String[] enderecos = { "market://details?id=br.com.galdavio.android.antifurto",
				"market://developer?id=ExampleDev", "http://www.app.example" };
		int[] linhas = { 2, 4, 5 };
		for (int i = 0; i < 3; i++) {
			clica(a, linhas[i]);
			Intent ver = iniciada(a);
			assertEquals(Intent.ACTION_VIEW, ver.getAction());
			assertEquals(enderecos[i], ver.getDataString());
		}
	}

	@Test
	public void compartilharPorRedesOuEmail() {
		SobreActivity a = abre(SobreActivity.class);
		String[] hosts = { "www.facebook.com", "twitter.com", "plusone.google.com" };
		for (int i = 0; i < 4; i++) {
			clica(a, 3);
			AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(4, lista.getListView().getAdapter().getCount());
			shadowOf(lista).clickOnItem(i);
			idle();
			Intent aberta = iniciada(a);
			if (i < 3) {
				assertEquals(Intent.ACTION_VIEW, aberta.getAction());
				assertEquals(hosts[i], aberta.getData().getHost());
			} else {
				assertEscolhaDeEmail(aberta);
			}
		}
	}

	@Test
	public void avisosDependemDeAppsIncompativeisEDoGps() {
		SobreActivity a = abre(SobreActivity.class);
		ListView lista = a.findViewById(android.R.id.list);
		assertEquals(7, lista.getAdapter().getCount());
		clica(a, 6);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, iniciada(a).getAction());

		PackageInfo app = new PackageInfo();
		app.packageName = Info.APPS_INCOMPATIVEIS[1];
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(a.getPackageManager()).installPackage(app);
		a = abre(SobreActivity.class);
		lista = a.findViewById(android.R.id.list);
		assertEquals(8, lista.getAdapter().getCount());
		clica(a, 6);
		assertEquals(AppImcompativeisActivity.class.getName(), iniciada(a).getComponent().getClassName());
		clica(a, 7);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, iniciada(a).getAction());

		shadowOf(a.getPackageManager()).removePackage(app.packageName);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
		a = abre(SobreActivity.class);
		assertEquals(6, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
	}
}
