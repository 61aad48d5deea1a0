package app.ads.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.b.k.k;

import c.b.b.a.a.e;
import c.b.b.a.a.f;
import c.b.b.a.a.h;

import app.util.TextFormat;

import com.selmevan.unseenvideofinderfree.R;

public final class BannerAdController {
	//=================================
	public final h adView;
	
	//=================================
	public BannerAdController(Context context,boolean wide,boolean resetAppId) {
		if(resetAppId) {
			k.i.g0(context,null);
		}
		
		adView=new h(context);
		adView.setAdSize(wide?f.f:f.h);
		adView.setAdUnitId(new String(new char[] {}));
	}
	
	//=================================
	public final void attachBanner(Context context,View adContainer,View loadingIndicator) {
		if(adView==null)
			return;
		
		FrameLayout frameLayout=adContainer instanceof FrameLayout?(FrameLayout)adContainer:null;
		if(frameLayout==null) {
			adView.postDelayed(new Runnable() { @Override public final void run() {
			}},300);
			return;
		}
		
		frameLayout.addView(adView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER));
		frameLayout.setVisibility(View.VISIBLE);
		
		TextView infoTextView=loadingIndicator instanceof TextView?(TextView)loadingIndicator:null;
		if(infoTextView==null) {
			adView.postDelayed(new Runnable() { @Override public final void run() {
			}},300);
			return;
		}
		
		infoTextView.setText(TextFormat.joinLines(context.getString(R.string.va),context.getString(R.string.wa)));
		e.a_2 requestBuilder=new e.a_2();
		requestBuilder.a.d.add("");
		requestBuilder.a.d.add("");
		requestBuilder.a.d.add("");
		adView.b(new e(requestBuilder));
	}
}
