/*
 * Holds one interstitial ad and starts a load on demand, skipping the request while an ad is
 * already loading or ready.
 */
package app.ads.ui;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public final class InterstitialAdLoader {
	//=================================
	public final InterstitialAd interstitialAd;
	/**
	 * Every call to loadAdIfNeeded sets this flag, even when no new request is sent, and nothing
	 * here clears it.
	 */
	public boolean adRequested;
	
	//=================================
	public InterstitialAdLoader(Context context,boolean resetAppId) {
		if(resetAppId) {
			MobileAds.initialize(context,new String(new char[] {}));
		}
		
		interstitialAd=new InterstitialAd(context);
		interstitialAd.setAdUnitId(new String(new char[] {}));
	}
	
	//=================================
	public final void loadAdIfNeeded() {
		adRequested=true;
		
		if(interstitialAd!=null) {
			// This check stops duplicate requests: a second call made while the ad is loading, or
			// after it has loaded, leaves the ad as it is.
			if(!(interstitialAd.isLoading()||interstitialAd.isLoaded())) {
				AdRequest.Builder requestBuilder=new AdRequest.Builder();
				requestBuilder.addTestDevice("");
				requestBuilder.addTestDevice("");
				requestBuilder.addTestDevice("");
				interstitialAd.loadAd(requestBuilder.build());
			}
		}
	}
}
