/*
 * Builds and posts the reminder notification on Android O and later inside a JobIntentService job,
 * then books the next daily alarm. onHandleWork parses the extras into instance fields and either
 * posts a given text at once or calls checkWorldPosition to fetch the player's ranking. Both
 * routes end in processNotification, which picks the text and calls sendNotification. The fetched
 * rank sits in a static field that the handler writes and processNotification reads, and the latch
 * keeps the job open until the notification is out.
 */
package com.obbevel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

import java.util.concurrent.CountDownLatch;

public class MyJobIntentService extends JobIntentService {
    /**
     * Job id passed to enqueueWork for this service.
     */
    private static final int JOB_ID = 1000;

    String GAME_NAME = null, PUSH_TEXT = null;
    Class CLASS_NAME = null;
    /**
     * World rank after the one-based shift in handleMessage; -1 means unknown.
     */
    private static int foundPosition = -1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MyJobIntentService.class, JOB_ID, work);
    }

    private void sendNotification(String messageBody, boolean record) {
        // Current time truncated to int gives each pending intent its own request code, so an
        // earlier notification's intent is not reused.
        int requestID = (int) System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), CLASS_NAME);

        // Tells the opened activity whether the tap came from a rank notification or a plain
        // reminder.
        if (record)
            intent.putExtra(NotificationService.pushRecord, true);
        else
            intent.putExtra(NotificationService.pushSimple, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example "snake" gives "snake_channel_01", so every run reuses one channel per
            // game.
            String notificationChannelId = GAME_NAME + "_channel_01";
            NotificationChannel channel = new NotificationChannel(notificationChannelId, GAME_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(channel);
            else {
                stopForeground(true);
                stopSelf();
            }

            Notification n  = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.push_icon)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(false)
                    .setCategory("reminder")
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent).build();
            // The id is the game name's hash, so a new reminder for the same game replaces the one
            // before.
            mNotificationManager.notify(GAME_NAME.hashCode(), n);
        }

    }

    public void checkWorldPosition() {
        SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);

        ScoreService scoreService = new ScoreService(savesHandler.getSavedScore(), GAME_NAME, "classic");
        // The result arrives on the main thread; onHandleWork, off the main thread, waits here
        // until processNotification has run, so the job ends only after the notification.
        CountDownLatch notified = new CountDownLatch(1);
        new CheckInternetConnectionWithoutAsyncTask(this, AppExecutors.getInstance()).checkInternetConnection(isInternetAvailable -> {
            if (isInternetAvailable) {
                PositionRetrieveThread getPlayerPositionThread = new PositionRetrieveThread(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj != null) {
                            String text = msg.obj + "";
                            try {
                                // Makes the rank one-based: 0 becomes 1 and 4 becomes 5. Negatives
                                // stay as they are, and unparsable text or a null object gives -1.
                                foundPosition = Integer.parseInt(text);
                                if (foundPosition >= 0)
                                    foundPosition++;
                            } catch (Exception e) {
                                foundPosition = -1;
                            }
                        } else
                            foundPosition = -1;

                        processNotification();
                        notified.countDown();
                    }
                }, scoreService);
                getPlayerPositionThread.start();
            } else {
                // Without a connection no rank is fetched and the notification is built at once.
                processNotification();
                foundPosition = -1;
                notified.countDown();
            }
        });
        try {
            notified.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                // Cleared for each work item, so a message from an earlier item is not reused.
                PUSH_TEXT = null;
                // "snake=Come back" gives GAME_NAME "snake" and PUSH_TEXT "Come back", which skips
                // the rank lookup, and "a=b=c" keeps only "b". A missing game extra throws here
                // and is caught below.
                if (((String) extras.get(NotificationService.gameParam)).contains("=")) {
                    String[] game_push_text = ((String) extras.get(NotificationService.gameParam)).split("=");
                    GAME_NAME = game_push_text[0];
                    if (game_push_text.length > 1)
                        PUSH_TEXT = game_push_text[1];
                } else
                    GAME_NAME = (String) extras.get(NotificationService.gameParam);
                // The activity class is resolved by name so the notification can open it; an
                // unknown name throws and is caught below.
                CLASS_NAME = Class.forName((String) extras.get(NotificationService.classParam));
            }

            SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);
            if (GAME_NAME != null && CLASS_NAME != null) {
                // Posting needs the saved opt-in and Android O or later; otherwise the job only
                // reschedules.
                if (savesHandler.canPushNotif() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (PUSH_TEXT == null)
                        checkWorldPosition();
                    else
                        processNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a parsing failure, booking the next alarm a day ahead from this intent's
        // extras.
        AlarmReceiverO.setAlarm(false, intent, getApplicationContext());
        stopSelf();
    }

    public void processNotification() {
        SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);
        // Rank saved by the previous notification, compared with the new one below.
        int localPosition = savesHandler.getSavedPosition();
        if (PUSH_TEXT != null) {
            sendNotification(PUSH_TEXT, false);
        } else {
            if (foundPosition > 0) {
                String positionText = "";

                // A higher number means the player dropped: saved 3 and found 7 gives " (-4)".
                if (foundPosition > localPosition)
                    positionText = " (-" + (foundPosition - localPosition) + ")";

                savesHandler.setSavedPosition(foundPosition);
                // The rank message needs a rank saved before; on the first fetch the rank is only
                // stored and the plain reminder goes out.
                if (localPosition > 0 && foundPosition > 0)
                    sendNotification(String.format(getResources().getString(R.string.push_record_text), foundPosition + positionText), true);
                else
                    sendNotification(getResources().getString(R.string.push_text), false);
            } else
                sendNotification(getResources().getString(R.string.push_text), false);
        }
    }

}
