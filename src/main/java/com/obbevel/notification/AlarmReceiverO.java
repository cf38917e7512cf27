/*
 * Schedules and receives the daily exact alarm on Android O and later, and hands each firing to
 * MyJobIntentService. The game and class names live in static fields that all methods share.
 * setAlarm and onReceive refresh them from their intent, and cancelAlarm builds its pending intent
 * from whatever they already hold.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class AlarmReceiverO extends BroadcastReceiver {
    public static final String CUSTOM_INTENT = "com.test.intent.action.ALARM";

    private static String GAME_NAME = null, CLASS_NAME = null;

    public static void cancelAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context)
    {
        Intent intent = new Intent(context, AlarmReceiverO.class);
        intent.setAction(CUSTOM_INTENT);
        Bundle bundle = new Bundle();
        bundle.putString(NotificationService.gameParam, GAME_NAME);
        bundle.putString(NotificationService.classParam, CLASS_NAME);
        intent.putExtras(bundle);
        // Same component, action and request code 0 give the same pending intent on every call,
        // with only its extras replaced, so cancel finds the alarm set earlier.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarm(boolean force, Intent intent, Context context) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GAME_NAME = (String) extras.get(NotificationService.gameParam);
            CLASS_NAME = (String) extras.get(NotificationService.classParam);
        }

        if (GAME_NAME != null && CLASS_NAME != null) {
            // Cancelling first leaves at most one pending alarm for this receiver.
            cancelAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = getPendingIntent(context);
            long timestamp = System.currentTimeMillis();
            // With force the alarm fires at once; otherwise 86,400,000 ms, one day, is added to
            // now.
            if(!force)
                timestamp += 24 * 60 * 60 * 1000L;
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timestamp, alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GAME_NAME = (String) extras.get(NotificationService.gameParam);
            CLASS_NAME = (String) extras.get(NotificationService.classParam);
        }

        // Work is queued only on O or later and when both names are known; the received intent
        // goes on with its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && GAME_NAME != null && CLASS_NAME != null) {
            MyJobIntentService.enqueueWork(context, intent);
        }
    }
}
