/*
 * Helpers for launching activities. One opens a URL only through the com.android.vending app, one
 * opens a file by trying MIME types in turn, and one sends the user to this app's store listing,
 * falling back to a UiMessages message when that fails.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.selmevan.unseenvideofinderfree.R;

import java.io.File;
import java.util.List;

public final class IntentHelper {
	public static final String[] MIME_TYPES = new String[] {
		"resource/folder",
		"*/*"
	};
	
	public static boolean isOreoOrNewer() {
		// True for API levels above N_MR1 (25), which means Oreo (26) and later.
		return Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1;
	}
	
	/**
	 * Any exception from startActivity, such as having no matching activity, is turned into false.
	 */
	public static boolean startActivitySafely(Context context,Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		}
		catch(final Exception ignored) {
			return false;
		}
	}
	
	//=================================
	
	public static boolean openPlayStoreUrl(Context context,String url) {
		if(url==null)
			return false;
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		final PackageManager pm=context.getPackageManager();
		if(pm==null)
			return false;
		// Of the activities that can handle the URL, the first one from com.android.vending is
		// targeted explicitly. If there is none, the method returns false without launching
		// anything.
		List<ResolveInfo> list=pm.queryIntentActivities(intent,0);
		if(list==null)
			return false;
		final int n=list.size();
		for(int i=0;i<n;++i) {
			final ResolveInfo info=list.get(i);
			if(info==null)
				continue;
			final ActivityInfo activityInfo=info.activityInfo;
			if(activityInfo==null)
				continue;
			if("com.android.vending".equals(activityInfo.packageName)) {
				intent.setComponent(new ComponentName(activityInfo.packageName,activityInfo.name));
				return startActivitySafely(context,intent);
			}
		}
		return false;
	}
	
	public static boolean openFileWithAnyMimeType(Context context,File file) {
		Uri uri=Uri.fromFile(file);
		final Intent intent=new Intent(Intent.ACTION_VIEW);
		
		// Tries the folder type first and then the wildcard type on the same intent, and stops at
		// the first launch that succeeds.
		for(int i=0;i<MIME_TYPES.length;++i) {
			intent.setDataAndType(uri,MIME_TYPES[i]);
			if(startActivitySafely(context,intent))
				return true;
		}
		
		return false;
	}
	
	public static void openAppStoreListing(Context context) {
		if(context==null) return;
		// The market details URL uses this app's own package name as its id.
		String expectedUrl="market://details?id="+context.getPackageName();
		if(openPlayStoreUrl(context,expectedUrl))
			return;
		UiMessages.showMessage(context,context.getString(R.string.pa));
	}
}
