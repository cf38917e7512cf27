/*
 * Books the next daily exact alarm for AlarmReceiver. The static repeat does this from its
 * arguments. As a started service it does the same from its intent's extras and then stops itself.
 * Both routes need the game and class names and build the same pending intent, so each one cancels
 * and replaces the alarm set before.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class RecordPush extends Service {

    public static void repeat(String GAME_NAME, String CLASS_NAME, Context context) {
        if (GAME_NAME != null && CLASS_NAME != null) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class);

            Bundle bundle = new Bundle();
            bundle.putString(NotificationService.gameParam, GAME_NAME);
            bundle.putString(NotificationService.classParam, CLASS_NAME);
            i.putExtras(bundle);

            // Request code 0 and the same receiver give one shared pending intent whatever the
            // extras; FLAG_UPDATE_CURRENT writes the new names into it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            // Fires one day after now: 24*60*60*1000 is 86,400,000 ms, which fits in an int before
            // it is added to the long time.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (24 * 60 * 60 * 1000), pendingIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Bundle extras = intent.getExtras();
        String GAME_NAME = null, CLASS_NAME = null;
        if (extras != null) {
            GAME_NAME = (String) extras.get(NotificationService.gameParam);
            CLASS_NAME = (String) extras.get(NotificationService.classParam);
        }

        if (GAME_NAME != null && CLASS_NAME != null) {
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(this, AlarmReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString(NotificationService.gameParam, GAME_NAME);
            bundle.putString(NotificationService.classParam, CLASS_NAME);
            i.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (24*60*60*1000), pendingIntent);
        }

        // Stops after scheduling, whether or not the extras held both names.
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }
}
