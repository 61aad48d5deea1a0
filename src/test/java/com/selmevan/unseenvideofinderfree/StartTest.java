package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase
{
	@Test
	public void mainActivityLaunches()
	{
		MainActivity activity = launch(MainActivity.class);

		Toolbar toolbar = activity.findViewById(R.id.a);
		assertTrue(toolbar.getMenu().findItem(R.id.vb).isVisible());
		assertFalse(toolbar.getMenu().findItem(R.id.yb).isVisible());
		assertFalse(toolbar.getMenu().findItem(R.id.db).isVisible());
		assertFalse(((DrawerLayout) activity.findViewById(R.id.pn)).isDrawerOpen(Gravity.START));
		// Storage is never granted here, so no scan has filled the adapter.
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gn)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vn).getVisibility());
		assertEquals("Advertisement\nAds keep this app free", ((TextView) activity.findViewById(R.id.in)).getText().toString());
	}

	@Test
	public void aboutActivityLaunches()
	{
		AboutActivity activity = launch(AboutActivity.class);

		assertEquals("Video Finder v1.0", ((TextView) activity.findViewById(R.id.b)).getText().toString());
		assertEquals("Copyright \u00A9 2011-2021 Alex Moss", ((TextView) activity.findViewById(R.id.p)).getText().toString());
	}
}
