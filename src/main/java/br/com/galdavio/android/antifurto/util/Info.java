package br.com.galdavio.android.antifurto.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Aplicativos que recebem os SMS antes dos outros e assim impedem que as palavras-chave cheguem a
 * este aplicativo.
 */
public class Info {

	public static final String[] APPS_INCOMPATIVEIS = { "com.handcent.nextsms",
			"com.jb.gosms", "com.p1.chompsms", "com.mightytext.tablet",
			"com.textra" };

	/**
	 * Pacotes de APPS_INCOMPATIVEIS instalados no dispositivo.
	 */
	public static List<String> getAppsIncompativeisInstalados(Context context) {
		List<String> instalados = new ArrayList<String>();
		for (String pacote : APPS_INCOMPATIVEIS) {
			try {
				context.getPackageManager().getPackageInfo(pacote, 0);
				instalados.add(pacote);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return instalados;
	}

	public static boolean isAppIncompativeis(Context context) {
		return !getAppsIncompativeisInstalados(context).isEmpty();
	}
}
