/*
 * Runs on its own thread while holding ScanThread.syncObject. It walks every root recursively,
 * reads each video's metadata, sorts the videos, and then builds a flat list in which each
 * folder's run of videos follows one counting header row. The list reaches
 * VideoListAdapter.INSTANCE through deliverOnMainThread. A broadcast reports the result: 109 for
 * an unreadable root, otherwise 102 for no videos or 101 for some, sent only when delivery was not
 * cancelled.
 */
package app.scan;

import android.media.MediaMetadataRetriever;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.ui.videolist.VideoListAdapter;
import app.video.model.VideoItem;

/**
 * Lists every video below the given folders, grouped by folder, each group after a header row.
 */
public final class FileScanTask extends ScanThread
{
	/**
	 * Compared with the text after the last dot, lower-cased, so "A.MP4" matches and a name with
	 * no dot never does.
	 */
	private static final String[] VIDEO_EXTENSIONS = {
		"3gp", "mp4", "m4v", "mkv", "webm", "avi", "mov", "wmv", "flv", "mpg", "mpeg", "ts"
	};

	private final ArrayList<File> folders;
	private final LocalBroadcastManager broadcastManager;

	public FileScanTask(ArrayList<File> folders, LocalBroadcastManager broadcastManager)
	{
		this.folders = folders;
		this.broadcastManager = broadcastManager;
	}

	@Override
	public void run()
	{
		synchronized (syncObject)
		{
			ArrayList<VideoItem> videos = new ArrayList<>();

			for (File root : folders)
			{
				// A null root and a root that listFiles cannot read both end up as null here.
				File[] files = (root == null) ? null : root.listFiles();

				if (files == null)
				{
					broadcast(broadcastManager, 109);
					// One unreadable root ends the whole scan, and videos already found under
					// earlier roots are dropped.
					return;
				}

				collectVideos(files, videos);
			}

			// A cancelled walk delivers nothing and broadcasts nothing.
			if (cancelled)
			{
				return;
			}

			// The grouping below opens a header whenever the path differs from the previous
			// video's, so only adjacent videos of one folder share a header.
			Collections.sort(videos);

			// Each folder's videos follow a header row that counts them.
			final ArrayList<VideoItem> items = new ArrayList<>();
			VideoItem header = null;

			for (VideoItem video : videos)
			{
				if (header == null || !header.path.equals(video.path))
				{
					// A header has type 1, the folder path, no name and zeros elsewhere; for
					// example, videos in A, A, B give header A (count 2), two rows, then header B
					// (count 1), one row.
					header = new VideoItem(1, video.path, null, 0L, 0L, 0, 0, 0L);
					items.add(header);
				}

				header.totalCount++;
				items.add(video);
			}

			// This thread blocks here until setItems has run on the main thread or the task is
			// cancelled.
			boolean delivered = deliverOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					VideoListAdapter.INSTANCE.setItems(items);
				}
			});

			if (delivered)
			{
				broadcast(broadcastManager, videos.isEmpty() ? 102 : 101);
			}
		}
	}

	// Walks the files and every folder below them, hidden ones included.
	private void collectVideos(File[] files, ArrayList<VideoItem> videos)
	{
		for (File file : files)
		{
			// Checked once per entry, so a cancel stops even a deep walk quickly.
			if (cancelled)
			{
				return;
			}

			// Any entry that lists as non-null is walked as a folder; an empty folder adds
			// nothing.
			File[] children = file.listFiles();

			if (children != null)
			{
				collectVideos(children, videos);
			}
			else if (isVideo(file.getName()))
			{
				videos.add(readVideo(file));
			}
		}
	}

	private static boolean isVideo(String name)
	{
		int dot = name.lastIndexOf('.');

		return dot >= 0 && Arrays.asList(VIDEO_EXTENSIONS).contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	// A video that the retriever cannot open stays in the list, marked corrupt.
	private static VideoItem readVideo(File file)
	{
		// The parent path is kept apart from the name because grouping compares paths.
		VideoItem video = new VideoItem(0, file.getParent(), file.getName(), file.lastModified(), file.length(), 0, 0, 0L);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			retriever.setDataSource(file.getPath());
			video.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			video.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			// Milliseconds are cut to whole seconds: "3725000" gives 3725.
			video.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L;
		}
		catch (Exception e)
		{
			// Any failure, including a non-numeric value from parseInt, marks the row corrupt but
			// keeps any width or height already read.
			video.isCorrupt = true;
		}
		finally
		{
			try
			{
				// Wrapped in its own try so a failing release cannot lose the item built above.
				retriever.release();
			}
			catch (Exception ignored)
			{}
		}

		return video;
	}

	private static int parseInt(String value)
	{
		// A missing key reads as 0; trim tolerates surrounding spaces.
		return (value == null) ? 0 : Integer.parseInt(value.trim());
	}
}
