/*
 * Shows the app's about screen: a list of entries for version, contact, rating, sharing, the
 * developer's apps and the site, plus up to two warning entries. onCreate runs init, which wires
 * the back button and list and adds a width-scaled ad banner, then carrega, which builds the
 * MenuVo list and binds it through MenuListAdapter. Taps are routed by list position in
 * onItemClick to helpers that open dialogs, email choosers, store links or system settings. The
 * version name and code shown come from default SharedPreferences rather than the package manager.
 */
package br.com.galdavio.android.antifurto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurto.util.Info;
import br.com.galdavio.android.antifurto.util.Util;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SobreActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Rows in display order; onItemClick depends on this order, not on each entry's codigo.
	 */
	private List<MenuVo> menus;
	private ListView  listView;
	/**
	 * Kept as a field so onDestroy can release the banner.
	 */
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.lista_menu);
        
        // init must run first, since carrega uses the listView that init looks up.
        init();  
        carrega();
	}
	
	@Override
	protected void onDestroy() {
		// Null if onCreate did not reach the point in init where the banner is created.
		if(adView != null){
			// Frees the banner's resources before the activity is torn down.
			adView.destroy();
		}
		super.onDestroy();
	}

	private void init() {
		Button topo = (Button) this.findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(this.getResources().getString(R.string.app_name));
		
		ImageButton btnVoltar = (ImageButton) this.findViewById(R.id.Lista_BtnVoltar);		
		btnVoltar.setOnClickListener(this);
		
		listView = (ListView)findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
			 
		LinearLayout layout = (LinearLayout) findViewById(R.id.Lista_menu_linearLayout);
		// Removes the layout's second child so the banner can be appended in its place; the layout
		// must have at least two children or this throws.
		layout.removeViewAt(1);
		
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		Display display = getWindowManager().getDefaultDisplay();
		
		// scale the 300x50 banner to the screen width
		int width = display.getWidth();
		// Float division keeps the fraction: a 720 px wide screen gives 2.4, so height becomes 120
		// px and the banner keeps its 300x50 aspect ratio at full width.
		double ratio = width/300f ;
		int height = (int)(50.0*ratio) ;
		
		// Width fills the parent while the height is the scaled value computed above.
		adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	private void carrega(){	
		
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        
		// Falls back to an empty name and code 1 if nothing was stored, so the row then reads as
		// the versao string, a space, " - 1".
		String versaoName = preferences.getString("versionName", "");
		String versionCode = String.valueOf(preferences.getInt("versionCode", 1));
		
		menus = new ArrayList<MenuVo>();

		//Sobre
		MenuVo menuAppVersao = new MenuVo();
		menuAppVersao.setCodigo(1);		
		menuAppVersao.setNome(this.getResources().getString(R.string.app_name));
		// Builds a description such as "<versao> 2.1 - 21" from the stored name and code.
		menuAppVersao.setDescricao(this.getResources().getString(R.string.versao) + " " + versaoName + " - " +  versionCode);
		menuAppVersao.setIcone(R.drawable.ic_menu_info_details);
		menus.add(menuAppVersao);
		
				
		//Contato
		MenuVo menuContato = new MenuVo();
		menuContato.setCodigo(2);		
		menuContato.setNome(this.getResources().getString(R.string.fale_conosco));
		menuContato.setDescricao(this.getResources().getString(R.string.envie_comentarios));
		menuContato.setIcone(R.drawable.ic_menu_send);
		menus.add(menuContato);
				
		
		//Avaliar
		MenuVo menuAvaliar = new MenuVo();
		menuAvaliar.setCodigo(3);		
		menuAvaliar.setNome(this.getResources().getString(R.string.avaliar));
		menuAvaliar.setDescricao(this.getResources().getString(R.string.assim_gostou));
		menuAvaliar.setIcone(R.drawable.ic_menu_star);
		menus.add(menuAvaliar);
		
		//Compartilhar
		MenuVo menuCompartilhar = new MenuVo();
		menuCompartilhar.setCodigo(4);		
		menuCompartilhar.setNome(this.getResources().getString(R.string.compartilhar));
		menuCompartilhar.setDescricao(this.getResources().getString(R.string.compartilhar_redes));
		menuCompartilhar.setIcone(R.drawable.ic_menu_share);
		menus.add(menuCompartilhar);
		
		//Apps
		MenuVo menuGaldavio = new MenuVo();
		menuGaldavio.setCodigo(5);		
		menuGaldavio.setNome("ExampleDev");
		menuGaldavio.setDescricao("Apps ExampleDev.");
		menuGaldavio.setIcone(R.drawable.ic_menu_gallery);
		menus.add(menuGaldavio);
		
		//Site
		MenuVo menuSite = new MenuVo();
		menuSite.setCodigo(6);		
		menuSite.setNome("Site");
		menuSite.setDescricao("www.app.example");
		menuSite.setIcone(R.drawable.ic_menu_forward);
		menus.add(menuSite);

		// The two warning rows are optional, so the list holds six, seven or eight entries and the
		// positions after index 5 shift with what was added.
		boolean appIncompativeis = Info.isAppIncompativeis(this);
		
		if(appIncompativeis){
			MenuVo menuAppIncompativeis = new MenuVo();
			// Codigo values are informative only; dispatch in onItemClick uses positions.
			menuAppIncompativeis.setCodigo(7);		
			menuAppIncompativeis.setNome(this.getResources().getString(R.string.aviso));
			menuAppIncompativeis.setDescricao(this.getResources().getString(R.string.msg_caso_inconpativeis));
			menuAppIncompativeis.setIcone(R.drawable.ic_menu_view);
			menus.add(menuAppIncompativeis);
		}

		boolean podeAlternarGPS =Util.podeAlternarGPS(this);
		if(!podeAlternarGPS){
			MenuVo menuAppGps = new MenuVo();
			menuAppGps.setCodigo(8);		
			menuAppGps.setNome(this.getResources().getString(R.string.aviso));
			menuAppGps.setDescricao(this.getResources().getString(R.string.nao_permite_alternar_gps));
			menuAppGps.setIcone(R.drawable.ic_menu_view);
			menus.add(menuAppGps);
		}
		
		
		
		// The adapter receives the same list instance held in menus.
		MenuListAdapter adapter = new MenuListAdapter(this, menus);		
        listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener in init.
		if(v.getId() == R.id.Lista_BtnVoltar){
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		 // Positions 0 to 5 are always the fixed rows added first in carrega.
		 if(position == 0){
			 this.sobre();
		 }else if(position == 1){			 
			 this.contato();
		 }else if(position == 2){			 
			 this.avaliar();
		 }else if(position == 3){
			 this.compartilhar();
		 }else if(position == 4){
			 appsGaldavio();
		 }else if(position == 5){
			 Util.openBrowser(this, "http://www.app.example");
		 }else if(position == 6){
			 // Position 6 holds the incompatibility warning if it was added, otherwise the GPS
			 // warning, so the same check as in carrega picks the target.
			 boolean incompativel = Info.isAppIncompativeis(this);
			
			 if(incompativel){
				 Intent intent = new Intent(this, AppImcompativeisActivity.class);
				 startActivity(intent);
			 }else{
				 // Opens the system location settings so the user can switch GPS manually.
				 Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				 startActivity(gpsOptionsIntent);
			 }
		 }else if(position == 7){
			 // Position 7 exists only when both warnings were added, and the GPS warning is then
			 // last.
			 Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			 startActivity(gpsOptionsIntent);
		 }
	}

	

	private void sobre() {
		
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			
			// When this flag is set, the GPS notice is appended to the about message.
			boolean mostrou_sem_suporte = preferences.getBoolean("mostrou_sem_suporte", false);
			
			String versaoName = preferences.getString("versionName", "");
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(this.getResources().getString(R.string.sobre)+"\n"+this.getResources().getString(R.string.app_name) + " " +versaoName  );
			
			String msg = this.getResources().getString(R.string.messagem_sobre);
			if(mostrou_sem_suporte)
				msg += "\n"+this.getResources().getString(R.string.nao_permite_alternar_gps);
			
			alertDialog.setMessage(msg);
			alertDialog.setIcon(R.drawable.iconedroidblue2);
			// The listener does nothing; tapping OK only dismisses the dialog.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					
				}
			});
			// Showing a dialog on a finishing activity can fail with a bad window token, so it is
			// skipped then.
			if(!isFinishing())
				alertDialog.show(); 
	}
	
private void contato() {
	 	
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		boolean mostrou_sem_suporte = preferences.getBoolean("mostrou_sem_suporte", false);
		
		String versaoName = preferences.getString("versionName", "");
		
	 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	 String [] recipients = { "suporte@app.example" };
	  
	  // Fill it with Data
	  emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
	  // Subject joins device model, Android release, stored version name, the negated support flag
	  // and the language string with hyphens, for example "MODEL-RELEASE-2.1-true-pt".
	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, android.os.Build.MODEL + "-" + android.os.Build.VERSION.RELEASE + "-" + versaoName + "-" + (!mostrou_sem_suporte)+"-" +
	  		this.getResources().getString(R.string.lingua));
	  emailIntent.putExtra(Intent.EXTRA_TEXT, "");
	  // The message/rfc822 type narrows the chooser to apps that handle email.
	  emailIntent.setType("message/rfc822");
	  
	  // Send it
	  try {
	  		this.startActivity( Intent.createChooser(emailIntent, "Email...") );
	  } catch (ActivityNotFoundException e){
		 Toast.makeText(this,  getResources().getString(R.string.erro_email) , Toast.LENGTH_SHORT).show();
	  }


	}

private void avaliar(){
	
	try {
		// The market scheme is handled only when a store app is installed.
		Uri uri = Uri.parse("market://details?id=" + getPackageName()); 
		startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
	} catch (Exception e) {
		 Util.openBrowser(this, "https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurto");
	} 
}

private void appsGaldavio(){
	try {
		// Same store-first, browser-fallback pattern as avaliar, pointed at the developer page.
		Uri uri = Uri.parse("market://developer?id=ExampleDev"); 
		startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
	} catch (Exception e) {
		 Util.openBrowser(this, "https://play.google.com/store/apps/developer?id=ExampleDev");
	}
		
}

private void compartilhar(){
	
	
		
	
	// Dialog rows come from the compartilhar string array; the click handler below maps them by
	// index, so the array order must match.
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, getResources().getStringArray(R.array.compartilhar));    
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
    builder.setTitle(getResources().getString(R.string.compartilhar) +" ...");
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog,
	                            int posicao) {
			  // Index 0 opens a web share page with the store URL already percent-encoded as a
			  // parameter.
			  if(posicao == 0){
				  String compartilhar = "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dbr.com.galdavio.android.antifurto&t=A sua Melhor proteção Anti Furto para Android";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			 }else if(posicao == 2){
				 
				 // Index 2 builds the URL at runtime, inserting the language resource as the hl
				 // parameter.
				 String compartilhar = "https://plusone.google.com/_/+1/confirm?hl="+getResources().getString(R.string.lingua)+"&url=https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurto";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			 }else if(posicao == 1){
				 // Index 1 nests a pre-filled post inside return_to, so its parameters are encoded
				 // twice, %2F becoming %252F, and then repeats text and url as plain parameters.
				 String compartilhar = "http://twitter.com/intent/session?return_to="+
			   		"%2Fintent%2Ftweet%3Ftext%3D"+
			   		"Confira%2BAnti%2BFurto%2BDroid%2BFree%2Bno%2BGoogle%2BPlay%2521"+
				    "%26url%3Dhttps%253A%252F%252Fplay.google.com%252Fstore%252Fapps%252Fdetails%253Fid%253Dbr.com.galdavio.android.antifurto"+
				    "&"+
				    "text=Confira+Anti+Furto+Droid+Free+no+Google+Play%21&url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dbr.com.galdavio.android.antifurto";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			 }else if(posicao == 3){
				 // Index 3 sends an email recommendation instead of opening a browser.
				 enviarEmail();
			 }
	    }
    });

    AlertDialog alert = builder.create();
    // Guarded for the same reason as in sobre.
    if(!isFinishing())
    	alert.show();
	
	}

private void enviarEmail() {
	 // No recipient is set, so the user fills it in within the chosen email app.
	 Intent emailIntent = new Intent(Intent.ACTION_SEND);
	  
	  // Fill it with Data
	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.assunto_email));
	  emailIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.corpo_email));
	  emailIntent.setType("message/rfc822");
	  
	  // Send it
	  try {
	  		startActivity( Intent.createChooser(emailIntent, "Email...") );
	  } catch (ActivityNotFoundException e){
		  Toast.makeText(this,  this.getResources().getString(R.string.erro_email) , Toast.LENGTH_SHORT).show();
	  }
		
	}


}
