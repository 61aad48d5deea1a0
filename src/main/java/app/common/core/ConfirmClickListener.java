package app.common.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.selmevan.unseenvideofinderfree.BackgroundService;
import com.selmevan.unseenvideofinderfree.MainActivity;

import java.io.File;
import java.util.ArrayList;

import app.ui.videolist.VideoListAdapter;
import app.util.IntentHelper;
import app.video.model.VideoItem;

/**
 * The remove dialog's Delete button: deletes the checked videos, then has the service refresh
 * the list.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;

	public ConfirmClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ArrayList<VideoItem> items = VideoListAdapter.INSTANCE.visibleItems;

		if (items != null)
		{
			for (VideoItem item : items)
			{
				if (item != null && item.type != 1 && item.isChecked)
				{
					new File(item.path, item.name).delete();
				}
			}
		}

		Intent serviceIntent = new Intent(activity, BackgroundService.class);
		serviceIntent.putExtra("SERVICE_MESSAGE", 2);

		// Failures to start the service are ignored.
		try
		{
			if (IntentHelper.isOreoOrNewer())
			{
				activity.startForegroundService(serviceIntent);
			}
			else
			{
				activity.startService(serviceIntent);
			}
		}
		catch (Exception ignored)
		{}
	}
}
