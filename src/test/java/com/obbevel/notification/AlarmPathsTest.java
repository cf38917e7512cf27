/*
 * Exercises the alarm-driven reminder against a local game server. It covers the O+ path from
 * AlarmReceiverO through the fired alarm to a JobScheduler job for MyJobIntentService. It covers
 * the service's choice between a push text carried in the game extra, a world-rank message from
 * the server and the plain reminder. It also covers the push opt-out and the pre-O RecordPush and
 * NotificationService path. The helpers build the reminder intent, wait for the single posted
 * notification, and run the service's work on a background thread while Host.run advances the main
 * looper.
 */
package com.obbevel.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreService;
import com.obbevel.paxman.masters.Pathman;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;
import server.GameServer;

/**
 * The alarm reminders. Robolectric here runs only SDK 35, so the O+ chain runs whole up to the
 * JobScheduler (which keeps the job but runs none: the test hands the alarm's intent to the service as
 * the system would), and the pre-O parts run through their own entry points at SDK 35.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPathsTest
{
    private Application app;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void start () throws Exception
    {
        // Stopping first means each test talks to a newly started server, whatever an earlier test
        // left running.
        GameServer.stop();
        GameServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void stop ()
    {
        GameServer.stop();
    }

    /**
     * The game extra holds the game name, optionally followed by "=" and a push text, as the tests
     * below use it. The class extra names the activity the notification's tap should start.
     */
    private static Intent reminder (String game)
    {
        return new Intent().putExtra(NotificationService.gameParam, game)
                .putExtra(NotificationService.classParam, Pathman.class.getName());
    }

    /**
     * Polls in 100 ms steps for up to 3000 ms of host time until any notification is active. It
     * then asserts there is exactly one and returns it, so a missing or duplicate reminder fails
     * here.
     */
    private Notification posted ()
    {
        for (int waited = 0; notifications.getActiveNotifications().length == 0 && waited < 3000; waited += 100) {
            Host.run(100);
        }
        assertEquals(1, notifications.getActiveNotifications().length);
        return notifications.getActiveNotifications()[0].getNotification();
    }

    /** Runs the work off the main thread, as JobIntentService does, while the main looper runs; returns when the work ends. */
    private static void handle (Intent work)
    {
        MyJobIntentService service = Robolectric.buildService(MyJobIntentService.class).create().get();
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();
        // Advancing the host in 20 ms steps while the thread lives lets anything the work posts to
        // the main looper run before this returns.
        while (job.isAlive()) {
            Host.run(20);
        }
    }

    private static String text (Notification notification)
    {
        // Throws NullPointerException when the notification carries no text extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theAlarmEnqueuesTheJobThatPostsTheReminderAndArmsTheNextDay () throws Exception
    {
        // Read before arming, so triggerAtTime minus now measures the delay the code chose.
        long now = System.currentTimeMillis();
        AlarmReceiverO.setAlarm(true, reminder("paxmanmasters=Come back to the maze"), app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Less than one second ahead: the first alarm is set to go off at once, not a day later.
        assertTrue(alarm.triggerAtTime - now < 1000);

        // Firing delivers the broadcast. Once the looper idles, AlarmReceiverO has enqueued
        // exactly one job for MyJobIntentService, which the JobScheduler keeps but never runs
        // here.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(MyJobIntentService.class.getName(), job.getService().getClassName());

        // Since the job is not run, the alarm's own saved intent is handed straight to the
        // service, as the system would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverO.CUSTOM_INTENT, fired.getAction());
        Robolectric.buildService(MyJobIntentService.class).create().get().onHandleWork(fired);
        // The text after "=" becomes the notification text. Title, channel id and channel name
        // follow from the game-name part.
        Notification posted = posted();
        assertEquals("Paxman masters", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back to the maze", text(posted));
        assertEquals("paxmanmasters_channel_01", posted.getChannelId());
        assertEquals("paxmanmasters", notifications.getNotificationChannel(posted.getChannelId()).getName().toString());
        System.out.println("alarm reminder: [" + posted.getChannelId() + "] " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + text(posted));

        // Handling the work re-arms one alarm 24 hours ahead, within a minute, with the same game
        // extra so the next day repeats the same text.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(TimeUnit.HOURS.toMillis(24), next.triggerAtTime - now, TimeUnit.MINUTES.toMillis(1));
        assertEquals("paxmanmasters=Come back to the maze", shadowOf(next.operation).getSavedIntent().getStringExtra(NotificationService.gameParam));

        // Tapping starts the activity named in the class extra with pushSimple set.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Pathman.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra(NotificationService.pushSimple, false));
    }

    @Test
    public void withoutPushTextTheReminderTellsTheWorldRankTheServerGives () throws Exception
    {
        // Three other players submit 500, 300 and 200. The local saved score of 100 then ranks
        // fourth, and with saved position 2 the text reads "4 (-2)": the new place and the change
        // from the saved one. The saved position is updated to 4.
        for (int score : new int[]{500, 300, 200}) {
            assertTrue(new ScoreService("paxmanmasters", "classic", "other" + score, "Other", score).submitRecord());
        }
        SavesHandler saves = new SavesHandler(app, "paxmanmasters");
        saves.setSavedScore(100);
        saves.setSavedPosition(2);

        // With no text after the game name, the service asks the server for the rank.
        handle(reminder("paxmanmasters"));
        // The job ends only once the reminder is posted.
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification posted = posted();
        assertEquals(String.format(app.getString(R.string.push_record_text), "4 (-2)"), text(posted));
        System.out.println("rank reminder: " + text(posted));
        assertEquals(4, saves.getSavedPosition());
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the rank reminder sets pushRecord instead of pushSimple.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(NotificationService.pushRecord, false));

        // Offline, the plain reminder.
        GameServer.stop();
        // Clears the rank reminder so posted() waits for the new notification instead of returning
        // the old one.
        notifications.cancelAll();
        handle(reminder("paxmanmasters"));
        assertEquals(app.getString(R.string.push_text), text(posted()));
        // The offline path leaves the saved position as the online run set it.
        assertEquals(4, saves.getSavedPosition());
    }

    @Test
    public void pushTurnedOffPostsNothingButTheAlarmStaysArmed ()
    {
        // Turns reminders off for this game in its saves before the work is handled.
        new SavesHandler(app, "paxmanmasters").setPushNotif(false);
        Robolectric.buildService(MyJobIntentService.class).create().get().onHandleWork(reminder("paxmanmasters=Come back"));
        // 300 ms of host time gives any asynchronous posting the chance to happen before checking
        // that none did.
        Host.run(300);
        assertEquals(0, notifications.getActiveNotifications().length);
        // Even with nothing posted, one alarm is still scheduled for the next day.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void beforeOTheRecordPushAlarmStartsNotificationServiceWhichPostsTheReminder ()
    {
        long now = System.currentTimeMillis();
        // Starting RecordPush with the reminder arms an alarm aimed at AlarmReceiver, checked
        // below to be 24 hours ahead within a minute.
        Robolectric.buildService(RecordPush.class, reminder("paxmanmasters")).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent armed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), armed.getComponent().getClassName());
        assertEquals(TimeUnit.HOURS.toMillis(24), alarm.triggerAtTime - now, TimeUnit.MINUTES.toMillis(1));

        // At SDK 35 AlarmReceiver leaves the reminder to AlarmReceiverO: it starts nothing.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // What it starts before O: NotificationService with the alarm's names.
        Intent started = new Intent(app, NotificationService.class).putExtras(armed);
        // Copying the armed intent's extras onto a NotificationService intent reproduces what
        // AlarmReceiver starts before O. With no push text, the plain reminder is posted under the
        // game's title.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Notification posted = posted();
        assertEquals(app.getString(R.string.push_text), text(posted));
        assertEquals("Paxman masters", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        System.out.println("pre-O reminder: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + text(posted));
    }
}
