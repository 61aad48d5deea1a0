// Stand-in for the ad service's SDK: contacts nothing. An ad counts as loaded after loadAd
// and no longer after show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void show() {
		loaded = false;
	}
}
