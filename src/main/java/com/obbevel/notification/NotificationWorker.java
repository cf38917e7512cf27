/*
 * Posts the reminder notification from a WorkManager task, reading the game name, an optional
 * message and the activity class from the work's input data. doWork picks the route: a message is
 * posted directly, otherwise checkWorldPosition fetches the world rank asynchronously and
 * processNotification turns it into text. sendNotification opens the activity through a back stack
 * built from its declared parents. It posts on a channel that createNotificationChannel makes per
 * game. doWork reports success when it returns, whether or not a notification has gone out by
 * then.
 */
package com.obbevel.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

public class NotificationWorker extends Worker {
    /**
     * gameParam and classParam match NotificationService's keys; here the message comes from the
     * separate pushParam entry.
     */
    public final static String gameParam = "gamename", classParam = "classname", pushRecord = "PushRecord", pushSimple = "PushSimple", pushParam = "pushtext", pushReward = "PushReward";

    String game_name = null, push_text = null;
    Class class_name = null;
    private static int foundPosition = -1;
    /**
     * Request code of the latest notification, taken from the clock.
     */
    int requestID = 0;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private void sendNotification(String message, boolean record) {
        Context context = getApplicationContext();
        // Current time truncated to int, so each notification gets its own pending intent.
        requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, class_name);

        if (record)
            intent.putExtra(NotificationService.pushRecord, true);
        else
            intent.putExtra(NotificationService.pushSimple, true);

        PendingIntent pendingIntent;

        // The back stack adds the activity's declared parent activities, so Back from the opened
        // screen goes up through them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(class_name);
        stackBuilder.addNextIntent(intent);

        // From Android S a pending intent must state its mutability, hence FLAG_IMMUTABLE; older
        // versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = createNotificationChannel(context);

        // DEFAULT_ALL turns on default sound, vibration and lights.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        // Without POST_NOTIFICATIONS granted nothing is posted and the method returns quietly;
        // processNotification has already saved the rank by then.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The id from the game name's hash replaces any earlier reminder for the same game.
        mNotificationManager.notify(game_name.hashCode(), notiBuilder.build());

    }

    public void checkWorldPosition() {
        SavesHandler savesHandler = new SavesHandler(getApplicationContext(), game_name);

        ScoreService scoreService = new ScoreService(savesHandler.getSavedScore(), game_name, "classic");
        new CheckInternetConnectionWithoutAsyncTask(getApplicationContext(), AppExecutors.getInstance()).checkInternetConnection(isInternetAvailable -> {
            if (isInternetAvailable) {
                PositionRetrieveThread getPlayerPositionThread = new PositionRetrieveThread(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj != null) {
                            String text = msg.obj + "";
                            try {
                                // Makes the rank one-based: 0 becomes 1 and 12 becomes 13. A
                                // negative stays, and unparsable text or null gives -1.
                                foundPosition = Integer.parseInt(text);
                                if (foundPosition >= 0)
                                    foundPosition++;
                            } catch (Exception e) {
                                foundPosition = -1;
                            }
                        } else
                            foundPosition = -1;

                        processNotification();
                    }
                }, scoreService);
                getPlayerPositionThread.start();
            } else {
                // Without a connection the notification is built at once, without fetching a rank.
                processNotification();
                foundPosition = -1;
            }
        });
    }

    public String createNotificationChannel(Context context) {
        // For example "puzzle" gives "puzzle_notification", the same channel on every run.
        String channelID = game_name + "_notification";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelID, game_name, NotificationManager.IMPORTANCE_HIGH);
            chan.enableVibration(true);
            chan.enableLights(true);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager service = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run before every notification.
            service.createNotificationChannel(chan);
        }

        return channelID;
    }

    @NonNull
    @Override
    public Result doWork() {
        game_name = getInputData().getString(gameParam);
        // gameParam may hold "name=text", as Pathman packs it: the game name is the part before "=".
        if (game_name != null)
            game_name = game_name.split("=")[0];
        // A message in pushParam skips the rank lookup.
        push_text = getInputData().getString(pushParam);
        try {
            // An unknown class name is caught and the work still reports success; other exceptions
            // are not caught here.
            class_name = Class.forName(getInputData().getString(classParam));
            SavesHandler savesHandler = new SavesHandler(getApplicationContext(), game_name);
            if (game_name != null && class_name != null) {
                if (savesHandler.canPushNotif()) {
                    if (push_text == null)
                        checkWorldPosition();
                    else
                        processNotification();
                }
            }
        }
        catch (ClassNotFoundException ignored) {
        }

        return Result.success();
    }

    public void processNotification() {
        SavesHandler savesHandler = new SavesHandler(getApplicationContext(), game_name);
        // Rank saved last time, compared with the new one before it is overwritten.
        int localPosition = savesHandler.getSavedPosition();

        if (push_text != null) {
            sendNotification(push_text, false);
        } else {
            if (foundPosition > 0) {
                String positionText = "";

                // A drop is shown as a negative difference: saved 1 and found 4 gives " (-3)".
                if (foundPosition > localPosition)
                    positionText = " (-" + (foundPosition - localPosition) + ")";

                savesHandler.setSavedPosition(foundPosition);
                // Rank text is used only when a rank was saved before; on the first fetch the rank
                // is stored and the plain reminder is sent.
                if (localPosition > 0 && foundPosition > 0)
                    sendNotification(String.format(getApplicationContext().getResources().getString(R.string.push_record_text), foundPosition + positionText), true);
                else
                    sendNotification(getApplicationContext().getResources().getString(R.string.push_text), false);
            } else
                sendNotification(getApplicationContext().getResources().getString(R.string.push_text), false);
        }
    }

}
