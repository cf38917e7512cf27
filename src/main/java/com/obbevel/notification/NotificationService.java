/*
 * Posts the daily reminder notification from an IntentService, the route AlarmReceiver uses below
 * Android O. onHandleIntent reads the game name, an optional message and the activity class from
 * the extras into instance fields. A message is posted as it is; otherwise checkWorldPosition
 * fetches the world rank and processNotification turns it into text. The rank is kept in a static
 * field that the handler writes and processNotification reads. The extra keys declared here are
 * used across the package.
 */
package com.obbevel.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

import java.util.concurrent.CountDownLatch;

public class NotificationService extends IntentService {
    /**
     * gameParam holds the game name, optionally followed by "=" and a message; classParam holds
     * the fully qualified activity class name.
     */
    public final static String gameParam = "gamename", classParam = "classname", pushRecord = "PushRecord", pushSimple = "PushSimple", pushParam = "pushtext";

    String GAME_NAME = null, PUSH_TEXT = null;
    Class CLASS_NAME = null;
    Notification notification;
    private static int foundPosition = -1;

    /**
     * The system needs this no-argument constructor to create the service; the name labels its
     * worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    public NotificationService(String name) {
        super(name);
    }

    private void sendNotification(String messageBody, boolean record) {
        // Request code from the current time, truncated to int, keeps each notification's pending
        // intent separate.
        int requestID = (int) System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), CLASS_NAME);
        if (record)
            intent.putExtra(NotificationService.pushRecord, true);
        else
            intent.putExtra(NotificationService.pushSimple, true);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.push_icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setOngoing(false)
                        .setCategory("reminder")
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        // Keyed by the game name's hash, so each game shows at most one reminder and a new one
        // replaces it.
        mNotificationManager.notify(GAME_NAME.hashCode(), mBuilder.build());

    }

    public void checkWorldPosition() {
        SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);

        ScoreService scoreService = new ScoreService(savesHandler.getSavedScore(), GAME_NAME, "classic");
        // The position arrives on the main thread; onHandleIntent, off the main thread, waits here
        // until processNotification has run, so the service stops only after the notification.
        CountDownLatch notified = new CountDownLatch(1);
        new CheckInternetConnectionWithoutAsyncTask(this, AppExecutors.getInstance()).checkInternetConnection(isInternetAvailable -> {
            if (isInternetAvailable) {
                PositionRetrieveThread getPlayerPositionThread = new PositionRetrieveThread(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj != null) {
                            String text = msg.obj + "";
                            try {
                                // Makes the rank one-based: 0 becomes 1 and 9 becomes 10.
                                // Negatives are kept, and unparsable text or a null object sets
                                // -1.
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
                // Without a connection, processNotification runs straight away and the latch is
                // released.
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
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                // Reset for each intent, because the service instance may handle several intents
                // in turn.
                PUSH_TEXT = null;
                // "snake=See you" yields game "snake" and message "See you". A missing game extra
                // throws and is caught below, so nothing is posted.
                if (((String) extras.get(gameParam)).contains("=")) {
                    String[] game_push_text = ((String) extras.get(gameParam)).split("=");
                    GAME_NAME = game_push_text[0];
                    if (game_push_text.length > 1)
                        PUSH_TEXT = game_push_text[1];
                } else
                    GAME_NAME = (String) extras.get(gameParam);
                // An unknown class name throws ClassNotFoundException, which is caught below.
                CLASS_NAME = Class.forName((String) extras.get(classParam));
            }

            SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);
            if (GAME_NAME != null && CLASS_NAME != null) {
                // canPushNotif gates both routes; there is no version check here and no
                // rescheduling, since AlarmReceiver books the next alarm.
                if (savesHandler.canPushNotif()) {
                    if (PUSH_TEXT == null)
                        checkWorldPosition();
                    else
                        processNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processNotification() {
        SavesHandler savesHandler = new SavesHandler(this, GAME_NAME);
        // Rank saved last time, compared with the new one and then overwritten.
        int localPosition = savesHandler.getSavedPosition();
        if (PUSH_TEXT != null) {
            sendNotification(PUSH_TEXT, false);
        } else {
            if (foundPosition > 0) {
                String positionText = "";

                // A worse rank shows the drop: saved 2 and found 5 gives " (-3)". An equal or
                // better rank adds nothing.
                if (foundPosition > localPosition)
                    positionText = " (-" + (foundPosition - localPosition) + ")";

                savesHandler.setSavedPosition(foundPosition);
                // foundPosition is positive here, so only localPosition decides: with no earlier
                // rank the plain reminder goes out, though the new rank is still saved.
                if (localPosition > 0 && foundPosition > 0)
                    sendNotification(String.format(getResources().getString(R.string.push_record_text), foundPosition + positionText), true);
                else
                    sendNotification(getResources().getString(R.string.push_text), false);
            } else
                sendNotification(getResources().getString(R.string.push_text), false);
        }
    }
}
