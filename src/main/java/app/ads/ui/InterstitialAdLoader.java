package app.ads.ui;

import android.content.Context;
import android.os.RemoteException;

import b.b.k.k;

import c.b.b.a.a.e;
import c.b.b.a.a.l;
import c.b.b.a.b.l.d;
import c.b.b.a.e.a.do2;

public final class InterstitialAdLoader {
	//=================================
	public final l interstitialAd;
	public boolean adRequested;
	
	//=================================
	public InterstitialAdLoader(Context context,boolean resetAppId) {
		if(resetAppId) {
			k.i.g0(context,new String(new char[] {}));
		}
		
		interstitialAd=new l(context);
		interstitialAd.c(new String(new char[] {}));
	}
	
	//=================================
	public final void loadAdIfNeeded() {
		adRequested=true;
		
		if(interstitialAd!=null) {
			final do2 internalAd=interstitialAd.a;
			boolean loading=false;
			try {
				if(internalAd.e!=null)
					loading=internalAd.e.w();
			}
			catch(RemoteException e) {
				d.c2("#007 Could not call remote method.",e);
			}
			if(!(loading||interstitialAd.a())) {
				e.a_2 requestBuilder=new e.a_2();
				requestBuilder.a.d.add("");
				requestBuilder.a.d.add("");
				requestBuilder.a.d.add("");
				interstitialAd.b(new e(requestBuilder));
			}
		}
	}
}
