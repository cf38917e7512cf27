/*
 * Checks that FutureFactory.newFuture gives a future that is not yet done and can be completed
 * from another thread with a join request built through CustomAudienceBuilders and
 * JoinAudienceBuilders. The main thread waits on it with a timeout and reads the audience back
 * from the request.
 */
package future.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.adservices.common.AdTechIdentifier;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.net.Uri;

import audience.builders.CustomAudienceBuilders;
import audience.builders.JoinAudienceBuilders;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ad SDK builds a custom audience and its join request, and hands the request over in a future. */
@RunWith(RobolectricTestRunner.class)
public class FutureFactoryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aJoinRequestBuiltOnAnotherThreadArrivesThroughTheFuture() throws Exception {
        CompletableFuture<JoinCustomAudienceRequest> future = FutureFactory.newFuture();
        // Checked before the worker thread starts, so nothing can have completed it yet.
        assertFalse(future.isDone());
        new Thread(() -> {
            CustomAudience audience = CustomAudienceBuilders.newBuilder()
                    .setBuyer(AdTechIdentifier.fromString("buyer.example"))
                    .setName("players")
                    .setDailyUpdateUri(Uri.parse("https://buyer.example/update"))
                    .setBiddingLogicUri(Uri.parse("https://buyer.example/bid"))
                    .build();
            // Completed on the worker thread while the main thread is blocked in get.
            future.complete(JoinAudienceBuilders.newBuilder().setCustomAudience(audience).build());
        }).start();

        // Waits at most 5 seconds; if the future is never completed, get throws TimeoutException
        // instead of hanging the test.
        JoinCustomAudienceRequest request = future.get(5, TimeUnit.SECONDS);
        assertEquals("players", request.getCustomAudience().getName());
        // The buyer's toString gives back the same text that was passed to fromString.
        assertEquals("buyer.example", request.getCustomAudience().getBuyer().toString());
    }
}
