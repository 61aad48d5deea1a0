package app.common.core;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevan.unseenvideofinderfree.MainActivity;
import com.selmevan.unseenvideofinderfree.R;

import app.ui.videolist.VideoListAdapter;

/**
 * Waits until the list has laid out the rows it holds, then lets the adapter's data observer bring
 * the scroll buttons and the page indicator up to date.
 */
public final class RecyclerViewHeightRunnable implements Runnable
{
	private final MainActivity activity;

	public RecyclerViewHeightRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		RecyclerView recyclerView = activity.findViewById(R.id.gn);

		if (recyclerView == null || activity.isDestroyed())
		{
			return;
		}

		// Rows to show but none laid out yet: look again later.
		if (VideoListAdapter.INSTANCE.getItemCount() > 0 && recyclerView.getChildCount() < 1)
		{
			recyclerView.postDelayed(this, 500L);
			return;
		}

		VideoListAdapter.INSTANCE.notifyDataSetChanged();
	}
}
