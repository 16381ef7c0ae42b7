package br.com.galdavio.android.antifurto.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;

/**
 * Funcoes comuns as telas e tarefas.
 */
public class Util {

	/**
	 * true quando o dispositivo tem uma rede conectada.
	 */
	public static boolean verificaConexao(Context context) {
		ConnectivityManager conexao = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = conexao.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}

	/**
	 * A primeira conta do dispositivo cujo nome e um e-mail, ou "".
	 */
	public static String getContaDispositivo(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	/**
	 * true quando o aplicativo pode ligar e desligar o GPS, o que exige WRITE_SECURE_SETTINGS.
	 */
	public static boolean podeAlternarGPS(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
