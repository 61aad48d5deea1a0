// Stand-in for the ad service's SDK: contacts nothing. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
