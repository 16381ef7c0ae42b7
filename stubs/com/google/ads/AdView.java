/*
 * Stand-in for the ad service's banner (com.google.ads), which is not rebuilt here: a plain empty
 * View that the screens can add to their layouts. It fetches and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
