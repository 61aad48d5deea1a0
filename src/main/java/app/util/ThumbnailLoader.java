/*
 * Loads thumbnails off the main thread and shows them in ImageViews, keeping decoded images behind
 * soft references in a cache keyed by size and path. Requests wait in the pending map, one per
 * view. scheduleScan posts a start message to the main handler, which creates the loader thread
 * and wakes it. The loader decodes every cache entry still in RES_EMPTY, posts each result and
 * then one process message back to the main handler. The main side shows finished images and
 * schedules another pass while requests remain. init stops the thread, clears both maps and sets
 * the thumbnail sizes.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import app.base.media.support.common.util.MediaUtils;

import com.selmevan.unseenvideofinderfree.R;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThumbnailLoader implements Handler.Callback {

	/**
	 * The loader thread's callback ignores msg.what, so MSG_LOAD_REQUESTS only wakes it; the other
	 * three values are handled by this class's handleMessage.
	 */
	private static final int MSG_LOAD_REQUESTS = 80050200;
	private static final int MSG_START_LOADER_THREAD = 80050201;
	private static final int MSG_PROCESS_REQUESTS = 80050202;
	private static final int MSG_RESULT_READY = 80050203;

	/**
	 * Keyed by view, so at most one request per view is held at a time.
	 */
	public final ConcurrentHashMap<ImageView, Request> pending = new ConcurrentHashMap<ImageView, Request>();
	/**
	 * The key is the size code written before the path, so size 1 for "/a.mp4" gives "1/a.mp4" and
	 * each size of one file is cached separately.
	 */
	public final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();

	public final Handler handler;
	public LoaderThread thread;

	public Context context;
	public int smallSize;
	public int mediumSize;
	public int largeSize;

	/**
	 * While set, the process and result messages do nothing.
	 */
	public boolean paused;
	/**
	 * Keeps scheduleScan from posting a second start message before the first one is handled.
	 */
	public boolean scheduled;

	/**
	 * Returns true when the view is finished, showing either the cached image or a placeholder,
	 * and false when it shows a placeholder while the image still has to be loaded. Types 1, 2 and
	 * 3 get bitmap entries and type 5 gets a drawable entry. Any other type gets only the
	 * placeholder and returns true, so it never reaches the loader.
	 */
	public final boolean load(final ImageView target, final String path,
			final int type, final int size, final boolean element) {
		CacheEntry entry = cache.get(size + path);

		if (entry == null) {
			switch (type) {

			case 1:
				entry = new BitmapEntry();
				break;

			case 2:
				entry = new BitmapEntry();
				break;

			case 3:
				entry = new BitmapEntry();
				break;

			case 5:
				entry = new DrawableEntry();
				break;

			default:
				entry = null;
				break;
			}

			if (entry == null) {
				setPlaceholder(target, type, element);
				return true;
			}
			cache.put(size + path, entry);
		} else if (entry.state == CacheEntry.RES_READY) {
			// display returns false only when the soft reference was cleared; the value is then
			// dropped and the entry falls through to be reloaded.
			if (entry.display(target, type, element)) {
				return true;
			}
			entry.setValue(null);
		}
		setPlaceholder(target, type, element);
		// Every entry reaching this line, whether new, cleared or not yet ready, is set to
		// RES_EMPTY, which is the state the loader thread picks up.
		entry.state = CacheEntry.RES_EMPTY;
		return false;
	}

	/**
	 * Sizes are read from dimension resources and capped at 240, 480 and 2000 pixels.
	 */
	public final void init(final Context context) {
		if (thread != null) {
			paused = true;
			thread.quit();
			thread = null;
			// quit drops a queued start message, so the next scheduleScan must post again.
			scheduled = false;
			paused = false;
		}
		pending.clear();
		cache.clear();

		// The application context is kept rather than the given one; if it is null, init returns
		// before any size is set.
		this.context = context.getApplicationContext();

		if (this.context == null) {
			return;
		}

		smallSize = Math.min(this.context.getResources().getDimensionPixelSize(
				R.dimen.m), 240);
		mediumSize = Math.min(this.context.getResources()
				.getDimensionPixelSize(R.dimen.e), 480);
		largeSize = Math.min(this.context.getResources()
				.getDimensionPixelSize(R.dimen.k), 2000);

		long totalMemory = -1L;

		if (this.context != null) {
			final ActivityManager manager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);

			if (manager != null) {
				final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				manager.getMemoryInfo(info);
				totalMemory = info.totalMem;
			}
		}

		// Integer division turns the unknown value -1 into 0 MiB, so the large size is also cut
		// when no ActivityManager is available. For example, 2000 becomes 2000 * 4 / 5 = 1600.
		if (totalMemory / (1024L * 1024L) < 1000L) {
			largeSize = largeSize * 4 / 5;
		}
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		if (msg == null) {
			return false;
		}
		switch (msg.what) {

		case MSG_START_LOADER_THREAD: {
			// Clearing the flag first lets any scan requested from now on post a new start
			// message.
			scheduled = false;
			if (thread == null) {
				thread = new LoaderThread();
				thread.start();
			}
			// The handler is made after start because HandlerThread.getLooper waits until the
			// thread's looper exists.
			if (thread.handler == null) {
				thread.handler = new Handler(thread.getLooper(), thread);
			}
			thread.handler.sendEmptyMessageDelayed(MSG_LOAD_REQUESTS, 0L);
		}
			return true;

		// Runs after each loader pass. Entries whose load returns true, or that lack a view,
		// request or path, are removed. Entries still loading stay and trigger another pass.
		case MSG_PROCESS_REQUESTS:
			if (!paused) {
				Request request;
				ImageView target;
				final Iterator<Map.Entry<ImageView, Request>> iterator = pending
						.entrySet().iterator();

				while (iterator.hasNext()) {
					final Map.Entry<ImageView, Request> entry = iterator.next();

					if (entry != null) {
						target = entry.getKey();
						request = entry.getValue();

						if (target != null && request != null && request.path != null
								&& !load(target, request.path, request.type,
										request.size, request.element)) {
							continue;
						}
					}
					iterator.remove();
				}
				if (!pending.isEmpty()) {
					scheduleScan();
				}
			}
			return true;

		case MSG_RESULT_READY:
			if (!paused) {
				final Object obj = msg.obj;

				// msg.obj is the pending-map entry the loader iterated, so its value is the
				// request that was decoded.
				if (obj instanceof Map.Entry) {
					@SuppressWarnings("unchecked")
					Map.Entry<ImageView, Request> entry = (Map.Entry<ImageView, Request>) obj;
					ImageView target = entry.getKey();

					if (target != null) {
						Request request = entry.getValue();

						// A view that was given a newer request since keeps it, and waits for its own result.
						if (request != null && pending.get(target) == request && load(target, request.path, request.type,
								request.size, request.element)) {
							pending.remove(target);
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * An immutable load request. For type 1, a size of 2 selects the large size, 1 the medium size
	 * and anything else the small size; types 2 and 3 only tell 1 from the rest. When element is
	 * true, the placeholder clears the image instead of showing a type icon.
	 */
	public static class Request {

		public Request(final String path, final int type, final int size,
				final boolean element) {
			this.path = path;
			this.type = type;
			this.size = size;
			this.element = element;
		}

		public final String path;
		public final int type;
		public final int size;
		public final boolean element;
	}

	/**
	 * States run from RES_EMPTY (needs a load) to RES_EXECUTE (claimed by the loader) to RES_READY
	 * (value set, possibly null after a failed decode).
	 */
	public static abstract class CacheEntry {

		public static final int RES_EMPTY = 0;
		public static final int RES_EXECUTE = 1;
		public static final int RES_READY = 2;

		public int state;

		public abstract boolean display(ImageView target, int type, boolean element);

		public abstract void setValue(Object obj);
	}

	public static class BitmapEntry extends CacheEntry {

		public SoftReference<Bitmap> bitmap;

		@Override
		public final boolean display(final ImageView target, final int type,
				final boolean element) {
			// A null reference means nothing was decoded, so the placeholder is shown and true
			// stops retries. Only a value cleared by the garbage collector returns false.
			if (target == null) {
				return true;
			} else if (bitmap == null) {
				setPlaceholder(target, type, element);
				return true;
			}
			Bitmap value = bitmap.get();

			if (value != null) {
				target.setScaleType(ImageView.ScaleType.CENTER_CROP);
				target.setImageBitmap(value);
				return true;
			}
			return false;
		}

		@Override
		public final void setValue(final Object obj) {
			// Anything other than a Bitmap, including null, stores a null reference.
			bitmap = obj instanceof Bitmap ? new SoftReference<Bitmap>((Bitmap) obj)
					: null;
		}
	}

	/**
	 * Follows the same contract as BitmapEntry for Drawable values, which type 5 uses.
	 */
	public static class DrawableEntry extends CacheEntry {

		public SoftReference<Drawable> drawable;

		@Override
		public final boolean display(final ImageView target, final int type,
				final boolean element) {
			if (target == null) {
				return true;
			} else if (drawable == null) {
				setPlaceholder(target, type, element);
				return true;
			}
			final Drawable value = drawable.get();

			if (value != null) {
				target.setScaleType(ImageView.ScaleType.CENTER_CROP);
				target.setImageDrawable(value);
				return true;
			}
			return false;
		}

		@Override
		public final void setValue(final Object obj) {
			drawable = obj instanceof Drawable ? new SoftReference<Drawable>(
					(Drawable) obj) : null;
		}
	}

	/**
	 * With element set, the image is just cleared. Otherwise the view shows a drawable resource
	 * chosen by type, centered without cropping, with one default resource for any other type.
	 */
	public static void setPlaceholder(final ImageView target, final int type,
			final boolean element) {
		if (target == null) {
			return;
		}

		if (element) {
			target.setImageDrawable(null);
		} else {
			final int id;

			target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			switch (type) {

			case 1:
				id = R.drawable.k;
				break;

			case 2:
				id = R.drawable.g;
				break;

			case 3:
				id = R.drawable.v;
				break;

			case 4:
				id = R.drawable.w;
				break;

			case 5:
				id = R.drawable.f;
				break;

			default:
				id = R.drawable.e;
				break;
			}
			target.setImageResource(id);
		}
	}

	/**
	 * Posts at most one start message until handleMessage clears scheduled.
	 */
	public final void scheduleScan() {
		if (scheduled) {
			return;
		}
		scheduled = true;
		handler.sendEmptyMessageDelayed(MSG_START_LOADER_THREAD, 0L);
	}

	/**
	 * Runs the decoding in the background; its handler is created lazily by the start case on the
	 * main handler.
	 */
	public final class LoaderThread extends HandlerThread implements
			Handler.Callback {

		public Handler handler;

		public LoaderThread() {
			super("THREAD_ACME_DT");
		}

		/**
		 * Removes all queued messages from both the loader and the main handler before the looper
		 * quits, so queued passes and results are dropped.
		 */
		@Override
		public final boolean quit() {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			final Handler outer = ThumbnailLoader.this.handler;
			if (outer != null) {
				outer.removeCallbacksAndMessages(null);
			}
			return super.quit();
		}

		/**
		 * Each pass walks the whole pending map and decodes only entries in RES_EMPTY, marking
		 * them RES_EXECUTE first so later passes skip them.
		 */
		@Override
		public final boolean handleMessage(final Message msg) {
			Request request;
			CacheEntry result;

			for (Map.Entry<ImageView, Request> entry : pending.entrySet()) {
				if (entry == null) {
					continue;
				}
				request = entry.getValue();

				if (request == null || request.path == null) {
					continue;
				}
				result = cache.get(request.size + request.path);

				if (result == null || result.state != CacheEntry.RES_EMPTY) {
					continue;
				}
				result.state = CacheEntry.RES_EXECUTE;

				switch (request.type) {

				case 1: {
					final String path = request.path;
					// Type 1 is the only type that can use largeSize.
					final int size = request.size == 2 ? largeSize
							: (request.size == 1 ? mediumSize : smallSize);
					Bitmap bitmap = null;

					if (path != null) {
						try {
							// Exceptions are swallowed and leave null, which display later turns
							// into the placeholder.
							bitmap = MediaUtils.getThumbnail(path, size);
						} catch (final Exception ignore) {
						}
					}
					result.setValue(bitmap);
				}
					break;

				case 2: {
					final String path = request.path;
					final int size = request.size == 1 ? mediumSize : smallSize;
					Bitmap bitmap = null;

					if (path != null) {
						try {
							bitmap = MediaUtils.decodeThumbnail(path, size, false);
						} catch (final Exception ignore) {
						}
					}
					result.setValue(bitmap);
				}
					break;

				case 3: {
					final String path = request.path;
					final int size = request.size == 1 ? mediumSize : smallSize;
					Bitmap bitmap = null;

					if (path != null) {
						try {
							bitmap = MediaUtils.decodeThumbnail(path, size, true);
						} catch (final Exception ignore) {
						}
					}
					result.setValue(bitmap);
				}
					break;

				// Builds the icon through MediaUtils.getPackageResources and getIconInfo for the
				// path; any failure leaves null.
				case 5: {
					Drawable drawable = null;
					final Context context = ThumbnailLoader.this.context;
					final String path = request.path;

					if (context != null && path != null) {
						try {
							drawable = MediaUtils.getPackageResources(context.getResources(), path)
									.getDrawable(MediaUtils.getIconInfo(path).iconId);
						} catch (final Exception ignore) {
						}
					}
					result.setValue(drawable);
				}
					break;

				default:
					break;
				}
				// Marked ready even when decoding failed or the type has no case. The entry is
				// posted so the main side can match it against the view's current request.
				result.state = CacheEntry.RES_READY;
				ThumbnailLoader.this.handler.sendMessageDelayed(
						ThumbnailLoader.this.handler.obtainMessage(
								MSG_RESULT_READY, entry), 0L);
			}
			// After the pass, the process step shows finished views and schedules another pass if
			// any remain.
			ThumbnailLoader.this.handler.sendEmptyMessageDelayed(
					MSG_PROCESS_REQUESTS, 0L);
			return true;
		}
	}

	{
		// Handler(Callback) binds to the looper of the thread that creates the instance, here
		// whichever thread initializes the class; that thread must have a looper, and every
		// message to it runs there.
		handler = new Handler(this);
	}

	public static final ThumbnailLoader instance = new ThumbnailLoader();
}
