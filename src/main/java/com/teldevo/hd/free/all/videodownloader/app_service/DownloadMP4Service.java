/*
 * Downloads one video at a time into a folder while the service runs in the foreground with a
 * progress notification. onStartCommand reads the URL, TITLE and PATH extras and calls
 * initDownload, whose worker thread writes the bytes to disk and posts percent messages to
 * ServiceHandler on the main thread. ServiceHandler updates the shared notification builder; 100
 * leads to downloadFinished, and -1 shows a failure. A STOP extra stops the service, and onDestroy
 * then clears busyDownloading, which both the worker loop and the handler check.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ServiceCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldevo.hd.free.all.videodownloader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadMP4Service extends Service {

    public final static String TAG = "DownloadMP4Service";

    public ServiceHandler mServiceHandler;

    public String channelId = " com.teldevo.hd.free.all.videodownloader";
    public String channelName = "Channel human readable title";
    /**
     * Built in createNotification and reused by ServiceHandler, so progress and failure updates
     * keep the Cancel action and replace the foreground notification.
     */
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public Notification notification;
    public Integer notificationIDForProgress = 100;
    public Integer notificationIDForDownload = 200;

    public String url;
    public String title;
    public File path;
    /**
     * Written on the main thread and read by the worker thread; volatile makes a cleared flag
     * visible to the loop. While it is true, new start requests are ignored.
     */
    public volatile boolean busyDownloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A channel is required from API 26; its sound is removed so the frequent progress updates
        // make no sound.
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
        // Clearing the flag ends the worker's read loop at its next check and makes ServiceHandler
        // drop any messages still queued.
        busyDownloading = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean stop = false;
            if (intent.hasExtra("STOP"))
                stop = intent.getBooleanExtra("STOP", false);
            Log.e(TAG, "onStartCommand: STOP == " + stop);

            // The notification's Cancel action sends STOP=true here; stopSelf leads to onDestroy,
            // which stops the running download through busyDownloading.
            if (stop) {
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

            // Only one download runs at a time. The handler is created here on the main thread, so
            // handleMessage runs on the main thread.
            if (!busyDownloading) {
                busyDownloading = true;
                mServiceHandler = new ServiceHandler();
                initDownload(url, title, path.getAbsolutePath(), notificationIDForProgress, mServiceHandler);
            } else {
                Log.e(TAG, "onStartCommand: DO NOTHING");
            }
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    private Notification createNotification() {


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        // This intent restarts the service with STOP=true; request code 200 with
        // FLAG_UPDATE_CURRENT reuses a single PendingIntent.
        Intent intent = new Intent(this, DownloadMP4Service.class);
        intent.putExtra("STOP", true);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Downloading...")
                .setContentText("Downloading Start")
                .addAction(R.drawable.download_icon, "Cancel Download", pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setProgress(100, 0, false);

        return notificationBuilder.build();
    }

    private void downloadFinished() {
        Uri uriFinal = null;

        StringBuilder builder = new StringBuilder();
        // getUriForFile throws unless a FileProvider is declared with the package name as its
        // authority.
        builder.append(getPackageName() + "");
        Log.e(TAG, "showSuccessNotification: provider == " + builder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The same name the download wrote: ".mp4" is added to titles without ".mp4" or ".ts".
            uriFinal = FileProvider.getUriForFile(this, builder.toString(), new File(path + "/" + (!title.contains(".mp4") && !title.contains(".ts") ? title + ".mp4" : title)));
        } else {
            // result unused: no content intent below API 24
            Uri.fromFile(new File(path + "/" + title));
        }


        Notification.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title + "")
                .setContentText("Download completed")
                .setPriority(Notification.PRIORITY_HIGH);

        // A URI exists only on API 24 and up, so only there does a tap open the video with read
        // access; FLAG_ONE_SHOT lets the tap work once.
        if (uriFinal != null) {

            Intent intentFinal = new Intent(Intent.ACTION_VIEW);
            intentFinal.setDataAndType(uriFinal, "video/*");
            intentFinal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationIDForDownload, intentFinal,
                    PendingIntent.FLAG_ONE_SHOT));
        }

        Intent intent = new Intent("DOWNLOAD_COMPLETED");
        // VIDEO_NAME carries the title as given, without any .mp4 that was added to the file name.
        intent.putExtra("VIDEO_NAME", title);
        intent.putExtra("TITLE", "Download completed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 200 differs from progress id 100, which ServiceHandler cancels just before calling
        // here, so this notification stays.
        notificationManager.notify(notificationIDForDownload, notification);

        stopSelf();
    }

    private void initDownload(final String downloadUrl, final String title, final String path, final int notificationId, final ServiceHandler mServiceHandler) {
        // The outer try covers only creating and starting the thread; errors during the download
        // are caught inside run and reported through sendFailed.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(downloadUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getContentLength returns -1 when the server sends no length; then no
                        // percent updates are sent until the stream ends.
                        int lengthOfFile = connection.getContentLength();
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        String destinationFile = title;
                        // Example: clip becomes clip.mp4, while clip.ts or clip.mp4 stays as it
                        // is.
                        if (!title.contains(".mp4") && !title.contains(".ts")) {
                            destinationFile = title + ".mp4";
                        }
                        // resolveInside throws IOException for a name that would land outside the
                        // folder, which leads to sendFailed.
                        OutputStream outputStream = new FileOutputStream(resolveInside(path, destinationFile));
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        int progress = 0;
                        // onDestroy (after STOP) clears busyDownloading, which ends the download here.
                        while (busyDownloading && (count = inputStream.read(data)) != -1) {
                            total += count;
                            // Percent is computed in long arithmetic before the cast. For example,
                            // 2,500,000 of 10,000,000 bytes gives 25. Without a content length it stays 0.
                            int progressUpdate = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;
                            outputStream.write(data, 0, count);
                            // Sends updates only in steps of at least 5 percent, plus 100. From 0,
                            // messages go out at 5 and then 10; a step from 10 to 14 sends
                            // nothing.
                            if (progressUpdate == 100 || progressUpdate > progress + 4) {
                                progress = progressUpdate;
                                Message msg = mServiceHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putInt("ID", notificationId);
                                bundle.putInt("PROGRESS", progressUpdate);
                                msg.setData(bundle);
                                mServiceHandler.sendMessage(msg);
                            }
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // Without a content length the end of the stream finishes the download.
                        if (lengthOfFile <= 0 && busyDownloading) {
                            Message msg = mServiceHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", notificationId);
                            bundle.putInt("PROGRESS", 100);
                            msg.setData(bundle);
                            mServiceHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        // Both catch blocks report failure the same way, including connection,
                        // read or write errors and a name rejected by resolveInside.
                        e.printStackTrace();
                        sendFailed(notificationId, mServiceHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendFailed(notificationId, mServiceHandler);
                    }

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Tells the handler the download failed (PROGRESS -1). */
    private static void sendFailed(int notificationId, ServiceHandler mServiceHandler) {
        Message msg = mServiceHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", notificationId);
        bundle.putInt("PROGRESS", -1);
        msg.setData(bundle);
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Canonical paths resolve .. segments and links before the check, and the walk climbs from the
     * target's parent. Example: base /d/Movies with a.mp4 has the base as parent and is returned;
     * ../a.mp4 becomes /d/a.mp4, whose parents never equal the base, so it throws. A target equal
     * to the base also throws.
     */
    private static File resolveInside(String base, String name) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(baseDir)) {
                return target;
            }
        }
        throw new IOException("File name outside download folder: " + name);
    }

    /**
     * Non-static, so it can change the service's notification fields directly. PROGRESS -1 means
     * failure, 100 means done, and any other value is a percent.
     */
    public class ServiceHandler extends Handler {

        private ServiceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy (STOP) the service posts nothing more.
            if (!busyDownloading) {
                return;
            }
            try {
                int id = msg.getData().getInt("ID");
                int progress = msg.getData().getInt("PROGRESS");
                // The shared builder is made dismissible and its bar removed before it replaces
                // the progress notification under the same id.
                if (progress == -1) {
                    notificationBuilder.setContentTitle("Download failed")
                            .setContentText("Try another one")
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setProgress(0, 0, false);
                    notificationManager.notify(id, notificationBuilder.build());
                    // Ends this download as a finished one does; the failure stays shown.
                    ServiceCompat.stopForeground(DownloadMP4Service.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                    stopSelf();
                } else if (progress == 100) {
                    // The progress notification is cancelled first; downloadFinished then posts
                    // the result and stops the service.
                    notificationManager.cancel(id);
                    downloadFinished();
                } else {
                    notificationBuilder.setContentTitle("Downloading...")
                            .setContentText(progress + " % downloaded")
                            .setProgress(100, progress, false);
                    notificationManager.notify(id, notificationBuilder.build());
                }
            } catch (Exception e) {
                Log.e(TAG, " Exception ------------->  " + e);
                e.printStackTrace();
            }
        }
    }
}
