package app.scan;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the service's background tasks. Every task holds syncObject while it works, so a
 * refresh never runs beside a scan. The service sets cancelled and wakes lock to stop one.
 */
public class ScanThread extends Thread
{
	public static final Object syncObject = new Object();

	public volatile boolean cancelled;
	public final Object lock = new Object();

	private boolean delivered;

	/**
	 * Runs the delivery on the main thread and waits until it has run or the task is cancelled.
	 * Returns false once cancelled.
	 */
	protected final boolean deliverOnMainThread(final Runnable delivery)
	{
		delivered = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!cancelled)
				{
					delivery.run();
				}

				synchronized (lock)
				{
					delivered = true;
					lock.notifyAll();
				}
			}
		});

		synchronized (lock)
		{
			while (!delivered && !cancelled)
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					return false;
				}
			}
		}

		return !cancelled;
	}

	/**
	 * Tells the activity how the task ended.
	 */
	protected static void broadcast(final LocalBroadcastManager manager, final int action)
	{
		manager.sendBroadcast(new Intent("BROADCAST_MESSAGE").putExtra("BROADCAST_ACTION", action));
	}
}
