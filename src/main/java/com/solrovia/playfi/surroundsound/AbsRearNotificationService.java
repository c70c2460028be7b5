package com.solrovia.playfi.surroundsound;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;

/**
 * An abstract {@link Service} that moves itself to the foreground with a notification and then lets the sub-class
 * carry on with its work.
 */
public abstract class AbsRearNotificationService extends Service {

    /**
     * Get the notification title string resource id.
     *
     * @return the resource id
     */
    protected abstract int getTitleResId();

    /**
     * Called once the service has been moved to the foreground.
     */
    protected abstract void onForegroundReady();

    /**
     * Builds the required notification for a foreground service. The title string is specified by the sub-class.
     *
     * @return the notification
     */
    private Notification createNotification() {
        // Launcher-style action and category, so the notification opens the app the same way the
        // home screen icon does.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent, and replaces it with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final Resources resources = getResources();

        // The title is resolved each time a notification is built, so it follows the current
        // locale.
        String title = resources.getString(getTitleResId());
        String appName = resources.getString(R.string.App_Name);

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "update")
                .setOngoing(true)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setContentText(title)
                .setContentTitle(appName).setVisibility(1);

        androidx.core.app.NotificationCompat.BigTextStyle notificationStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        notificationStyle.bigText(title);

        notificationBuilder.setStyle(notificationStyle);
        return notificationBuilder.build();
    }

    /**
     * Binding is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Bind is not supported");
    }

    /**
     * Turn this {@link Service} to foreground mode and start the sub-class work.
     *
     * @return {@link Service#START_NOT_STICKY}
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Move the service to the foreground with the required notification before doing any work
        startForeground(109942, createNotification());
        // Called only after startForeground, so sub-class work always starts in the foreground.
        // Every start command repeats both steps, so this hook can run more than once.
        onForegroundReady();
        // The system will not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }
}
