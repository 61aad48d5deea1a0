package com.selmevan.unseenvideofinderfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.ui.videolist.VideoListAdapter;
import app.util.Permissions;

/**
 * Starts the app as Android would: MainActivity, then the service that it asks for.
 */
public abstract class AppTestBase
{
	protected Application application;
	protected final ArrayList<ActivityController<?>> activities = new ArrayList<>();
	protected ServiceController<BackgroundService> service;

	@Before
	public void resetApp()
	{
		application = RuntimeEnvironment.getApplication();
		// The app keeps these between starts of the activity; a new process starts without them.
		Permissions.PERMISSIONS[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
		Permissions.PERMISSIONS[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		MainActivity.scanRunning = false;
		VideoListAdapter.INSTANCE.setItems(null);
	}

	@After
	public void destroyActivities()
	{
		if (service != null)
		{
			service.destroy();
		}
		for (ActivityController<?> controller : activities)
		{
			controller.pause().stop().destroy();
		}
	}

	protected void grantStorage()
	{
		shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected <T extends Activity> T launch(Class<T> activityClass)
	{
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		activities.add(controller);
		return controller.get();
	}

	/**
	 * Gives the file video metadata, as the device's media framework would read it.
	 */
	protected static File addVideo(File file, String width, String height, String durationMs)
	{
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
		return file;
	}

	/**
	 * Starts the app with storage granted and lets its first scan finish.
	 */
	protected MainActivity scannedActivity() throws Exception
	{
		grantStorage();
		MainActivity activity = launch(MainActivity.class);
		runStartedService();
		return activity;
	}

	/**
	 * The laid-out view of the list's row at position.
	 */
	protected static View row(Activity activity, int position)
	{
		// past the list's first layout and the height check that follows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600L));
		RecyclerView list = activity.findViewById(R.id.gn);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static boolean clickToolbarItem(Activity activity, int itemId)
	{
		boolean handled = ((Toolbar) activity.findViewById(R.id.a)).getMenu().performIdentifierAction(itemId, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	protected static File storage()
	{
		return Environment.getExternalStorageDirectory();
	}

	protected static File writeFile(File folder, String name, int size) throws Exception
	{
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[size]);
		}
		return file;
	}

	/**
	 * Runs the service that the activity started, as Android would, until its task has ended and
	 * its broadcast has been handled.
	 */
	protected BackgroundService runStartedService() throws Exception
	{
		Intent intent = shadowOf(application).getNextStartedService();
		if (intent == null)
		{
			return null;
		}
		if (service != null)
		{
			service.destroy();
		}
		service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		BackgroundService runningService = service.get();
		finish(runningService.scanThread);
		return runningService;
	}

	protected static void finish(Thread thread) throws Exception
	{
		long end = System.currentTimeMillis() + 20000L;
		while (thread.isAlive() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(10L);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The text of the newest message shown over the activity.
	 */
	protected static String shownMessage(Activity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<TextView> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), R.id.snackbar_text, found);
		return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
	}

	private static void collect(View view, int id, ArrayList<TextView> found)
	{
		if (view.getId() == id && view instanceof TextView)
		{
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
			{
				collect(((ViewGroup) view).getChildAt(index), id, found);
			}
		}
	}
}
