package com.obbevel.common.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad timings come from the remote-config defaults resource, in milliseconds, and the
 * fetch that follows (no server) keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void adTimingsFromTheDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] calls = new int[2];
        RemoteConfig.INSTANCE = null;
        RemoteConfig.initInstance(activity, new RemoteConfig.RemoteConfigListener() {
            @Override
            public void onDefaultCompleteListener() {
                calls[0]++;
            }

            @Override
            public void onActivateCompleteListener() {
                calls[1]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The activate callback follows only defaults that were read (the failure path skips it).
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(120000, RemoteConfig.INSTANCE.getInterStartTime());
        assertEquals(120000, RemoteConfig.INSTANCE.getInterDelay());
        assertEquals(10000, RemoteConfig.INSTANCE.getBannerStartTime());
    }
}
