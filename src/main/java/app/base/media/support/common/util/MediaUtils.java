/*
 * Turns names and media files into what file lists show. toSortKey builds accent-free keys.
 * decodeThumbnail and getThumbnail read a video frame, an embedded picture or an image file, and
 * pass the result through scaleToFit. getPackageResources and getIconInfo read an APK through an
 * AssetManager that openAssets loads by reflection. The methods share no state, and each call
 * builds its own retriever or asset manager.
 */
package app.base.media.support.common.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.xmlpull.v1.XmlPullParser;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Thumbnails, package icons and sort keys for the file lists.
 */
public final class MediaUtils
{
	/**
	 * Holds the icon resource id read from the manifest's application tag, or 0 when there is no
	 * such tag or no icon attribute.
	 */
	public static final class IconInfo
	{
		public final int iconId;

		IconInfo(int iconId)
		{
			this.iconId = iconId;
		}
	}

	/**
	 * The name without accents, lower-cased unless caseSensitive.
	 */
	public static String toSortKey(String name, boolean caseSensitive)
	{
		if (name == null)
		{
			return null;
		}

		// NFD splits "É" into "E" plus a combining accent, which \p{M} then removes, so "Été"
		// becomes "Ete" and, folded, "ete".
		String key = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		// Locale.ROOT folds case the same way whatever the device's locale is.
		return caseSensitive ? key : key.toLowerCase(Locale.ROOT);
	}

	/**
	 * A frame of the video, or else the picture embedded in the file, scaled to fit size.
	 */
	public static Bitmap decodeThumbnail(String path, int size, boolean video) throws Exception
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			// If the file cannot be opened, this throws to the caller, after the finally block has
			// released the retriever.
			retriever.setDataSource(path);

			if (video)
			{
				return scaleToFit(retriever.getFrameAtTime(), size);
			}

			byte[] picture = retriever.getEmbeddedPicture();
			// A file with no embedded picture gives null rather than an exception.
			return (picture == null) ? null : scaleToFit(BitmapFactory.decodeByteArray(picture, 0, picture.length), size);
		}
		finally
		{
			retriever.release();
		}
	}

	/**
	 * An image file, scaled to fit size.
	 */
	public static Bitmap getThumbnail(String path, int size)
	{
		return scaleToFit(BitmapFactory.decodeFile(path), size);
	}

	/**
	 * The resources of an APK file.
	 */
	public static Resources getPackageResources(Resources resources, String apkPath) throws Exception
	{
		// The APK's resources reuse the caller's display metrics and configuration, so density-
		// and locale-qualified entries resolve as they do for the running app.
		return new Resources(openAssets(apkPath), resources.getDisplayMetrics(), resources.getConfiguration());
	}

	/**
	 * The icon that an APK file's manifest names for its application.
	 */
	public static IconInfo getIconInfo(String apkPath) throws Exception
	{
		XmlResourceParser parser = openAssets(apkPath).openXmlResourceParser("AndroidManifest.xml");

		// The loop stops at the first application start tag; a manifest without one falls through
		// to 0.
		while (parser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG && "application".equals(parser.getName()))
			{
				return new IconInfo(parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", 0));
			}
		}

		return new IconInfo(0);
	}

	private static AssetManager openAssets(String apkPath) throws Exception
	{
		AssetManager assets = AssetManager.class.newInstance();
		// Loads the APK into the new, empty manager by calling addAssetPath reflectively.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
		return assets;
	}

	private static Bitmap scaleToFit(Bitmap bitmap, int size)
	{
		// A null bitmap, a size below 1, or an image that already fits on both sides comes back
		// unchanged, so nothing is ever enlarged.
		if (bitmap == null || size < 1 || (bitmap.getWidth() <= size && bitmap.getHeight() <= size))
		{
			return bitmap;
		}

		// One factor for both sides keeps the aspect ratio: 400 x 200 with size 160 gives min(0.4,
		// 0.8) = 0.4, so 160 x 80.
		float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		// Math.max(1, ...) keeps a very thin side from rounding to 0, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
