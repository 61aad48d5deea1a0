/*
 * Drives the main screen, which lists scanned videos in a grid grouped under header rows and lets
 * the user start a scan and open, share, check, sort and delete entries. A scan starts through
 * requestPermissionsAndStart, which first asks for any missing permissions. startScanService then
 * sets the static scanRunning flag, clears the shared VideoListAdapter.INSTANCE and launches
 * BackgroundService. The service reports back through a local broadcast whose receiver stops the
 * service, shows a message and may show or load an interstitial ad. The adapter singleton is
 * shared state: onCreate installs this activity's click listeners in it and registers a data
 * observer, and every listener reads item positions from view tags and looks items up there.
 */
package com.selmevan.unseenvideofinderfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import app.common.core.BaseActivity;
import app.common.core.ConfirmClickListener;
import app.common.core.RecyclerViewHeightRunnable;
import app.video.model.CollatedNameComparator;
import app.video.model.CollatedNameDescComparator;
import app.video.model.DateAscComparator;
import app.video.model.DateDescComparator;
import app.video.model.Dimensions;
import app.video.model.FileItem;
import app.video.model.NameAscComparator;
import app.video.model.NameDescComparator;
import app.video.model.SizeAscComparator;
import app.video.model.SizeDescComparator;
import app.video.model.VideoItem;
import app.ads.ui.BannerAdController;
import app.ads.ui.InterstitialAdLoader;
import app.ui.videolist.VideoListAdapter;
import app.util.IntentHelper;
import app.util.Permissions;
import app.util.TextFormat;
import app.util.ThumbnailLoader;
import app.util.UiMessages;

public final class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
	// Set while a scan runs; the toolbar shows the spinner meanwhile.
	static boolean scanRunning;

	/**
	 * Receives local "BROADCAST_MESSAGE" intents from the scan service; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private final ScanMessageReceiver broadcastReceiver;
	/**
	 * Reacts only to message 1980, which it reposts to itself.
	 */
	private final RefreshHandler handler;
	/**
	 * Registered on the shared adapter so that any change notification refreshes the toolbar
	 * items, scroll buttons and page indicator.
	 */
	private final DataChangeObserver dataObserver;

	private GridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	/**
	 * Pixel heights read from dimension resources in onCreate; the scroll buttons turn row and
	 * header counts into scroll distances with them.
	 */
	private int headerHeight;
	private int itemHeight;
	private ImageView scrollUpButton;
	private ImageView scrollDownButton;
	private TextView pageIndicator;
	/**
	 * All three come from the toolbar menu; updateMenuItems does nothing until all three are set.
	 */
	private MenuItem spinnerItem;
	private MenuItem removeItem;
	private MenuItem sortItem;

	/**
	 * Either ad helper stays null if its constructor throws in onCreate; every use is wrapped in a
	 * Throwable catch, which also absorbs that null.
	 */
	private BannerAdController bannerAd;
	private InterstitialAdLoader interstitialAd;

	private DrawerLayout drawerLayout;

	/**
	 * The helpers are built here rather than in onCreate because the fields are final, and each
	 * inner class needs the enclosing instance.
	 */
	public MainActivity()
	{
		broadcastReceiver = new ScanMessageReceiver();
		handler = new RefreshHandler();
		dataObserver = new DataChangeObserver();
	}

	private final class ScanMessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every broadcast ends the running-scan state first, whatever its action. An intent
			// with no extra keeps action at -1, so it only stops the service and shows no message.
			stopScanService();

			int action = -1;
			if (intent != null)
			{
				action = intent.getIntExtra("BROADCAST_ACTION", -1);
			}

			if (action == 201)
			{
				UiMessages.showMessage(MainActivity.this, getString(R.string.ra));

				try
				{
					// Show the interstitial ad if it is loaded and a show was requested.
					InterstitialAdLoader adLoader = interstitialAd;
					InterstitialAd loadedAd = adLoader.interstitialAd;
					// The ad is shown only when all three hold: an ad object exists, a show was
					// requested, and it has finished loading; otherwise the method returns after
					// the message.
					if (loadedAd == null || !adLoader.adRequested || !loadedAd.isLoaded())
					{
						return;
					}
					// Clearing the request before show means one request yields at most one
					// display.
					adLoader.adRequested = false;
					adLoader.interstitialAd.show();
				}
				catch (Throwable ignored)
				{}
			}
			else if (action == 102)
			{
				// Both strings go into one message as separate lines.
				CharSequence stopMessage = TextFormat.joinLines(getString(R.string.ba), getString(R.string.ya));

				UiMessages.showMessage(MainActivity.this, stopMessage);
			}
			else if (action == 109)
			{
				UiMessages.showMessage(MainActivity.this, getString(R.string.ea));
			}
			else if (action == 209)
			{
				UiMessages.showMessage(MainActivity.this, getString(R.string.ta));
			}
			else if (action == 101)
			{
				// Besides its message, this action asks the interstitial loader to load an ad, so
				// one can be ready for a later show.
				UiMessages.showMessage(MainActivity.this, getString(R.string.ba));

				try
				{
					interstitialAd.loadAdIfNeeded();
				}
				catch (Throwable ignored)
				{}
			}
		}
	}

	private final class OpenFolderListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedView)
		{
			if (clickedView == null)
			{
				return;
			}

			// Adapter positions travel in view tags; a view without an Integer tag is ignored.
			Object tagValue = clickedView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem itemForFolder = VideoListAdapter.INSTANCE.getItem(itemPosition);
				if (itemForFolder == null)
				{
					return;
				}

				// Opens the item's directory (path only, without the name), not the video file
				// itself.
				IntentHelper.openFileWithAnyMimeType(MainActivity.this, new File(itemForFolder.path));
			}
		}
	}

	private final class OpenVideoListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedView)
		{
			if (clickedView == null || recyclerView == null)
			{
				return;
			}

			Object tagValue = clickedView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem videoFile = VideoListAdapter.INSTANCE.getItem(itemPosition);

				if (videoFile == null)
				{
					return;
				}

				// The video file is the path joined with the name; it is opened with a generic
				// video MIME type through startActivitySafely.
				Uri videoUri = Uri.fromFile(new File(videoFile.path, videoFile.name));
				if (videoUri != null)
				{
					Intent openVideoIntent = new Intent(Intent.ACTION_VIEW);
					openVideoIntent.setDataAndType(videoUri, "video/*");

					IntentHelper.startActivitySafely(MainActivity.this, openVideoIntent);
				}
			}
		}
	}

	private final class ItemMenuClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedView)
		{
			if (clickedView == null)
			{
				return;
			}

			Object tagValue = clickedView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem videoFile = VideoListAdapter.INSTANCE.getItem(itemPosition);
				if (videoFile == null)
				{
					return;
				}

				// Collect the checked videos that follow this position up to the next group header.
				ArrayList<Uri> sharedFiles = null;

				if (VideoListAdapter.INSTANCE.visibleItems != null)
				{
					// Example: clicking position 4 with positions 5 and 6 checked and position 7 a
					// header gives two URIs, and position 8 onward is never read. Null entries are
					// skipped without ending the walk.
					ArrayList<Uri> groupFiles = new ArrayList<>(2);

					ArrayList<VideoItem> items = VideoListAdapter.INSTANCE.visibleItems;

					int itemGroupUpperBound = items.size();

					// An out-of-range position leaves sharedFiles null, which hides the
					// multi-share entry; an in-range position with no checked followers gives an
					// empty list, which is also hidden.
					if (-1 < itemPosition && itemPosition < itemGroupUpperBound)
					{
						for (int filePosition = (itemPosition + 1); filePosition < itemGroupUpperBound; filePosition++)
						{
							FileItem file = items.get(filePosition);

							if (file != null)
							{
								// Stop at the next group header.
								if (file.type == 1)
								{
									break;
								}
								else
								{
									if (file.isChecked)
									{
										groupFiles.add(Uri.fromFile(new File(file.path, file.name)));
									}
								}
							}
						}

						sharedFiles = groupFiles;
					}
				}

				PopupMenu popup = new PopupMenu(MainActivity.this, clickedView);
				popup.getMenuInflater().inflate(R.menu.a, popup.getMenu());
				popup.setOnMenuItemClickListener(new ShareMenuListener(videoFile, sharedFiles));

				boolean passedFiles = false;
				// The multi-share entry shows only for 1 to 512 collected URIs, so 0 or 513 files
				// hide it.
				if (sharedFiles != null && sharedFiles.size() >= 1 && sharedFiles.size() <= 512)
				{
					passedFiles = true;
				}

				popup.getMenu().findItem(R.id.qo).setVisible(passedFiles);
				popup.show();
			}
		}
	}

	private final class ShareMenuListener implements PopupMenu.OnMenuItemClickListener
	{
		/**
		 * Holds the clicked item and the URIs gathered when the popup opened; checks changed
		 * afterwards do not affect them.
		 */
		final VideoItem video;
		final ArrayList<Uri> uris;

		ShareMenuListener(VideoItem video, ArrayList<Uri> uris)
		{
			this.video = video;
			this.uris = uris;
		}

		@Override
		public boolean onMenuItemClick(MenuItem menuItem)
		{
			int menuItemId = menuItem.getItemId();

			if (menuItemId == R.id.qo)
			{
				if (uris != null)
				{
					Intent multiShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					multiShareIntent.setType("video/*");
					multiShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

					IntentHelper.startActivitySafely(MainActivity.this, multiShareIntent);
				}
			}
			else if (menuItemId == R.id.fo)
			{
				// Opens the clicked item's folder, the same way OpenFolderListener does.
				IntentHelper.openFileWithAnyMimeType(MainActivity.this, new File(video.path));
			}

			// Always returns false, so the click is reported as not handled here.
			return false;
		}
	}

	private final class ItemCheckListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedView)
		{
			if (clickedView == null)
			{
				return;
			}

			Object tagValue = clickedView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem video = VideoListAdapter.INSTANCE.getItem(itemPosition);
				if (video == null)
				{
					return;
				}

				// Passes the inverse of the clicked item's current checked state, then asks the
				// adapter to recompute its totals.
				VideoListAdapter.INSTANCE.setSectionChecked(itemPosition, true, !video.isChecked);
				VideoListAdapter.INSTANCE.computeTotals();
			}
		}
	}

	private final class ItemLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View longClickedView)
		{
			if (longClickedView == null || recyclerView == null)
			{
				return false;
			}

			Object tagValue = longClickedView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem video = VideoListAdapter.INSTANCE.getItem(itemPosition);
				if (video == null)
				{
					return false;
				}

				// Unlike ItemCheckListener, this flips the item's own flag first and then calls
				// setSectionChecked with both flags false.
				video.isChecked = !video.isChecked;

				VideoListAdapter.INSTANCE.setSectionChecked(itemPosition, false, false);
				VideoListAdapter.INSTANCE.computeTotals();
			}

			// Returns true for any non-null view while the list exists, consuming the long press
			// so no thumbnail click follows it.
			return true;
		}
	}

	private final class ItemSelectListener implements View.OnClickListener
	{
		@Override
		public void onClick(View selectedCheckView)
		{
			if (selectedCheckView == null || recyclerView == null)
			{
				return;
			}

			Object tagValue = selectedCheckView.getTag();

			if (tagValue instanceof Integer)
			{
				int itemPosition = (int) tagValue;

				VideoItem video = VideoListAdapter.INSTANCE.getItem(itemPosition);
				if (video == null)
				{
					return;
				}

				// Same toggle path as a long press on the thumbnail, reached here by a plain
				// click.
				video.isChecked = !video.isChecked;

				VideoListAdapter.INSTANCE.setSectionChecked(itemPosition, false, false);
				VideoListAdapter.INSTANCE.computeTotals();
			}
		}
	}

	private final class ScrollUpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedButton)
		{
			if (recyclerView != null && layoutManager != null)
			{
				// Despite its name this counts items, not pixels; the count is turned into rows
				// below.
				int contentHeight = 0;

				// Scrolls up to the nearest group header above the visible rows.
				Dimensions restPosition = findScrollAnchor(true);

				if (restPosition != null)
				{
					// Count the items between the anchor and the group header above it.
					int itemPosition = restPosition.width;
					ArrayList<VideoItem> items = VideoListAdapter.INSTANCE.visibleItems;

					if (items != null)
					{
						int itemCount = items.size();

						if (-1 < itemPosition && itemPosition < itemCount)
						{
							boolean headerFound = false;

							// Walks backwards from the anchor, counting non-null, non-header items
							// until a header is reached; null entries are skipped without
							// counting.
							for (; itemPosition > -1; itemPosition--)
							{
								VideoItem item = items.get(itemPosition);

								if (item != null)
								{
									if (item.type == 1)
									{
										headerFound = true;
										break;
									}

									contentHeight++;
								}
							}

							// With no header above, the count is dropped, so only the header
							// offset below is scrolled.
							if (!headerFound)
							{
								contentHeight = 0;
							}
						}
					}

					// rows, rounded up
					int rowCount = (contentHeight / layoutManager.getSpanCount());

					if ((contentHeight % layoutManager.getSpanCount()) != 0)
					{
						rowCount++;
					}

					// The scroll distance is rows times item height plus one header, minus the
					// anchor's top. Example: span 3, 7 items, itemHeight 200, headerHeight 60 and
					// anchor top -50 give 7/3 = 2 with remainder 1, so 3 rows, and the list
					// scrolls by -(600 + 60 + 50) = -710 pixels.
					recyclerView.scrollBy(0, -(((rowCount * itemHeight) + headerHeight) - restPosition.height));
				}
			}

			// Runs even when nothing scrolled, so the indicator stays current.
			updatePageIndicator();
		}
	}

	private final class ScrollDownListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedButton)
		{
			if (recyclerView != null && layoutManager != null)
			{
				int contentHeight = 0;

				Dimensions restPosition = findScrollAnchor(false);

				if (restPosition != null)
				{
					// Count the items between the anchor and the next group header.
					int itemPosition = restPosition.width;
					ArrayList<VideoItem> items = VideoListAdapter.INSTANCE.visibleItems;

					if (items != null)
					{
						int itemCount = items.size();

						if (-1 < itemPosition && itemPosition < itemCount)
						{
							boolean headerFound = false;

							// Counts forward from the anchor, including the anchor itself, up to
							// the next header.
							for (; itemPosition < itemCount; itemPosition++)
							{
								VideoItem item = items.get(itemPosition);

								if (item != null)
								{
									if (item.type == 1)
									{
										headerFound = true;
										break;
									}

									contentHeight++;
								}
							}

							if (!headerFound)
							{
								contentHeight = 0;
							}
						}
					}

					// With no following header, or nothing before it, the list does not scroll, so
					// the last group stays where it is.
					if (contentHeight >= 1)
					{
						// rows, rounded up
						int rowCount = (contentHeight / layoutManager.getSpanCount());

						if ((contentHeight % layoutManager.getSpanCount()) != 0)
						{
							rowCount++;
						}

						// Example: span 3, 4 items, itemHeight 200 and an anchor offset of 100
						// give 2 rows, so the list scrolls down by 400 + 100 = 500 pixels.
						recyclerView.scrollBy(0, (rowCount * itemHeight) + restPosition.height);
					}
				}
			}

			updatePageIndicator();
		}
	}

	private final class ScrollStateListener extends RecyclerView.OnScrollListener
	{
		@Override
		public void onScrolled(RecyclerView container, int horizontalScrolled, int verticalScrolled)
		{
		}

		@Override
		public void onScrollStateChanged(RecyclerView container, int scrollState)
		{
			// The buttons and indicator are enabled only while the list is idle, and thumbnail
			// loading is paused during a drag or fling.
			if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
			{
				if (scrollUpButton != null && scrollDownButton != null && pageIndicator != null)
				{
					scrollUpButton.setEnabled(true);
					scrollDownButton.setEnabled(true);
					pageIndicator.setEnabled(true);
				}

				updateNavButtonVisibility();

				updatePageIndicator();

				ThumbnailLoader thumbnailLoader = ThumbnailLoader.instance;
				thumbnailLoader.paused = false;

				// Loading restarts only if work was queued while paused.
				if (!thumbnailLoader.pending.isEmpty())
				{
					thumbnailLoader.scheduleScan();
				}
			}
			else
			{
				if (scrollUpButton != null && scrollDownButton != null && pageIndicator != null)
				{
					scrollUpButton.setEnabled(false);
					scrollDownButton.setEnabled(false);
					pageIndicator.setEnabled(false);
				}

				ThumbnailLoader.instance.paused = true;
			}
		}
	}

	private final class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup
	{
		private final int spanCount;

		SpanSizeProvider(int spanCount)
		{
			this.spanCount = spanCount;
		}

		@Override
		public int getSpanSize(int itemPosition)
		{
			boolean shouldUseFullSpan = false;

			// Null positions also take the full row; a non-positive span count falls back to 3
			// columns.
			VideoItem item = VideoListAdapter.INSTANCE.getItem(itemPosition);

			// Group headers take the whole row.
			if (item == null || item.type == 1)
			{
				shouldUseFullSpan = true;
			}

			if (shouldUseFullSpan)
			{
				return (spanCount > 0 ? spanCount : 3);
			}
			else
			{
				return 1;
			}
		}
	}

	private final class DataChangeObserver extends RecyclerView.AdapterDataObserver
	{
		@Override
		public void onChanged()
		{
			updateMenuItems();
			updateNavButtonVisibility();
			updatePageIndicator();
		}
	}

	private final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem menuItem)
		{
			int menuItemId = menuItem.getItemId();

			// The item that holds the spinner also starts a new scan, which forces a restart after
			// the permission check.
			if (menuItemId == R.id.vb)
			{
				requestPermissionsAndStart(true, 1);
			}
			else if (menuItemId == R.id.yb)
			{
				showDeleteDialog();
			}
			else if (menuItemId == R.id.db)
			{
				showSortDialog();
			}
			else
			{
				// Unknown items return false, so the toolbar reports them as not handled.
				return false;
			}

			return true;
		}
	}

	private final class DrawerToggleListener implements View.OnClickListener
	{
		@Override
		public void onClick(View clickedButton)
		{
			// Open the drawer unless it is already open.
			if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START))
			{
				drawerLayout.openDrawer(Gravity.START);
			}
		}
	}

	private final class SortDialogListener implements View.OnClickListener
	{
		private final Dialog dialog;

		SortDialogListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View clickedButton)
		{
			// A null view only closes the dialog.
			if (clickedButton == null)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				return;
			}

			int buttonId = clickedButton.getId();

			// Pressing the active sort again reverses its order.
			Comparator newComparator = null;

			// Example: with NameAscComparator active this button switches to NameDescComparator,
			// and from any other sort it switches to NameAscComparator; the other three buttons
			// follow the same cycle.
			if (buttonId == R.id.hn)
			{
				if (VideoListAdapter.INSTANCE.comparator instanceof NameAscComparator)
				{
					newComparator = new NameDescComparator();
				}
				else if (VideoListAdapter.INSTANCE.comparator instanceof NameDescComparator)
				{
					newComparator = new NameAscComparator();
				}
				else
				{
					newComparator = new NameAscComparator();
				}

				VideoListAdapter.INSTANCE.sortItems(newComparator);
			}

			else if (buttonId == R.id.bb)
			{
				if (VideoListAdapter.INSTANCE.comparator instanceof SizeAscComparator)
				{
					newComparator = new SizeDescComparator();
				}
				else if (VideoListAdapter.INSTANCE.comparator instanceof SizeDescComparator)
				{
					newComparator = new SizeAscComparator();
				}
				else
				{
					newComparator = new SizeAscComparator();
				}

				VideoListAdapter.INSTANCE.sortItems(newComparator);
			}

			else if (buttonId == R.id.qb)
			{
				if (VideoListAdapter.INSTANCE.comparator instanceof DateAscComparator)
				{
					newComparator = new DateDescComparator();
				}
				else if (VideoListAdapter.INSTANCE.comparator instanceof DateDescComparator)
				{
					newComparator = new DateAscComparator();
				}
				else
				{
					newComparator = new DateAscComparator();
				}

				VideoListAdapter.INSTANCE.sortItems(newComparator);
			}

			else if (buttonId == R.id.kb)
			{
				if (VideoListAdapter.INSTANCE.comparator instanceof CollatedNameComparator)
				{
					newComparator = new CollatedNameDescComparator();
				}
				else if (VideoListAdapter.INSTANCE.comparator instanceof CollatedNameDescComparator)
				{
					newComparator = new CollatedNameComparator();
				}
				else
				{
					newComparator = new CollatedNameComparator();
				}

				VideoListAdapter.INSTANCE.sortItems(newComparator);
			}

			// The dialog closes after any button, including one with an unknown id that changes
			// nothing.
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
	}

	private final class RefreshHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message == null)
			{
				return;
			}

			// Each 1980 message posts another one 200 ms later, so once one arrives it keeps
			// repeating at that interval; other messages are ignored.
			if (message.what == 1980)
			{
				// Reschedule the same message.
				Handler localHandler = handler;
				if (localHandler != null)
				{
					localHandler.sendEmptyMessageDelayed(1980, 200L);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		Toolbar toolbar = findViewById(R.id.a);
		toolbar.setTitle(null);
		toolbar.inflateMenu(R.menu.l);

		toolbar.setNavigationOnClickListener(new DrawerToggleListener());
		toolbar.setOnMenuItemClickListener(new ToolbarMenuListener());

		scrollUpButton = findViewById(R.id.ln);
		scrollUpButton.setOnClickListener(new ScrollUpListener());

		scrollDownButton = findViewById(R.id.kn);
		scrollDownButton.setOnClickListener(new ScrollDownListener());

		pageIndicator = findViewById(R.id.jn);

		spinnerItem = toolbar.getMenu().findItem(R.id.vb);
		removeItem = toolbar.getMenu().findItem(R.id.yb);
		sortItem = toolbar.getMenu().findItem(R.id.db);

		drawerLayout = findViewById(R.id.pn);
		// Starts with the drawer closed and no animation.
		drawerLayout.closeDrawer(Gravity.START, false);

		NavigationView drawerContents = findViewById(R.id.yn);
		drawerContents.setNavigationItemSelectedListener(this);

		Resources resourceSet = getResources();

		int itemSideLength = resourceSet.getDimensionPixelSize(R.dimen.a);

		int colCount = 3;

		DisplayMetrics displayMetrics = resourceSet.getDisplayMetrics();

		if (displayMetrics != null)
		{
			// Keep three columns unless the screen fits at least one item.
			int colCountDiv = (displayMetrics.widthPixels / itemSideLength);

			// Example: a 1080-pixel-wide screen with 300-pixel items gives 3 columns and a
			// 1440-pixel one gives 4; a screen narrower than one item divides to 0, so 3 is kept.
			if (colCountDiv > 0)
			{
				colCount = colCountDiv;
			}
		}

		layoutManager = new GridLayoutManager(this, colCount);

		layoutManager.setItemPrefetchEnabled(true);

		// The lookup gets the same count, so headers span the full row.
		layoutManager.setSpanSizeLookup(new SpanSizeProvider(colCount));

		recyclerView = findViewById(R.id.gn);

		// The adapter is a singleton, so these assignments replace whatever listeners an earlier
		// activity instance installed.
		VideoListAdapter.INSTANCE.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		VideoListAdapter.INSTANCE.checkClickListener = new ItemCheckListener();
		VideoListAdapter.INSTANCE.nameClickListener = new OpenFolderListener();
		VideoListAdapter.INSTANCE.iconClickListener = new ItemMenuClickListener();
		VideoListAdapter.INSTANCE.selectedIconClickListener = new ItemSelectListener();
		VideoListAdapter.INSTANCE.thumbnailClickListener = new OpenVideoListener();
		VideoListAdapter.INSTANCE.thumbnailLongClickListener = new ItemLongClickListener();

		recyclerView.setAdapter(VideoListAdapter.INSTANCE);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addOnScrollListener(new ScrollStateListener());

		recyclerView.postDelayed
				(
					new RecyclerViewHeightRunnable(this),
					500L
				);

		// Use pre-defined grid item dimensions
		headerHeight = getResources().getDimensionPixelSize(R.dimen.x);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.a);

		// Sets the toolbar items for the current state before the observer is registered; later
		// changes arrive through the observer.
		updateMenuItems();

		VideoListAdapter.INSTANCE.registerAdapterDataObserver(dataObserver);

		// Register the receiver for scan service broadcasts.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_MESSAGE"));

		ThumbnailLoader.instance.init(this);

		// On a fresh start with an empty list, request permissions and start a scan.
		requestPermissionsAndStart((savedInstanceState == null && VideoListAdapter.INSTANCE.getItemCount() < 1), 1);

		// Ad setup is guarded, so an ad failure leaves the screen usable with null ad fields.
		try
		{
			bannerAd = new BannerAdController(this, true, true);

			bannerAd.attachBanner(this, findViewById(R.id.vn), findViewById(R.id.in));
		}
		catch (Throwable ignored)
		{}

		try
		{
			interstitialAd = new InterstitialAdLoader(this, false);
		}
		catch (Throwable ignored)
		{}
	}

	public void startScanService(int action)
	{
		// A request made while scanRunning is set is ignored.
		if (!scanRunning)
		{
			Intent serviceIntent = new Intent(this, BackgroundService.class);

			// Action 2 starts the service with a "SERVICE_MESSAGE" extra of 2, but it neither sets
			// scanRunning nor clears the list.
			if (action == 2)
			{
				serviceIntent.putExtra("SERVICE_MESSAGE", 2);

				// Failures to start the service are ignored.
				try
				{
					// From Android 8 on, a service started from the background must be started as
					// a foreground service, hence the version check.
					if (IntentHelper.isOreoOrNewer())
					{
						startForegroundService(serviceIntent);
					}
					else
					{
						startService(serviceIntent);
					}
				}
				catch (Exception ignored)
				{}
			}
			else
			{
				// The flag is set and the list emptied before the service starts, so the toolbar
				// and scroll buttons update at once.
				scanRunning = true;

				VideoListAdapter.INSTANCE.setItems(null);

				updateMenuItems();
				updateNavButtonVisibility();

				try
				{
					if (IntentHelper.isOreoOrNewer())
					{
						startForegroundService(serviceIntent);
					}
					else
					{
						startService(serviceIntent);
					}
				}
				catch (Exception ex)
				{
					// A failed start clears the flag again.
					scanRunning = false;
				}
			}
		}
	}

	private void stopScanService()
	{
		scanRunning = false;

		updateMenuItems();
		updateNavButtonVisibility();

		try
		{
			stopService(new Intent(this, BackgroundService.class));
		}
		catch (Exception ignored)
		{}
	}

	// items that may be shown/hidden
	private void updateMenuItems()
	{
		if (spinnerItem != null && removeItem != null && sortItem != null)
		{
			if (scanRunning)
			{
				// While scanning, the item shows the action view from layout k, and delete and
				// sort are hidden.
				spinnerItem.setActionView(R.layout.k);
				removeItem.setVisible(false);
				sortItem.setVisible(false);
			}
			else
			{
				// An empty list hides delete and sort; otherwise sort is shown and delete appears
				// only when totalCount is positive.
				if (VideoListAdapter.INSTANCE.getItemCount() < 1)
				{
					spinnerItem.setActionView(null);
					removeItem.setVisible(false);
					sortItem.setVisible(false);
				}
				else
				{
					spinnerItem.setActionView(null);
					removeItem.setVisible(VideoListAdapter.INSTANCE.totalCount > 0);
					sortItem.setVisible(true);
				}
			}
		}
	}

	// hide the buttons when no items are displayed.
	private void updateNavButtonVisibility()
	{
		if (layoutManager != null && scrollUpButton != null && scrollDownButton != null && pageIndicator != null)
		{
			// Both laid-out children and adapter items are required, so a non-empty adapter before
			// its first layout still hides the buttons.
			if (layoutManager.getChildCount() >= 1 && VideoListAdapter.INSTANCE.getItemCount() >= 1)
			{
				scrollUpButton.setVisibility(View.VISIBLE);
				scrollDownButton.setVisibility(View.VISIBLE);
				pageIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				scrollUpButton.setVisibility(View.GONE);
				scrollDownButton.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);
			}
		}
	}

	// Shows the group of the first visible item against the last group.
	private void updatePageIndicator()
	{
		if (layoutManager != null && pageIndicator != null)
		{
			View firstChild;
			if (layoutManager.getChildCount() < 1)
			{
				firstChild = null;
			}
			else
			{
				firstChild = layoutManager.getChildAt(0);
			}

			Object firstTag;
			if (firstChild == null)
			{
				firstTag = null;
			}
			else
			{
				firstTag = firstChild.getTag();
			}

			// With no child, or an untagged first child, -1 is passed to countHeadersUpTo.
			int firstItemPosition = firstTag instanceof Integer ? (Integer) firstTag : -1;

			int firstPageCount = VideoListAdapter.INSTANCE.countHeadersUpTo(firstItemPosition);

			// The total is the header count up to the last position; formatRange joins the two
			// counts with " / " between them.
			int lastPageCount = VideoListAdapter.INSTANCE.countHeadersUpTo(VideoListAdapter.INSTANCE.getItemCount() - 1);

			CharSequence rangeText = TextFormat.formatRange(null, firstPageCount, lastPageCount, " / ");

			pageIndicator.setText(rangeText);
		}
	}

	private void showDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.h);

		CharSequence[] messageLines = new CharSequence[2];
		messageLines[0] = getString(R.string.kx);

		// The second message line shows the count and the formatted total size, separated by " /
		// ".
		String countText = Integer.toString(VideoListAdapter.INSTANCE.totalCount);
		CharSequence sizeText = TextFormat.formatSize(VideoListAdapter.INSTANCE.totalSize);

		StringBuilder summary = new StringBuilder();
		if (countText != null)
		{
			summary.append(countText);
		}
		summary.append(" / ");
		if (sizeText != null)
		{
			summary.append(sizeText);
		}
		messageLines[1] = summary;

		// The confirm button hands off to ConfirmClickListener with this activity; the cancel
		// button just closes the dialog.
		builder.setMessage(TextFormat.joinLines(messageLines))
				.setPositiveButton(R.string.x, new ConfirmClickListener(this))
				.setNegativeButton(R.string.e, null)
				.show();
	}

	private void showSortDialog()
	{
		View dialogView = LayoutInflater.from(this).inflate(R.layout.w, null);

		if (dialogView != null)
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.t).setView(dialogView).show();

			// The listener is built after show so that it holds the dialog it must dismiss.
			SortDialogListener sortListener = new SortDialogListener(dialog);
			dialogView.findViewById(R.id.hn).setOnClickListener(sortListener);
			dialogView.findViewById(R.id.bb).setOnClickListener(sortListener);
			dialogView.findViewById(R.id.qb).setOnClickListener(sortListener);
			dialogView.findViewById(R.id.kb).setOnClickListener(sortListener);

			// Mark the active sort and its direction.
			Comparator currentComparator = VideoListAdapter.INSTANCE.comparator;

			// Each of the four rows follows the same pattern: the ascending and descending
			// comparators show the marker with different drawables, and any other sort hides it.
			if (currentComparator instanceof NameAscComparator)
			{
				showSortIcon(dialogView, R.id.zn, View.VISIBLE, R.id.ab).setImageResource(R.drawable.zq);
			}
			else if (currentComparator instanceof NameDescComparator)
			{
				showSortIcon(dialogView, R.id.zn, View.VISIBLE, R.id.ab).setImageResource(R.drawable.tq);
			}
			else
			{
				// INVISIBLE keeps the marker's space, so the rows stay aligned.
				showSortIcon(dialogView, R.id.zn, View.INVISIBLE, R.id.ab).setImageDrawable(null);
			}

			if (currentComparator instanceof SizeAscComparator)
			{
				showSortIcon(dialogView, R.id.ob, View.VISIBLE, R.id.pb).setImageResource(R.drawable.zq);
			}
			else if (currentComparator instanceof SizeDescComparator)
			{
				showSortIcon(dialogView, R.id.ob, View.VISIBLE, R.id.pb).setImageResource(R.drawable.tq);
			}
			else
			{
				showSortIcon(dialogView, R.id.ob, View.INVISIBLE, R.id.pb).setImageDrawable(null);
			}

			if (currentComparator instanceof DateAscComparator)
			{
				showSortIcon(dialogView, R.id.xb, View.VISIBLE, R.id.jb).setImageResource(R.drawable.zq);
			}
			else if (currentComparator instanceof DateDescComparator)
			{
				showSortIcon(dialogView, R.id.xb, View.VISIBLE, R.id.jb).setImageResource(R.drawable.tq);
			}
			else
			{
				showSortIcon(dialogView, R.id.xb, View.INVISIBLE, R.id.jb).setImageDrawable(null);
			}

			if (currentComparator instanceof CollatedNameComparator)
			{
				showSortIcon(dialogView, R.id.tb, View.VISIBLE, R.id.ub).setImageResource(R.drawable.zq);
			}
			else if (currentComparator instanceof CollatedNameDescComparator)
			{
				showSortIcon(dialogView, R.id.tb, View.VISIBLE, R.id.ub).setImageResource(R.drawable.tq);
			}
			else
			{
				showSortIcon(dialogView, R.id.tb, View.INVISIBLE, R.id.ub).setImageDrawable(null);
			}
		}
	}

	/**
	 * Sets the marker view's visibility and returns the row's icon view for the caller to fill;
	 * both ids must exist in the inflated layout, and the second must be an ImageView.
	 */
	private static ImageView showSortIcon(View root, int markerId, int visibility, int iconId)
	{
		root.findViewById(markerId).setVisibility(visibility);
		return (ImageView) root.findViewById(iconId);
	}

	// Finds the first visible item of the first column and the offset to scroll from.
	private Dimensions findScrollAnchor(boolean isScrollingUp)
	{
		if (layoutManager == null)
		{
			return null;
		}

		Dimensions anchor = null;

		int anchorSide = 0;

		// Despite its name this is the child count; children are walked in layout order, and the
		// first matching first-column child wins.
		int lastVisibleItemIndex = layoutManager.getChildCount();

		for (int index = 0; index < lastVisibleItemIndex; index++)
		{
			View currentItemContainer = layoutManager.getChildAt(index);

			if (currentItemContainer != null)
			{
				int currentItemLeft = currentItemContainer.getLeft();
				int currentItemWidth = currentItemContainer.getWidth();

				// first column only
				if (currentItemLeft < currentItemWidth)
				{
					Object currentTag = currentItemContainer.getTag();

					if (currentTag instanceof Integer)
					{
						int currentPosition = (int) currentTag;

						// The row kind is told apart by which child id the view contains; a
						// first-column view with neither id is skipped.
						if (currentItemContainer.findViewById(R.id.e) != null)
						{
							// sub-header

							if (isScrollingUp)
							{
								// Scrolling up anchors one position before the header and uses the
								// header's own top as the offset.
								currentPosition--;

								anchorSide = currentItemContainer.getTop();
								anchor = new Dimensions(currentPosition, anchorSide);
							}
							else
							{
								currentPosition++;

								// Scrolling down from a header steps past it: the position moves
								// to the next item and the offset adds one header height.
								anchorSide = headerHeight + currentItemContainer.getTop();
								anchor = new Dimensions(currentPosition, anchorSide);
							}

							break;
						}
						else if (currentItemContainer.findViewById(R.id.x) != null)
						{
							// content

							if (isScrollingUp)
							{
								currentPosition--;

								anchorSide = currentItemContainer.getTop();
								anchor = new Dimensions(currentPosition, anchorSide);
							}
							else
							{
								// A content row anchors at itself when going down, but one
								// position earlier when going up.
								anchorSide = currentItemContainer.getTop();
								anchor = new Dimensions(currentPosition, anchorSide);
							}

							break;
						}
					}
				}
			}
		}

		// Null when no first-column child with an Integer tag matches, which makes both scroll
		// buttons skip scrolling.
		return anchor;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem)
	{
		// Only the about item starts an activity; any selection closes the drawer and is reported
		// as handled.
		if (menuItem.getItemId() == R.id.nav_about)
		{
			IntentHelper.startActivitySafely(this, new Intent(this, AboutActivity.class));
		}

		drawerLayout.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		if (drawerLayout != null)
		{
			// Back closes an open drawer instead of leaving the screen.
			if (drawerLayout.isDrawerOpen(Gravity.START))
			{
				drawerLayout.closeDrawer(Gravity.START, true);
				return;
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// A null bannerAd throws here, and the catch absorbs it.
			AdView localAdView = bannerAd.adView;
			if(localAdView != null)
			{
				localAdView.destroy();
			}
		}
		catch(Throwable ignored)
		{}

		// Unregistering from the singleton adapter and the broadcast manager stops callbacks from
		// reaching this destroyed activity.
		VideoListAdapter.INSTANCE.unregisterAdapterDataObserver(dataObserver);

		// Unregister the receiver for every action.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

		ThumbnailLoader.instance.init(this);

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		try
		{
			AdView localAdView = bannerAd.adView;
			if(localAdView != null)
			{
				localAdView.pause();
			}
		}
		catch(Throwable ignored)
		{}

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 101 is the request code passed by requestPermissionsAndStart.
		if (requestCode == 101)
		{
			String[] unapprovedPermissions = null;

			if (permissions != null && grantResults != null)
			{
				// Only indexes present in both arrays are checked; granted entries are set to
				// null, so the remaining ones are the refused permissions.
				int dataLength = permissions.length > grantResults.length ? grantResults.length : permissions.length;

				int requestedCount = 0;

				for (int index = 0; index < dataLength; index++)
				{
					if (permissions[index] != null)
					{
						if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
						{
							permissions[index] = null;
						}
						else
						{
							requestedCount++;
						}
					}
				}

				// Example: two permissions with one refused give requestedCount 1 and a one-entry
				// array, so no scan restarts.
				if (requestedCount > 0)
				{
					unapprovedPermissions = new String[requestedCount];

					int newIndex = 0;

					for (int index = 0; index < permissions.length; index++)
					{
						if (permissions[index] != null)
						{
							unapprovedPermissions[newIndex] = permissions[index];

							newIndex++;
						}
					}
				}
			}

			// Restart the scan once every permission is granted. Empty results mean the request
			// was cancelled.
			if (unapprovedPermissions == null && grantResults != null && grantResults.length > 0)
			{
				// startScanService(0) takes the full-scan path, because any action other than 2
				// clears the list and sets scanRunning.
				stopScanService();
				startScanService(0);
			}
		}
	}

	private void requestPermissionsAndStart(boolean shouldStartImmediately, int action)
	{
		String[] unapprovedPermissions = null;

		boolean pendingRequest = false;

		// Granted entries are set to null in this array itself, and the remaining ones are copied
		// into a new array for the request.
		String[] requestedPermissions = Permissions.PERMISSIONS;

		if (requestedPermissions != null)
		{
			int requestedCount = 0;

			for (int permissionIndex = 0; permissionIndex < requestedPermissions.length; permissionIndex++)
			{
				if (requestedPermissions[permissionIndex] != null)
				{
					if (ContextCompat.checkSelfPermission(this, requestedPermissions[permissionIndex]) == PackageManager.PERMISSION_GRANTED)
					{
						requestedPermissions[permissionIndex] = null;
					}
					else
					{
						requestedCount++;
					}
				}
			}

			if (requestedCount > 0)
			{
				unapprovedPermissions = new String[requestedCount];

				int newIndex = 0;

				// ignore granted permissions, those that remain are pending ones.
				for (int permissionIndex = 0; permissionIndex < requestedPermissions.length; permissionIndex++)
				{
					if (requestedPermissions[permissionIndex] != null)
					{
						unapprovedPermissions[newIndex] = requestedPermissions[permissionIndex];
						newIndex++;
					}
				}

				// While a request is pending, the scan is left to onRequestPermissionsResult,
				// which starts it only once every permission is granted.
				ActivityCompat.requestPermissions(this, unapprovedPermissions, 101);
				pendingRequest = true;
			}
		}

		// Restart the scan when nothing is pending.
		if (!pendingRequest && shouldStartImmediately)
		{
			stopScanService();
			// stopScanService runs first, so scanRunning is false and startScanService does not
			// ignore the call.
			startScanService(action);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		try
		{
			// Resumes the banner after the activity resumes; a missing banner is absorbed by the
			// catch, as in onPause.
			AdView localAdView = bannerAd.adView;
			if(localAdView != null)
			{
				localAdView.resume();
			}
		}
		catch(Throwable ignored)
		{}
	}
}
