/*
 * Runs a foreground service that watches the clipboard while holding a partial wake lock and
 * showing an ongoing notification with a stop action. onCreate registers the clipboard listener,
 * creates the wake lock and notification channel, then posts notification 3 and promotes the
 * service to the foreground with it; onDestroy removes the listener and releases the lock. The
 * notification's stop action sends this service an intent carrying STOP_SERVICE_KEY, and
 * onStartCommand reads that extra to release the lock and stop the service. Clients that bind
 * receive a LocalBinder that returns the running instance.
 */
package com.teldevo.hd.free.all.videodownloader.app_service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity

class AppAutoCopyService : Service() {

    /**
     * Shared log prefix, also read by ClipboardChangeListener through its service reference.
     */
    internal val TAG = "CopyServiceApp:"

    /**
     * Created in onCreate; both release paths check isHeld first, so a release after the stop
     * intent has already released it is skipped in onDestroy.
     */
    private var serviceWakeLock: PowerManager.WakeLock? = null
    private lateinit var notificationManager: NotificationManager

    /**
     * Used both to create the channel on Android O and later and in setChannelId when building the
     * notification, so the two must match.
     */
    private val CHANNEL_ID = "channel_copy"

    /**
     * Set on the notification's stop intent; onStartCommand reads a missing extra as false, so a
     * plain start intent never stops the service.
     */
    private val STOP_SERVICE_KEY = "STOP_SERVICE_KEY"

    private val binder = LocalBinder()

    /**
     * The instance registered in checkForCopiedText must be the same one passed to
     * removePrimaryClipChangedListener in onDestroy.
     */
    private var clipboardChangeListener: ClipboardChangeListener? = null

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        checkForCopiedText()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; it is acquired with no
        // timeout, so it stays held until the stop intent or onDestroy releases it.
        serviceWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:WakeLockTag")
        try {
            // A failed acquire is swallowed, and the service keeps running without the lock.
            serviceWakeLock!!.acquire()
        } catch (ignored: Exception) {
        }
        // Channels exist only from API 26; clearing the sound makes the ongoing notification post
        // silently, and VISIBILITY_PRIVATE hides its content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
        }
        // notify and startForeground use the same id 3, so the foreground call reuses the posted
        // slot rather than adding a second notification.
        notificationManager.notify(3, getNotification())
        startForeground(3, getNotification())
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(clipboardChangeListener)
        if (serviceWakeLock != null) {
            if (serviceWakeLock!!.isHeld) {
                serviceWakeLock!!.release()
            }
        }
        // true also removes notification 3.
        stopForeground(true)
        stopSelf()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, " onStartCommand")
        // A null intent is ignored; only an intent whose STOP_SERVICE_KEY extra is true stops the
        // service.
        if (intent != null) {
            val stopCheck = intent.getBooleanExtra(STOP_SERVICE_KEY, false)
            if (stopCheck) {
                try {
                    if (serviceWakeLock != null) {
                        if (serviceWakeLock!!.isHeld) {
                            serviceWakeLock!!.release()
                        }
                    }
                    onUnbind(intent)
                    // Ending the started state leads to onDestroy, which removes the clipboard
                    // listener and skips the lock release because the lock is no longer held.
                    stopService(Intent(this, AppAutoCopyService::class.java))
                    stopForeground(true)
                    stopSelf()
                } catch (ignored: Exception) {
                }
            }
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }

    /**
     * Binding clients in the same process read service to get this instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: AppAutoCopyService
            get() = this@AppAutoCopyService
    }

    private fun checkForCopiedText() {
        Log.d(TAG, "checkForCopiedText")
        // The listener is added here and removed in onDestroy.
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboardChangeListener = ClipboardChangeListener(clipboardManager!!, this)
        clipboardManager.addPrimaryClipChangedListener(clipboardChangeListener)
    }

    /**
     * Keeps the manager and service given at registration; each clip change checks hasPrimaryClip,
     * then the coerced text, and only then reads the first item.
     */
    class ClipboardChangeListener(private val clipboardManager: ClipboardManager, private val service: AppAutoCopyService) : ClipboardManager.OnPrimaryClipChangedListener {
        override fun onPrimaryClipChanged() {
            if (clipboardManager.hasPrimaryClip()) {
                Log.d(service.TAG, "checkForCopiedText: hasPrimaryClip")
                // The text check and the item read are separate calls, so the clip can change in
                // between; getItemAt(0) assumes at least one item. A link or URI clip passes the
                // check through its coerced text while its item holds no text.
                if (clipboardManager.text != null) {
                    Log.d(service.TAG, "checkForCopiedText: Text not null")
                    val copiedText: CharSequence? = clipboardManager.primaryClip!!.getItemAt(0).text
                    // The copied text itself is kept out of the log: it may be a password.
                    Log.d(service.TAG, "Copied Text")
                } else {
                    Log.d(service.TAG, "checkForCopiedText: Text is null")
                }
            } else {
                Log.d(service.TAG, "checkForCopiedText: Not HasPrimaryClip")
            }
        }

    }


    /**
     * The stop action uses request code 0 with FLAG_CANCEL_CURRENT, so each call cancels the
     * previous stop PendingIntent; onCreate calls this twice, so only the second one, used by
     * startForeground, stays live. Tapping the body opens AppLandingActivity through request code
     * 1.
     */
    private fun getNotification(): Notification {
        val stopServiceIntent = Intent(this, AppAutoCopyService::class.java)
        stopServiceIntent.putExtra(STOP_SERVICE_KEY, true)
        val stopServicePendingIntent = PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val resultIntent = Intent(this, AppLandingActivity::class.java)
        val resultPendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: NotificationCompat.Builder
        // This builder takes no channel; on O and later the channel is attached by setChannelId
        // below.
        builder = NotificationCompat.Builder(this)
        builder.addAction(NotificationCompat.Action(R.drawable.ic_remove_icon, "Stop Auto Copy Feature", stopServicePendingIntent))
        builder.setContentTitle("Auto-Copy is active.")
        builder.setContentText("Tap to turn off this feature.")
        // Ongoing, so the user cannot swipe it away; the stop action is the notification's way to
        // end the service.
        builder.setOngoing(true)
        builder.setColor(ContextCompat.getColor(this, R.color.colorMyPrimary))
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setSmallIcon(R.drawable.ic_notification_icon)
        builder.setTicker(resources.getString(R.string.app_name))
        builder.setWhen(System.currentTimeMillis())
        builder.setContentIntent(resultPendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }
        return builder.build()
    }


}
