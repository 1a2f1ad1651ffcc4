/*
 * Runs video downloads as DownloadTask objects while staying a foreground service, and keeps each
 * running task in mTaskMap under its URL. onStartCommand creates and executes a task for any URL
 * not already in the map, with this service as listener. The finish, fail and cancel callbacks
 * each post a result notification, remove the task by URL and call stopOrContinue, which stops the
 * service once the map is empty. A STOP extra, sent by the notification's Cancel action, cancels
 * every task and stops the service.
 */
package com.teldevo.hd.free.all.videodownloader.app_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.teldevo.hd.free.all.videodownloader.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadTask;
import app.download.DownloadTask.DownloadListener;

import java.io.File;
import java.util.HashMap;

public class DownloadService extends Service implements DownloadListener {

    public final static String TAG = "DownloadService";

    public String channelId = " com.teldevo.hd.free.all.videodownloader";
    public String channelName = "Channel human readable title";
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * Id of the foreground notification; updateNotification overwrites it and
     * onRemoveProgressNotification cancels it.
     */
    public Integer notificationIDForProgress = 100;

    public String url;
    public String title;
    public File path;

    /**
     * Maps each URL string to its DownloadTask; it keeps one task per URL and decides when the
     * service stops.
     */
    public HashMap mTaskMap = new HashMap();
    /**
     * Static, so ids keep counting up across service instances in the same process, starting from
     * 0.
     */
    public static int sTaskId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(notificationIDForProgress, createNotification());
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean stop = false;
            if (intent.hasExtra("STOP"))
                stop = intent.getBooleanExtra("STOP", false);
            Log.e(TAG, "onStartCommand: STOP == " + stop);

            if (stop) {
                // Every running DownloadTask of this service is cancelled before stopSelf.
                for (Object task : mTaskMap.values().toArray()) {
                    ((DownloadTask) task).cancel(true);
                }
                stopSelf();
                return START_NOT_STICKY;
            }

            url = intent.getStringExtra("URL");
            title = intent.getStringExtra("TITLE");
            path = new File(intent.getStringExtra("PATH"));
            Log.d("DownloadLog:", "Path: " + path);

            Log.e(TAG, "onStartCommand: url == " + url);
            Log.e(TAG, "onStartCommand: title == " + title);
            Log.e(TAG, "onStartCommand: path == " + path);

            // A URL already in the map is not started again. Missing extras or a duplicate URL
            // create nothing.
            if (url != null && title != null && path != null && mTaskMap.get(url) == null) {
                // Post-increment: the first task gets id 0, the next gets 1, and so on.
                int id = DownloadService.sTaskId++;
                //create a new DownloadTask;
                DownloadTask task = new DownloadTask(this, id, url, title);
                //set a DownloadListener;
                task.setListener(this);
                //store it;
                mTaskMap.put(url, task);
                //execute it;
                task.execute();
            }
            // Stops the service if this request left the map empty, for example when it had no URL
            // and nothing else was downloading.
            stopOrContinue();
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    public void stopOrContinue() {
        // Called after each change to the map; removing the last task is what lets the service
        // stop.
        if (mTaskMap.size() == 0) {
            stopSelf();
        }
    }

    private Notification createNotification() {


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("STOP", true);
        // The STOP extra sends a tap on this action to the cancel branch of onStartCommand.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Downloading...")
                .addAction(R.drawable.download_icon, "Cancel Download", pendingIntent)
                .setContentText("Downloading Start")
                .setPriority(Notification.PRIORITY_HIGH)
                .setProgress(100, 0, false);

        return notificationBuilder.build();
    }

    /**
     * Create Notification with content title and content text
     *
     * @param contentText
     */
    private void createCompleteNotification(String contentText, Uri uri) {
        Notification.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }
        // Every result notification uses id 200, so a newer result replaces the previous one. The
        // content title comes from the title field of the latest start request.
        int notificationIDForDownload = 200;
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title + "")
                .setContentText(contentText)
                .setPriority(Notification.PRIORITY_HIGH);

        // A URI makes a tap open the file as a video with read access granted. The failure and
        // cancel callbacks pass null, so their notifications open nothing.
        if (uri != null) {

            Intent intentFinal = new Intent(Intent.ACTION_VIEW);
            intentFinal.setDataAndType(uri, "video/*");
            intentFinal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationIDForDownload, intentFinal,
                    PendingIntent.FLAG_ONE_SHOT));
        }

        Notification notification = notificationBuilder.build();
        // Assigning replaces any flags set by the builder and makes a tap dismiss the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationIDForDownload, notification);

    }

    /**
     * Reuses the builder from createNotification, so the Cancel action stays and the notification
     * under id 100 is replaced; total is the bar's maximum and progress its filled part.
     */
    public void updateNotification(int progress, int total, String contentText) {
        notificationBuilder.setProgress(total, progress, false);
        notificationBuilder.setContentTitle("" + title);
        notificationBuilder.setContentText(contentText);
        notification = notificationBuilder.build();
        notificationManager.notify(notificationIDForProgress, notification);
    }


    @Override
    public void onDownloadingStart() {
        Log.d("DownloadingCheck", "onDownloadingStart: ");
    }

    @Override
    public void onDownloadingProgress(int total, int current) {
        updateNotification(total, current, "Downloading progress " + ((total * 100) / current) + "%");

        Log.d("DownloadingCheck", "onDownloadingProgress: " + total + " " + current);
    }

    @Override
    public void onDownloadingFinish(Uri uri, String videoName, String url) {
        Log.d("DownloadingCheck", "onDownloadingFinish: ");
        // Sent through LocalBroadcastManager, so only receivers in this app's process get it.
        Intent intent = new Intent("DOWNLOAD_COMPLETED");
        intent.putExtra("VIDEO_NAME", videoName);
        intent.putExtra("TITLE", "Download completed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        createCompleteNotification("Downloading Completed", uri);
        // Removes the task that finished, by its own URL.
        mTaskMap.remove(url);
        stopOrContinue();
    }

    @Override
    public void onDownloadingFailed(String contentText, String url) {
        Log.e("DownloadingCheck", "onDownloadingFailed: " + contentText);
        createCompleteNotification("Downloading Failed", null);
        // The failed task leaves the map under its URL, so the same URL can be requested again.
        mTaskMap.remove(url);
        stopOrContinue();
    }

    @Override
    public void onDownloadingCancel(String url) {
        Log.e("DownloadingCheck", "onDownloadingCancel: ");
        createCompleteNotification("Downloading Canceled", null);
        mTaskMap.remove(url);
        stopOrContinue();
    }

    @Override
    public void onRemoveProgressNotification() {
        // Removes only the foreground progress notification; result notifications under id 200
        // stay.
        if (notificationManager != null) {
            notificationManager.cancel(notificationIDForProgress);
        }
    }
}
