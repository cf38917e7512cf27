/*
 * Below Android O, takes the alarm broadcast, passes its game and activity class names on to
 * NotificationService and books the next alarm a day later through RecordPush.
 */
package com.obbevel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);

        Bundle extras = intent.getExtras();
        String GAME_NAME = null, CLASS_NAME = null;
        if (extras != null) {
            GAME_NAME = (String) extras.get(NotificationService.gameParam);
            CLASS_NAME = (String) extras.get(NotificationService.classParam);
        }

        // Both names must be present; a broadcast missing either extra, or one arriving on O or
        // later, does nothing.
        if (GAME_NAME != null && CLASS_NAME != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putString(NotificationService.gameParam, GAME_NAME);
                bundle.putString(NotificationService.classParam, CLASS_NAME);

                serviceIntent.putExtras(bundle);
                try {
                    context.startService(serviceIntent);
                    // Rescheduling comes after startService, so if starting the service throws, no
                    // next alarm is booked.
                    RecordPush.repeat(GAME_NAME, CLASS_NAME, context);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
