/*
 * Shows short messages to the user and builds notifications. showMessage uses a styled Snackbar on
 * an Activity's decor view, or a Toast for any other context. buildNotification uses a
 * channel-based builder on Oreo and later and the older builder below that, with IntentHelper
 * doing the version check.
 */
package app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.selmevan.unseenvideofinderfree.R;

public final class UiMessages {
	public static void showMessage(Context context,CharSequence message) {
		// Null or empty messages are dropped silently, before the context is even checked.
		if(!(message==null||message.length()<1)) {
			if(context==null) {
				return;
			}
			if(context instanceof Activity) {
				Activity activity=(Activity)context;
				final Snackbar snackbar=Snackbar.make(activity.getWindow().getDecorView(),message,Snackbar.LENGTH_LONG);
				final View sbView=snackbar.getView();
				// If a lookup fails, the Snackbar is still shown, just with its default look;
				// styling is applied only when the view, its text view and the resources are all
				// found.
				if(sbView==null) {
					snackbar.show();
					return;
				}
				TextView tv=sbView.findViewById(R.id.snackbar_text);
				if(tv==null) {
					snackbar.show();
					return;
				}
				Resources res=activity.getResources();
				if(res==null) {
					snackbar.show();
					return;
				}
				// Background colour, text size in pixels and text colour all come from app
				// resources.
				sbView.setBackgroundColor(res.getColor(R.color.a));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimension(R.dimen.d));
				tv.setTextColor(res.getColor(R.color.t));
				snackbar.show();
			}
			else {
				Toast.makeText(context,message,Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public static Notification buildNotification(Context context,Class<?> activity,int iconId,String tickerText,String contentTitle,String contentText) {
		// A null context gives a null result instead of a notification.
		if(context==null)
			return null;
		// From Oreo on, a notification needs a channel, so a minimum-importance channel is created
		// before the builder; if creating it fails, the error is swallowed and the notification is
		// still built.
		if(IntentHelper.isOreoOrNewer()) {
			NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				final NotificationChannel channel=new NotificationChannel(
					"", // CHANNEL ID
					context.getString(R.string.b),
					NotificationManager.IMPORTANCE_MIN
				);
				notificationManager.createNotificationChannel(channel);
			}
			catch(Exception ignored) {
			}
			Notification.Builder builder=new Notification.Builder(context);
			builder.setChannelId("");
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(iconId);
			builder.setTicker(tickerText);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setVibrate(null);
			// Tapping the notification opens the given activity class through a PendingIntent with
			// request code 0 and no flags.
			builder.setContentIntent(PendingIntent.getActivity(context,0,new Intent(context,activity),0));
			return builder.build();
		}
		else {
			Notification.Builder builder=new Notification.Builder(context);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(iconId);
			builder.setTicker(tickerText);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setVibrate(null);
			builder.setContentIntent(PendingIntent.getActivity(context,0,new Intent(context,activity),0));
			// Below Oreo, no channel is set and the older getNotification call produces the
			// result.
			return builder.getNotification();
		}
	}
}
