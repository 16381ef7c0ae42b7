/*
 * Lists each installed package from Info's incompatible list in a reused list layout, with a back
 * button and a banner ad. Each row shows the package's application label, with the same
 * description and icon for every row, and MenuListAdapter draws the rows. The ad view is created
 * here and released in onDestroy.
 */
package br.com.galdavio.android.antifurto.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurto.util.Info;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista os aplicativos instalados que impedem o funcionamento deste.
 */
public class AppImcompativeisActivity extends Activity implements View.OnClickListener {
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_menu);

		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.app_inconpativeis));
		ImageButton btnVoltar = (ImageButton) findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.Lista_menu_linearLayout);
		// The ad is appended after this removal, so it ends up last in the layout.
		layout.removeViewAt(1); // Remove a view DUMMY
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// The height keeps a 300:50 banner shape at full width: a 600 px wide screen gives 50 ×
		// 600 / 300 = 100 px, and 480 px gives 80. The 300.0 keeps the division from truncating.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, (int) (50 * (width / 300.0))));
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		PackageManager pm = getPackageManager();
		List<MenuVo> menus = new ArrayList<MenuVo>();
		for (String pacote : Info.getAppsIncompativeisInstalados(this)) {
			MenuVo menu = new MenuVo();
			try {
				menu.setNome(pm.getApplicationLabel(pm.getApplicationInfo(pacote, 0)).toString());
			} catch (PackageManager.NameNotFoundException e) {
				// Falling back to the package name keeps the row when its label cannot be read.
				menu.setNome(pacote);
			}
			menu.setDescricao(getResources().getString(R.string.msg_inconpativeis));
			menu.setIcone(R.drawable.ic_menu_view);
			menus.add(menu);
		}
		((ListView) findViewById(android.R.id.list)).setAdapter(new MenuListAdapter(this, menus));
	}

	@Override
	protected void onDestroy() {
		// The check covers onDestroy running after onCreate failed before the ad was built.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Lista_BtnVoltar) {
			finish();
		}
	}
}
