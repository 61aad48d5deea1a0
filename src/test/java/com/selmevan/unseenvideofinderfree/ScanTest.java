/*
 * Drives full scans through MainActivity and BackgroundService and checks what reaches the shared
 * VideoListAdapter. A scan starts only once storage permission is granted. runStartedService then
 * runs the started service, after which the list, the shown message and the toolbar's action view
 * reflect the result. Other tests cover a scan with no videos, unreadable storage, a service
 * destroyed mid-scan and a rescan from the toolbar.
 */
package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import app.scan.FileScanTask;
import app.scan.ScanThread;
import app.ui.videolist.VideoListAdapter;
import app.video.model.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase
{
	/**
	 * Item vb has an action view right after launch and none once the scan has finished.
	 */
	private static MenuItem spinner(MainActivity activity)
	{
		return ((Toolbar) activity.findViewById(R.id.a)).getMenu().findItem(R.id.vb);
	}

	@Test
	public void scanListsVideosByFolder() throws Exception
	{
		File movies = new File(storage(), "Movies");
		File hidden = new File(storage(), ".hidden");
		File b = writeFile(movies, "b.mp4", 3000);
		addVideo(b, "640", "480", "125000");
		// The uppercase .MKV extension is still taken as a video, while notes.txt is left out of
		// the list.
		addVideo(writeFile(movies, "a.MKV", 10), "1920", "1080", "5000");
		writeFile(movies, "notes.txt", 10);
		File broken = writeFile(movies, "broken.avi", 10);
		// Reading metadata for broken.avi throws, so the file is listed but flagged corrupt.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException("not a video"));
		// Videos inside a dot-folder are listed too.
		addVideo(writeFile(hidden, "c.webm", 20), "320", "240", "1000");
		grantStorage();

		MainActivity activity = launch(MainActivity.class);
		assertNotNull(spinner(activity).getActionView());
		BackgroundService service = runStartedService();

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Scanning for videos\u2026", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ArrayList<VideoItem> items = VideoListAdapter.INSTANCE.visibleItems;
		// Two headers plus four videos: .hidden sorts before Movies, and within Movies the names
		// run a.MKV, b.mp4, broken.avi.
		assertEquals(6, items.size());
		assertHeader(items.get(0), hidden, 1);
		assertEquals("c.webm", items.get(1).name);
		assertHeader(items.get(2), movies, 3);
		assertEquals("a.MKV", items.get(3).name);
		VideoItem video = items.get(4);
		assertEquals(0, video.type);
		assertEquals(movies.getPath(), video.path);
		assertEquals("b.mp4", video.name);
		assertEquals(3000L, video.size);
		assertEquals(b.lastModified(), video.modified);
		assertEquals(640, video.width);
		assertEquals(480, video.height);
		// The duration string 125000 is in milliseconds and is stored as 125 seconds.
		assertEquals(125L, video.duration);
		assertFalse(video.isCorrupt);
		assertEquals("broken.avi", items.get(5).name);
		assertTrue(items.get(5).isCorrupt);

		assertEquals("Scan finished", shownMessage(activity));
		// Finishing clears the action view and the running flag.
		assertNull(spinner(activity).getActionView());
		assertFalse(MainActivity.scanRunning);
	}

	private static void assertHeader(VideoItem header, File folder, int totalCount)
	{
		assertEquals(1, header.type);
		assertEquals(folder.getPath(), header.path);
		assertEquals(totalCount, header.totalCount);
	}

	@Test
	public void scanWithoutVideosSaysSo() throws Exception
	{
		writeFile(new File(storage(), "Documents"), "notes.txt", 10);
		grantStorage();

		MainActivity activity = launch(MainActivity.class);
		runStartedService();

		assertEquals("Scan finished\nNo videos found", shownMessage(activity));
		assertEquals(0, VideoListAdapter.INSTANCE.getItemCount());
	}

	@Test
	public void unreadableStorageIsReported() throws Exception
	{
		// The storage root itself is deleted, not just emptied.
		deleteAll(storage());
		grantStorage();

		MainActivity activity = launch(MainActivity.class);
		runStartedService();

		assertEquals("Storage cannot be read", shownMessage(activity));
	}

	private static void deleteAll(File file)
	{
		// Children go first because File.delete cannot remove a directory that still has entries.
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteAll(child);
			}
		}
		file.delete();
	}

	@Test
	public void scanWaitsForPermissions() throws Exception
	{
		MainActivity activity = launch(MainActivity.class);
		// Without the grant no service starts, and the activity asks with request code 101.
		// Answering that code with both permissions granted then starts the scan.
		assertNull(shadowOf(application).getNextStartedService());
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

		grantStorage();
		activity.onRequestPermissionsResult(101,
				new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		assertNotNull(runStartedService());
		assertEquals("Scan finished\nNo videos found", shownMessage(activity));
	}

	@Test
	public void destroyedServiceEndsScanSilently() throws Exception
	{
		addVideo(writeFile(storage(), "a.mp4", 10), "1", "1", "1000");
		grantStorage();
		MainActivity activity = launch(MainActivity.class);

		ScanThread thread;
		// Starting the service runs the main looper once more; the task cannot walk before that.
		synchronized (FileScanTask.syncObject)
		{
			service = Robolectric.buildService(BackgroundService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
			thread = service.get().scanThread;
		}
		// The test holds the main thread, so the walk is done once the task waits for its delivery.
		long end = System.currentTimeMillis() + 5000L;
		// Polls every 5 ms for up to 5 seconds, stopping early if the thread dies.
		while (thread.getState() != Thread.State.WAITING && thread.isAlive() && System.currentTimeMillis() < end)
		{
			thread.join(5L);
		}
		assertEquals("scan thread " + thread.getState(), Thread.State.WAITING, thread.getState());
		// Destroying the service while the task waits must end the thread within 5 seconds and
		// post nothing: no list and no message.
		service.destroy();
		service = null;
		thread.join(5000L);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse("scan thread " + thread.getState(), thread.isAlive());
		assertNull(VideoListAdapter.INSTANCE.visibleItems);
		assertNull(shownMessage(activity));
	}

	@Test
	public void scanItemStartsNewScan() throws Exception
	{
		grantStorage();
		MainActivity activity = launch(MainActivity.class);
		// The first scan sees empty storage. The file is added afterwards, so only the second
		// scan, started by item vb, can find it.
		runStartedService();
		File movies = new File(storage(), "Movies");
		addVideo(writeFile(movies, "new.mp4", 10), "1", "1", "1000");

		assertTrue(clickToolbarItem(activity, R.id.vb));
		runStartedService();

		// One header for Movies and the new video.
		assertEquals(2, VideoListAdapter.INSTANCE.getItemCount());
		assertEquals("new.mp4", VideoListAdapter.INSTANCE.getItem(1).name);
	}
}
