/*
 * Checks that removing checked videos deletes exactly those files when confirmed and nothing when
 * cancelled. checkThreeVideos scans two folders and checks three of the four videos.
 * openRemoveDialog opens the confirmation and checks its summary, and each test then presses one
 * dialog button. A confirmed removal only takes effect after the main looper is idled and then the
 * started service is run, in that order.
 */
package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.ui.videolist.VideoListAdapter;

/**
 * The tall screen keeps all six list rows laid out, so the rows up to index 5 exist as views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h1200dp")
public class RemoveTest extends AppTestBase
{
	/**
	 * Kept in fields so each test can check afterwards which files still exist.
	 */
	private File a1;
	private File a2;
	private File a3;
	private File b1;

	// Scans A (a1, a2, a3) and B (b1), then checks a1, a2 and b1.
	private MainActivity checkThreeVideos() throws Exception
	{
		a1 = addVideo(writeFile(new File(storage(), "A"), "a1.mp4", 10), "1", "1", "1000");
		a2 = addVideo(writeFile(new File(storage(), "A"), "a2.mp4", 10), "1", "1", "1000");
		a3 = addVideo(writeFile(new File(storage(), "A"), "a3.mp4", 10), "1", "1", "1000");
		b1 = addVideo(writeFile(new File(storage(), "B"), "b1.mp4", 10), "1", "1", "1000");
		MainActivity activity = scannedActivity();
		// Rows run header A (0), a1, a2, a3, header B (4), b1 (5), so indexes 1, 2 and 5 are a1,
		// a2 and b1.
		row(activity, 1).findViewById(R.id.k).performClick();
		row(activity, 2).findViewById(R.id.k).performClick();
		row(activity, 5).findViewById(R.id.j).performLongClick();
		assertTrue(((Toolbar) activity.findViewById(R.id.a)).getMenu().findItem(R.id.yb).isVisible());
		return activity;
	}

	private static AlertDialog openRemoveDialog(MainActivity activity)
	{
		clickToolbarItem(activity, R.id.yb);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Three checked 10-byte files give 3 / 30 B.
		assertEquals("Remove the checked videos from the device?\n3 / 30 B",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void confirmedRemoveDeletesCheckedVideos() throws Exception
	{
		MainActivity activity = checkThreeVideos();

		openRemoveDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click's work is queued on the main looper, and only after idling is there a
		// started service for runStartedService to run.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();

		assertFalse(a1.exists() || a2.exists() || b1.exists());
		assertTrue(a3.exists());
		// Header B goes with its only video, leaving header A, now counting 1, and a3. No video
		// stays checked, so the adapter's count is 0 and item yb is hidden again.
		assertEquals(2, VideoListAdapter.INSTANCE.getItemCount());
		assertEquals(a3.getParent(), VideoListAdapter.INSTANCE.getItem(0).path);
		assertEquals(1, VideoListAdapter.INSTANCE.getItem(0).totalCount);
		assertEquals("a3.mp4", VideoListAdapter.INSTANCE.getItem(1).name);
		assertEquals(0, VideoListAdapter.INSTANCE.totalCount);
		assertFalse(((Toolbar) activity.findViewById(R.id.a)).getMenu().findItem(R.id.yb).isVisible());
		assertEquals("List updated", shownMessage(activity));
	}

	@Test
	public void cancelledRemoveDeletesNothing() throws Exception
	{
		MainActivity activity = checkThreeVideos();

		openRemoveDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Cancelling starts no service, so all four files, all six rows and the three checks stay.
		assertNull(shadowOf(application).getNextStartedService());
		assertTrue(a1.exists() && a2.exists() && a3.exists() && b1.exists());
		assertEquals(6, VideoListAdapter.INSTANCE.getItemCount());
		assertEquals(3, VideoListAdapter.INSTANCE.totalCount);
	}
}
