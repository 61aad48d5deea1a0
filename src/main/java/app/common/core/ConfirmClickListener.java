/*
 * Reads the adapter's visible rows and deletes the file named by each checked row's path and name,
 * skipping null rows and rows of type 1, which carry no name. Only after every delete has run does
 * it call startScanService(2), so the service starts on a folder tree the deletes have already
 * changed.
 */
package app.common.core;

import android.content.DialogInterface;

import com.selmevan.unseenvideofinderfree.MainActivity;

import java.io.File;
import java.util.ArrayList;

import app.ui.videolist.VideoListAdapter;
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

		activity.startScanService(2);
	}
}
