/*
 * Each test writes small files to the simulated storage and, where needed, gives them metadata or
 * frames through the retriever shadow. It runs the first scan with scannedActivity and then
 * reaches laid-out rows through row(), which advances the looper 600 ms. With a single folder,
 * position 0 is its header and the videos follow from 1. Thumbnails are decoded on another thread
 * and reach the ImageView through the main looper, so thumbnail tests poll with shownFrame rather
 * than asserting right away.
 */
package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.ui.videolist.VideoListAdapter;
import app.util.TextFormat;
import app.util.ThumbnailLoader;
import app.video.model.VideoItem;

/**
 * The list's jobs on a wide screen that shows every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h1200dp")
public class ListTest extends AppTestBase
{
	/**
	 * Advances simulated time so delayed posts on the main looper run.
	 */
	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void videoCellShowsNameDetailsAndThumbnail() throws Exception
	{
		File movies = new File(storage(), "Movies");
		// 1536 bytes is expected as "1.50 KB" (1536 / 1024 = 1.5), and 3725000 ms as "01:02:05"
		// (3725 s is 1 h 2 min 5 s).
		File video = addVideo(writeFile(movies, "a.mp4", 1536), "640", "480", "3725000");
		// Robolectric keys the retriever's default frame at 1 us.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1L, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		MainActivity activity = scannedActivity();

		View cell = row(activity, 1);
		assertEquals("a.mp4", text(cell, R.id.g));
		// The details stay hidden until the row's R.id.t is tapped.
		assertEquals(View.GONE, cell.findViewById(R.id.u).getVisibility());

		cell.findViewById(R.id.t).performClick();
		// Half a second after the tap, all four detail views show.
		idle(500L);
		for (int id : new int[] {R.id.u, R.id.i, R.id.y, R.id.d})
		{
			assertEquals(View.VISIBLE, cell.findViewById(id).getVisibility());
		}
		assertEquals("1.50 KB", text(cell, R.id.u));
		assertEquals(TextFormat.formatDateTime(video.lastModified()), text(cell, R.id.i));
		assertEquals("01:02:05", text(cell, R.id.y));
		assertEquals("640 x 480", text(cell, R.id.d));
		// Three seconds later, the details have hidden themselves again.
		idle(3000L);
		assertEquals(View.GONE, cell.findViewById(R.id.u).getVisibility());

		ImageView thumbnail = cell.findViewById(R.id.j);
		// decoded off the main thread, scaled to fit the medium thumbnail side (160 px here)
		Bitmap bitmap = shownFrame(thumbnail, 80);
		// 400 x 200 scaled to fit 160 gives a factor of 0.4, hence 160 x 80.
		assertEquals(160, bitmap.getWidth());
		assertEquals(80, bitmap.getHeight());
		// A readable video draws at full alpha; the corrupt case below expects 63.
		assertEquals(255, thumbnail.getImageAlpha());
	}

	/**
	 * What the view shows once it shows an image of that height (a 48 px icon until then), or
	 * after 4 s.
	 */
	private static Bitmap shownFrame(ImageView view, int height) throws Exception
	{
		// Up to 200 rounds of 20 ms looper time and 5 ms real sleep, ending early once the height
		// matches; the casts expect a BitmapDrawable throughout.
		for (int tries = 0; tries < 200 && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() != height; tries++)
		{
			idle(20L);
			Thread.sleep(5L);
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void reboundThumbnailShowsItsNewVideo() throws Exception
	{
		File movies = new File(storage(), "Movies");
		File a = addVideo(writeFile(movies, "a.mp4", 10), "1", "1", "1000");
		File b = addVideo(writeFile(movies, "b.mp4", 10), "1", "1", "1000");
		ShadowMediaMetadataRetriever.addFrame(a.getPath(), 1L, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addFrame(b.getPath(), 1L, Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
		MainActivity activity = scannedActivity();
		VideoListAdapter adapter = VideoListAdapter.INSTANCE;
		// The holder is created apart from the list's own layout, so only the binds below touch
		// it.
		RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) activity.findViewById(R.id.gn), adapter.getItemViewType(1));
		ThumbnailLoader loader = ThumbnailLoader.instance;
		// The loader is initialised with this activity before the first bind so it can start
		// decoding.
		loader.init(activity);

		adapter.bindViewHolder(holder, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// a.mp4's frame is decoded and waits to be shown when the row is bound to b.mp4
		for (int tries = 0; tries < 400 && !loader.handler.hasMessages(80050202); tries++)
		{
			Thread.sleep(5L);
		}
		// Rebinding to b.mp4 before a.mp4's frame is shown, so the view must end with b's 200 x
		// 400 frame fitted to 80 x 160.
		adapter.bindViewHolder(holder, 2);

		assertEquals(80, shownFrame((ImageView) holder.itemView.findViewById(R.id.j), 160).getWidth());
	}

	@Test
	public void thumbnailsLoadAfterScreenIsRecreated() throws Exception
	{
		File video = addVideo(writeFile(storage(), "a.mp4", 10), "1", "1", "1000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1L, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		MainActivity activity = scannedActivity();
		row(activity, 1);

		// a row bound just before the screen turns leaves the loader's start queued
		ThumbnailLoader.instance.scheduleScan();
		// Recreating through the stored controller builds a new MainActivity while
		// ThumbnailLoader.instance stays the same object.
		MainActivity recreated = (MainActivity) activities.get(0).recreate().get();

		// The recreated screen's row still gets the 160 x 80 frame.
		assertEquals(160, shownFrame((ImageView) row(recreated, 1).findViewById(R.id.j), 80).getWidth());
	}

	@Test
	public void corruptVideoThumbnailIsFaint() throws Exception
	{
		File broken = writeFile(storage(), "broken.mp4", 10);
		// The retriever throws for this file, so the scan keeps it as a corrupt row.
		ShadowMediaMetadataRetriever.addException(org.robolectric.shadows.util.DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
		MainActivity activity = scannedActivity();

		// 63 out of 255 alpha makes the corrupt row's thumbnail faint.
		assertEquals(63, ((ImageView) row(activity, 1).findViewById(R.id.j)).getImageAlpha());
	}

	@Test
	public void thumbnailsPauseWhileListScrolls() throws Exception
	{
		addVideo(writeFile(storage(), "a.mp4", 10), "1", "1", "1000");
		MainActivity activity = scannedActivity();
		row(activity, 1);

		((RecyclerView) activity.findViewById(R.id.gn)).smoothScrollBy(0, 50);
		assertTrue(ThumbnailLoader.instance.paused);
		idle(2000L);
		assertFalse(ThumbnailLoader.instance.paused);
	}

	@Test
	public void thumbnailTapOpensVideo() throws Exception
	{
		File video = addVideo(writeFile(storage(), "a.mp4", 10), "1", "1", "1000");
		MainActivity activity = scannedActivity();

		row(activity, 1).findViewById(R.id.j).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		assertEquals(Uri.fromFile(video), intent.getData());
	}

	@Test
	public void selectionTogglesVideosAndFolders() throws Exception
	{
		File movies = new File(storage(), "Movies");
		addVideo(writeFile(movies, "a.mp4", 100), "1", "1", "1000");
		addVideo(writeFile(movies, "b.mp4", 200), "1", "1", "1000");
		MainActivity activity = scannedActivity();
		VideoListAdapter adapter = VideoListAdapter.INSTANCE;

		// A long click on the thumbnail checks the row; the header then shows "1 / 2" and the
		// totals count one video of 100 bytes.
		assertTrue(row(activity, 1).findViewById(R.id.j).performLongClick());
		assertTrue(adapter.getItem(1).isChecked);
		assertNotNull(((ImageView) row(activity, 1).findViewById(R.id.k)).getDrawable());
		assertEquals("1 / 2", text(row(activity, 0), R.id.z));
		assertEquals(1, adapter.totalCount);
		assertEquals(100L, adapter.totalSize);

		// Clicking R.id.k unchecks the row, clears its mark, and returns the header to plain "2".
		row(activity, 1).findViewById(R.id.k).performClick();
		assertFalse(adapter.getItem(1).isChecked);
		assertNull(((ImageView) row(activity, 1).findViewById(R.id.k)).getDrawable());
		assertEquals("2", text(row(activity, 0), R.id.z));

		// The header's checkbox checks both rows, so the total is 100 + 200 = 300 bytes.
		row(activity, 0).findViewById(R.id.m).performClick();
		assertTrue(adapter.getItem(1).isChecked && adapter.getItem(2).isChecked);
		assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.m)).isChecked());
		assertEquals("2 / 2", text(row(activity, 0), R.id.z));
		assertEquals(300L, adapter.totalSize);

		// A second click on the header's checkbox unchecks both rows and brings the count back to
		// 0.
		row(activity, 0).findViewById(R.id.m).performClick();
		assertFalse(adapter.getItem(1).isChecked || adapter.getItem(2).isChecked);
		assertEquals(0, adapter.totalCount);
	}

	@Test
	public void folderHeaderOpensAndSharesFolder() throws Exception
	{
		File movies = new File(storage(), "Movies");
		File a = addVideo(writeFile(movies, "a.mp4", 10), "1", "1", "1000");
		addVideo(writeFile(movies, "b.mp4", 10), "1", "1", "1000");
		MainActivity activity = scannedActivity();

		// R.id.nn on the header views the folder itself.
		row(activity, 0).findViewById(R.id.nn).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(movies), open.getData());

		row(activity, 0).findViewById(R.id.on).performClick();
		// With nothing checked, the popup hides R.id.qo; once a.mp4 is checked it shows, and
		// sharing sends only a.mp4.
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.qo).isVisible());

		row(activity, 1).findViewById(R.id.j).performLongClick();
		row(activity, 0).findViewById(R.id.on).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(popup.getMenu().findItem(R.id.qo).isVisible());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.qo));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		assertEquals(Uri.fromFile(a), streams.get(0));

		// only a file manager that takes folders by another type is installed
		ComponentName files = new ComponentName("org.example.files", "org.example.files.Browse");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("inode/directory");
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(files);
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(files, filter);
		// With activity checks on, an intent that resolves to no activity fails instead of being
		// recorded.
		shadowOf(application).checkActivities(true);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.fo));
		Intent anyType = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(movies), anyType.getData());
		assertEquals("*/*", anyType.getType());
	}

	private static String names()
	{
		StringBuilder names = new StringBuilder();
		for (VideoItem item : VideoListAdapter.INSTANCE.visibleItems)
		{
			// Headers print as "|" and videos as name plus space; trim drops the last space.
			names.append(item.type == 1 ? "|" : item.name + " ");
		}
		return names.toString().trim();
	}

	private static AlertDialog openSortDialog(MainActivity activity)
	{
		clickToolbarItem(activity, R.id.db);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sortDialogSortsAndReverses() throws Exception
	{
		File movies = new File(storage(), "Movies");
		// Sizes are Été 100, a 200, b 300, C 400; times run Été 1,000,000 < C 2,000,000 < b
		// 3,000,000 < a 4,000,000 ms.
		writeFile(movies, "b.mp4", 300).setLastModified(3000000L);
		writeFile(movies, "\u00C9t\u00E9.mp4", 100).setLastModified(1000000L);
		writeFile(movies, "a.mp4", 200).setLastModified(4000000L);
		writeFile(movies, "C.mp4", 400).setLastModified(2000000L);
		MainActivity activity = scannedActivity();

		openSortDialog(activity).findViewById(R.id.bb).performClick();
		// The order of the sizes, 100 to 400.
		assertEquals("|\u00C9t\u00E9.mp4 a.mp4 b.mp4 C.mp4", names());

		AlertDialog dialog = openSortDialog(activity);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ob).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.zn).getVisibility());
		assertNotNull(((ImageView) dialog.findViewById(R.id.pb)).getDrawable());
		// Picking the same option again reverses the order.
		dialog.findViewById(R.id.bb).performClick();
		assertEquals("|C.mp4 b.mp4 a.mp4 \u00C9t\u00E9.mp4", names());

		openSortDialog(activity).findViewById(R.id.hn).performClick();
		assertEquals("|C.mp4 a.mp4 b.mp4 \u00C9t\u00E9.mp4", names());
		openSortDialog(activity).findViewById(R.id.kb).performClick();
		// The names once the accent is dropped and case ignored: a, b, c, ete.
		assertEquals("|a.mp4 b.mp4 C.mp4 \u00C9t\u00E9.mp4", names());
		openSortDialog(activity).findViewById(R.id.qb).performClick();
		// The order of the modification times, oldest first.
		assertEquals("|\u00C9t\u00E9.mp4 C.mp4 b.mp4 a.mp4", names());
	}

	/**
	 * This test overrides the class's screen with a 320 x 470 dp one, where three headers and nine
	 * videos need the scroll buttons the test asserts.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void scrollButtonsMoveBetweenFolders() throws Exception
	{
		for (String folder : new String[] {"A", "B", "C"})
		{
			for (String name : new String[] {"1.mp4", "2.mp4", "3.mp4"})
			{
				addVideo(writeFile(new File(storage(), folder), name, 10), "1", "1", "1000");
			}
		}
		MainActivity activity = scannedActivity();
		row(activity, 0);
		TextView indicator = activity.findViewById(R.id.jn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.kn).getVisibility());
		// The indicator counts folders, and the list starts at the first of three.
		assertEquals("1 / 3", indicator.getText().toString());

		// R.id.kn moves the list to the next folder, and R.id.ln moves it back.
		activity.findViewById(R.id.kn).performClick();
		assertEquals("2 / 3", indicator.getText().toString());
		activity.findViewById(R.id.ln).performClick();
		assertEquals("1 / 3", indicator.getText().toString());
	}
}
