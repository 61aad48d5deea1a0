/*
 * Drives MainActivity and AboutActivity through their UI on a 640 x 1200 dp screen. The toolbar's
 * image button opens the drawer and back closes it, and the drawer's about item starts
 * AboutActivity. The about buttons open store or web links, or show a message when no store app
 * resolves the link. The interstitial ad is checked around a scan and two refreshes. Drawer tests
 * step the slide by hand through settle, and ad tests remove a checked video through the toolbar,
 * the confirm dialog and the service the activity starts.
 */
package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.ads.ui.InterstitialAdLoader;

/**
 * The qualifiers fix the simulated screen at 640 x 1200 dp for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h1200dp")
public class DrawerAboutAdsTest extends AppTestBase
{
	private static void clickNavigationButton(Activity activity)
	{
		// Clicks each direct ImageButton child of the toolbar, which is how the navigation button
		// is reached.
		ViewGroup toolbar = activity.findViewById(R.id.a);
		for (int index = 0; index < toolbar.getChildCount(); index++)
		{
			View child = toolbar.getChildAt(index);
			if (child instanceof ImageButton)
			{
				child.performClick();
			}
		}
	}

	// Robolectric draws nothing, so the drawer's slide is stepped here as drawing would.
	private static void settle(DrawerLayout drawer)
	{
		for (int frame = 0; frame < 60; frame++)
		{
			// Each computeScroll moves the drawer one step, and 60 frames of 16 ms give it about a
			// second to finish.
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L));
		}
	}

	private static DrawerLayout openDrawer(MainActivity activity)
	{
		DrawerLayout drawer = activity.findViewById(R.id.pn);
		clickNavigationButton(activity);
		// Without settling, isDrawerOpen would still be false when the assertion runs.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		return drawer;
	}

	@Test
	public void drawerOpensAndBackClosesIt()
	{
		MainActivity activity = launch(MainActivity.class);
		DrawerLayout drawer = openDrawer(activity);

		// The first back press only closes the open drawer; the second one, with the drawer
		// closed, finishes the activity.
		activity.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerAboutStartsAboutScreen()
	{
		MainActivity activity = launch(MainActivity.class);
		DrawerLayout drawer = openDrawer(activity);

		((NavigationView) activity.findViewById(R.id.yn)).getMenu().performIdentifierAction(R.id.nav_about, 0);
		settle(drawer);

		// The started intent names AboutActivity as its component, and selecting the item also
		// closes the drawer.
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	/**
	 * Registers the store package for exactly this VIEW intent and uri, so only the links passed
	 * in resolve to it.
	 */
	private void installStore(String url)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "com.android.vending.StoreActivity";
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	private static void assertStoreOpened(Activity activity, String url)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", intent.getComponent().getPackageName());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void aboutButtonsWithStoreApp()
	{
		// The listing link carries the app's own package name; the search link asks for a
		// publisher.
		String listing = "market://details?id=" + application.getPackageName();
		String search = "market://search?q=pub:SampleDev";
		installStore(listing);
		installStore(search);
		AboutActivity activity = launch(AboutActivity.class);

		activity.findViewById(R.id.n).performClick();
		assertStoreOpened(activity, listing);
		activity.findViewById(R.id.l).performClick();
		assertStoreOpened(activity, search);
		// The web button's intent is checked only by action and uri, with no store package
		// involved.
		activity.findViewById(R.id.o).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://sampledev.example/"), web.getData());

		// On the about screen, the navigation button finishes the activity.
		clickNavigationButton(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutStoreButtonsWithoutStoreAppSaySo()
	{
		// No installStore call, so neither market link resolves and both buttons show the same
		// message.
		AboutActivity activity = launch(AboutActivity.class);

		activity.findViewById(R.id.n).performClick();
		assertEquals("No app store app was found", shownMessage(activity));
		activity.findViewById(R.id.l).performClick();
		assertEquals("No app store app was found", shownMessage(activity));
	}

	private void removeCheckedVideo(MainActivity activity, int position) throws Exception
	{
		// Checks the row's video, picks the toolbar's remove item, presses the dialog's positive
		// button, runs the posted work, and then runs the service the listener started until its
		// broadcast is handled.
		row(activity, position).findViewById(R.id.k).performClick();
		clickToolbarItem(activity, R.id.yb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		assertEquals("List updated", shownMessage(activity));
	}

	@Test
	public void interstitialShowsOnceAfterScanThenRefresh() throws Exception
	{
		addVideo(writeFile(storage(), "a.mp4", 10), "1", "1", "1000");
		addVideo(writeFile(storage(), "b.mp4", 10), "1", "1", "1000");
		MainActivity activity = scannedActivity();
		// Reflection reads the activity's private ad loader so its state can be asserted.
		Field field = MainActivity.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		InterstitialAdLoader ad = (InterstitialAdLoader) field.get(activity);
		// After the first scan, an ad has been requested and has finished loading.
		assertTrue(ad.adRequested && ad.interstitialAd.isLoaded());

		// Position 1 is the first video under the header at 0. The refresh that follows the scan
		// uses up the loaded ad, so it is no longer loaded.
		removeCheckedVideo(activity, 1);
		assertFalse(ad.interstitialAd.isLoaded());

		// a refresh with no scan before it shows nothing
		ad.interstitialAd.loadAd(new AdRequest.Builder().build());
		// Only b.mp4 remains, again at position 1 under its header.
		removeCheckedVideo(activity, 1);
		// Still loaded, so this second refresh did not show it.
		assertTrue(ad.interstitialAd.isLoaded());
	}
}
