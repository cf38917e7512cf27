/*
 * Checks SocialManager's two ways of sending a score. share goes through the send chooser, while
 * tweet starts an activity only when init has found an installed client. Detection happens in
 * init, so after the client is registered in Robolectric's package manager, init is called again
 * before tweeting.
 */
package com.obbevel.common.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The score goes out through the send chooser, or straight to an installed Twitter client. */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {

    @Test
    public void theScoreIsSharedThroughTheChooserAndTweetedToTheClientFound() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SocialManager social = SocialManager.getInstance();
        social.init(game);
        // A plain Robolectric package manager holds no matching client, so tweet starts nothing.
        assertFalse(social.isTweeterAppInstalled());
        social.tweet(game, 120);
        assertNull(shadowOf(game).getNextStartedActivity());

        social.share(game, 120);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual plain-text send intent, whose text holds the score and the
        // game's store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("my score is 120. Try it: https://play.google.com/store/apps/details?id=" + game.getPackageName()));

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        // Registers an activity under the client's package that accepts plain-text sends, which
        // init then detects.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        social.init(game);
        assertTrue(social.isTweeterAppInstalled());

        social.tweet(game, 95);
        Intent tweet = shadowOf(game).getNextStartedActivity();
        // With a client found, tweet addresses its component directly instead of going through a
        // chooser.
        assertEquals(twitter, tweet.getComponent());
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("my score is 95."));
    }
}
