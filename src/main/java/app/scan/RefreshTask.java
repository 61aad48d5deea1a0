/*
 * Walks the constructor's copy while holding ScanThread.syncObject. A header is held back and
 * added only just before the first of its rows whose file still exists. The result then goes to
 * the adapter on the main thread, where every header's section check is cleared and the totals are
 * recomputed, and broadcast 201 follows. A null list broadcasts 209 instead.
 */
package app.scan;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;

import app.ui.videolist.VideoListAdapter;
import app.video.model.VideoItem;

/**
 * Drops the rows whose files are gone, and the headers left with no rows, from a copy of the list.
 */
public final class RefreshTask extends ScanThread
{
	private final ArrayList<VideoItem> list;
	private final LocalBroadcastManager broadcastManager;

	public RefreshTask(ArrayList<VideoItem> list, LocalBroadcastManager broadcastManager)
	{
		// The copy is taken at construction, so later changes to the caller's list do not affect
		// the walk; it holds the same VideoItem objects.
		this.list = (list == null) ? null : new ArrayList<>(list);
		this.broadcastManager = broadcastManager;
	}

	@Override
	public void run()
	{
		synchronized (syncObject)
		{
			if (list == null)
			{
				broadcast(broadcastManager, 209);
				return;
			}

			final ArrayList<VideoItem> items = new ArrayList<>();
			VideoItem header = null;

			for (VideoItem item : list)
			{
				if (item == null)
				{
					continue;
				}

				if (item.type == 1)
				{
					// A header waits until a row of its own is kept.
					header = item;
				}
				else if (new File(item.path, item.name).exists())
				{
					if (header != null)
					{
						items.add(header);
						// Cleared so the next surviving rows of the same folder do not add the
						// header again.
						header = null;
					}

					items.add(item);
				}
			}

			boolean delivered = deliverOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					VideoListAdapter adapter = VideoListAdapter.INSTANCE.setItems(items);

					for (int index = 0; index < items.size(); index++)
					{
						if (items.get(index).type == 1)
						{
							// Indexes refer to the new list, so this loop must follow setItems.
							adapter.setSectionChecked(index, false, false);
						}
					}

					// Runs last, after every section check has been cleared.
					adapter.computeTotals();
				}
			});

			if (delivered)
			{
				broadcast(broadcastManager, 201);
			}
		}
	}
}
