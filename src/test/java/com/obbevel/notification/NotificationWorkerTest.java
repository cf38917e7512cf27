/*
 * Launches Pathman against a local game server and follows the daily reminder through the
 * notification permission request and the WorkManager unique work "paxmanmasters_notification".
 * Granting the permission schedules periodic work with a 24-hour initial delay and interval. The
 * WorkManager test driver then meets those delays so the worker posts the reminder, and a tap on
 * it reopens the game. A refusal stores the "pushstopped" flag, so later starts neither ask nor
 * schedule. At each start, the saved push setting decides whether the work is cancelled or
 * enqueued again.
 */
package com.obbevel.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;
import com.obbevel.paxman.masters.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import host.Host;
import server.GameServer;

/** The daily reminder that Pathman schedules through WorkManager on its start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest
{
    /**
     * The one permission the game requests; the request check and the grant both use this array.
     */
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private Application app;
    private NotificationManager notifications;

    @Before
    public void start () throws Exception
    {
        GameServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void stop ()
    {
        GameServer.stop();
    }

    /**
     * Reads the unique work by name, blocking on its future, and asserts that at most one entry
     * exists. Returns null when nothing has been enqueued under that name.
     */
    private WorkInfo reminderJob () throws Exception
    {
        List<WorkInfo> jobs = WorkManager.getInstance(app).getWorkInfosForUniqueWork("paxmanmasters_notification").get();
        assertTrue(jobs.size() <= 1);
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    /**
     * Reads the flag from the game's own saves for Pathman.GAME_NAME; false when it was never
     * written.
     */
    private boolean pushStopped ()
    {
        return new SavesHandler(app, Pathman.GAME_NAME).getBooleanParam("pushstopped", false);
    }

    @Test
    public void aFirstRunAsksThenTheDailyJobPostsTheReminderThatOpensTheGame () throws Exception
    {
        Activity game = Host.launch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // A first run asks with request code 2002 and schedules nothing until the answer comes.
        assertEquals(2002, asked.requestCode);
        assertArrayEquals(NOTIFICATIONS, asked.requestedPermissions);
        assertNull(reminderJob());

        // The grant goes to the shadow application before the callback, so a permission check made
        // inside the callback sees it granted.
        shadowOf(app).grantPermissions(NOTIFICATIONS);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        WorkInfo job = reminderJob();
        assertEquals(WorkInfo.State.ENQUEUED, job.getState());
        assertEquals(TimeUnit.HOURS.toMillis(24), job.getInitialDelayMillis());
        assertEquals(TimeUnit.HOURS.toMillis(24), job.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(0, notifications.getActiveNotifications().length);

        // The test driver marks the initial delay as met; the assertion right after relies on the
        // worker having already posted by then.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(job.getId());
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification reminder = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Paxman masters", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.pushtext), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("paxmanmasters", notifications.getNotificationChannel(reminder.getChannelId()).getName().toString());
        System.out.println("reminder: [" + reminder.getChannelId() + "] " + reminder.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + reminder.extras.getCharSequence(Notification.EXTRA_TEXT));

        reminder.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Pathman.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra(NotificationService.pushSimple, false));
        // The tapped intent must resolve to a declared activity, and starting the game with it
        // must not make the activity finish itself.
        assertNotNull(app.getPackageManager().resolveActivity(tapped, 0));
        assertFalse(Robolectric.buildActivity(Pathman.class, tapped).setup().get().isFinishing());

        // A day later the same job posts it again.
        notifications.cancelAll();
        // After cancelAll, meeting the period delay runs the same job again. The single channel
        // shows the second run reuses it, and the work stays ENQUEUED for the next period.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(job.getId());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertEquals(1, notifications.getNotificationChannels().size());
        assertEquals(WorkInfo.State.ENQUEUED, reminderJob().getState());
    }

    @Test
    public void aRefusalSchedulesNothingAndIsNotAskedAgain () throws Exception
    {
        Activity game = Host.launch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(reminderJob());
        assertTrue(pushStopped());

        // A second start asks nothing and schedules nothing while pushstopped is set.
        Activity again = Robolectric.buildActivity(Pathman.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertNull(reminderJob());
        assertTrue(pushStopped());
    }

    @Test
    public void pushTurnedOffCancelsTheJobAtTheNextStartAndTurnedOnSchedulesItAgain () throws Exception
    {
        // With the permission granted before launch, the game never asks and enqueues the work at
        // once.
        shadowOf(app).grantPermissions(NOTIFICATIONS);
        Activity game = Host.launch().get();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(WorkInfo.State.ENQUEUED, reminderJob().getState());

        // The settings dialog's checkbox (RecordHandler) does this.
        new SavesHandler(app, Pathman.GAME_NAME).setPushNotif(false);
        // A new start reads the turned-off setting, cancels the unique work and sets pushstopped.
        Robolectric.buildActivity(Pathman.class).setup();
        assertEquals(WorkInfo.State.CANCELLED, reminderJob().getState());
        assertTrue(pushStopped());

        new SavesHandler(app, Pathman.GAME_NAME).setPushNotif(true);
        // Turned on again, the next start enqueues the work anew and clears the flag.
        Robolectric.buildActivity(Pathman.class).setup();
        assertEquals(WorkInfo.State.ENQUEUED, reminderJob().getState());
        assertFalse(pushStopped());
    }
}
