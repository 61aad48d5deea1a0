/*
 * Creates a Mobile Ads banner view and, given a FrameLayout container and a TextView indicator,
 * puts the banner in the container, fills the indicator with two joined string resources and
 * requests an ad. The constructor builds the adView, and attachBanner only works on that view.
 */
package app.ads.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.util.TextFormat;

import com.selmevan.unseenvideofinderfree.R;

public final class BannerAdController {
	//=================================
	public final AdView adView;
	
	//=================================
	public BannerAdController(Context context,boolean wide,boolean resetAppId) {
		// The SDK is initialised only when the caller asks for it; otherwise the constructor goes
		// straight to building the view.
		if(resetAppId) {
			MobileAds.initialize(context,null);
		}
		
		adView=new AdView(context);
		// A wide banner uses the smart size, which follows the screen width; any other banner uses
		// the fixed standard size.
		adView.setAdSize(wide?AdSize.SMART_BANNER:AdSize.BANNER);
		adView.setAdUnitId(new String(new char[] {}));
	}
	
	//=================================
	public final void attachBanner(Context context,View adContainer,View loadingIndicator) {
		if(adView==null)
			return;
		
		// A container that is not a FrameLayout ends the call before the banner is added, so
		// nothing is shown or requested.
		FrameLayout frameLayout=adContainer instanceof FrameLayout?(FrameLayout)adContainer:null;
		if(frameLayout==null) {
			adView.postDelayed(new Runnable() { @Override public final void run() {
			}},300);
			return;
		}
		
		// The banner fills the container and is centred in it, and the container is made visible
		// even if it was hidden before.
		frameLayout.addView(adView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER));
		frameLayout.setVisibility(View.VISIBLE);
		
		// The ad request is built and sent only after both views pass their checks, so a missing
		// TextView leaves the banner attached but never loaded.
		TextView infoTextView=loadingIndicator instanceof TextView?(TextView)loadingIndicator:null;
		if(infoTextView==null) {
			adView.postDelayed(new Runnable() { @Override public final void run() {
			}},300);
			return;
		}
		
		infoTextView.setText(TextFormat.joinLines(context.getString(R.string.va),context.getString(R.string.wa)));
		AdRequest.Builder requestBuilder=new AdRequest.Builder();
		requestBuilder.addTestDevice("");
		requestBuilder.addTestDevice("");
		requestBuilder.addTestDevice("");
		adView.loadAd(requestBuilder.build());
	}
}
