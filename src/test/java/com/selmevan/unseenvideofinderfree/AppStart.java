/*
 * Runs the real startup through scannedActivity, which grants storage and waits for the first
 * scan, then gives the main looper and the background threads about a simulated second to settle.
 * Instead of reading the laid-out screen, it binds a fresh view holder for every adapter position,
 * so rows that would sit off screen are printed too. appendTexts gathers each row's texts
 * depth-first, and the window's decor view is drawn into a bitmap for the PNG.
 */
package com.selmevan.unseenvideofinderfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import app.ui.videolist.VideoListAdapter;

/**
 * Starts the app on a simulated device whose external storage holds the files of the folder
 * given as -Dvideos.dir, then prints what the screen shows and writes target/screen.png.
 * Run it with: mvn test -Dtest=AppStart -Dvideos.dir=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		String folder = System.getProperty("videos.dir");
		if (folder != null)
		{
			// Without the property, the default simulated external storage is used.
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder).toAbsolutePath());
		}
		MainActivity activity = scannedActivity();
		// 50 rounds of 20 ms looper time let delayed posts fire, and the 10 ms real sleeps let
		// worker threads post their results.
		for (int frame = 0; frame < 50; frame++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L));
			Thread.sleep(10L);
		}

		StringBuilder shown = new StringBuilder("Toolbar:");
		Toolbar toolbar = activity.findViewById(R.id.a);
		for (int index = 0; index < toolbar.getMenu().size(); index++)
		{
			MenuItem item = toolbar.getMenu().getItem(index);
			if (item.isVisible())
			{
				// "(spinner)" marks a visible item whose action view is set.
				shown.append(" [").append(item.getTitle()).append(item.getActionView() != null ? " (spinner)" : "").append(']');
			}
		}
		System.out.println(shown);

		RecyclerView list = activity.findViewById(R.id.gn);
		VideoListAdapter adapter = VideoListAdapter.INSTANCE;
		for (int position = 0; position < adapter.getItemCount(); position++)
		{
			// A new holder per position prints every row, whether or not the RecyclerView laid it
			// out.
			RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
			adapter.onBindViewHolder(holder, position);
			// View type 1 is printed as a folder, and the other types as indented videos.
			StringBuilder line = new StringBuilder(adapter.getItemViewType(position) == 1 ? "Folder:" : "    Video:");
			appendTexts(holder.itemView, line);
			System.out.println(line);
		}
		System.out.println("Message: " + shownMessage(activity));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; under GraphicsMode NATIVE, draw
		// produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder has to exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}

	private static void appendTexts(View view, StringBuilder line)
	{
		// Children are visited in order, so texts print in layout order.
		if (view instanceof TextView)
		{
			line.append(" [").append(((TextView) view).getText()).append(']');
		}
		else if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
			{
				appendTexts(((ViewGroup) view).getChildAt(index), line);
			}
		}
	}
}
