/*
 * Runs file scans as a started, unbound service. Each start command cancels any scan still
 * running, shows a foreground notification and launches a new worker thread chosen by the
 * SERVICE_MESSAGE extra. Message 2 refreshes the items the shared list adapter is currently
 * showing; any other value, including a missing extra, scans the external storage root. Each task
 * is given the app's LocalBroadcastManager. Destroying the service cancels the running thread the
 * same way and removes the notification.
 */
package com.selmevan.unseenvideofinderfree;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.scan.FileScanTask;
import app.scan.RefreshTask;
import app.scan.ScanThread;
import app.ui.videolist.VideoListAdapter;
import app.util.UiMessages;
import app.video.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public final class BackgroundService extends Service
{
    public ScanThread scanThread;

    @Override
    public final void onCreate()
    {
        super.onCreate();
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        ScanThread thread = this.scanThread;
        if(thread != null)
        {
            thread.cancelled = true;
            // notifyAll wakes the thread if it is waiting on lock, so it can see the cancelled
            // flag.
            synchronized(thread.lock)
            { thread.lock.notifyAll(); }
        }

        try
        { stopForeground(true); }
        catch (Exception e){}
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent gets the default handling and starts no scan.
        if(intent == null)
            return super.onStartCommand(null, flags, startId);

        String text;

        // An earlier task is cancelled as onDestroy does, so that only the newest one runs on.
        ScanThread thread = this.scanThread;
        if(thread != null)
        {
            thread.cancelled = true;
            synchronized(thread.lock)
            { thread.lock.notifyAll(); }
        }
        switch(intent.getIntExtra("SERVICE_MESSAGE", 0))
        {
            default:
                text = getString(R.string.zx);
                try
                {
                    // Both branches use the same notification id, so a new scan replaces the
                    // notification rather than adding a second one; a failure to go foreground is
                    // ignored and the scan still starts.
                    startForeground(129011,
                    UiMessages.buildNotification(getApplicationContext(), MainActivity.class, R.drawable.xq, text, getString(R.string.b), text));
                }
                catch (Exception e){}
                ArrayList<File> folders = new ArrayList<>();
                folders.add(Environment.getExternalStorageDirectory());
                thread = this.scanThread = new FileScanTask(folders, LocalBroadcastManager.getInstance(this));
                break;

            case 2:
                text = getString(R.string.ha);
                try
                {
                    startForeground(129011,
                    UiMessages.buildNotification(getApplicationContext(), MainActivity.class, R.drawable.xq, text, getString(R.string.b), text));
                }
                catch (Exception e){}
                ArrayList<VideoItem> list = VideoListAdapter.INSTANCE.visibleItems;
                thread = this.scanThread = new RefreshTask(list, LocalBroadcastManager.getInstance(this));
                break;
        }

        thread.start();
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // scan only starts from an explicit command.
        return Service.START_NOT_STICKY;
    }
}
