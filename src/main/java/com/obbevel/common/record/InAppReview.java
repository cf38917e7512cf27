/*
 * Keeps one process-wide InAppReview that asks the Google Play review API for a review flow and
 * shows it over the game activity. initInstance must run first, storing the context and saves
 * handler, and getInstance throws until then. showRateUsDialog requests review info, then launches
 * the flow and runs the caller's callback once the flow finishes.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

import java.util.concurrent.Callable;

public class InAppReview {
    static InAppReview INSTANCE;
    SavesHandler saves;
    Context context;
ReviewManager manager;

    private InAppReview(Context context, SavesHandler saves) {
        this.saves = saves;
        this.context = context;
        manager = ReviewManagerFactory.create(context);
    }

    public static InAppReview getInstance() {
        if (INSTANCE == null)
            throw new IllegalStateException("InAppRewiew not instanciated. Call initInstance from your main activity.");
        return INSTANCE;
    }

    /**
     * Later calls are ignored, so the first context and saves handler are kept for the life of the
     * process.
     */
    public static void initInstance(Context context, SavesHandler saves) {
        if (INSTANCE == null) {
            INSTANCE = new InAppReview(context, saves);
        }

    }

    /**
     * onDismissed runs only after launchReviewFlow completes, whatever its outcome; if the initial
     * request fails, the error is only logged and the callback is not invoked.
     */
    public void showRateUsDialog(Callable<Void> onDismissed) {
        // The review UI is launched over the activity supplied by DataProvider.
        Activity gameActivity = DataProvider.getInstance().getGameActivity();

        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(gameActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.v("SSSSSSSSSs",task2.isSuccessful()+"   "+task2.isCanceled()+"   "+task2.isComplete());
                    // No matter the result, we continue our app flow.
                    try {
                        onDismissed.call();
                    } catch (Exception e) {
                        // Checked exceptions thrown by the callback are rethrown unchecked inside
                        // the Play task listener.
                        throw new RuntimeException(e);
                    }
                });
            } else {
                // There was some problem, log the error code.
                task.getException().printStackTrace();
                if(task.getException() instanceof ReviewException){
                    Log.v("SSSSSS",((ReviewException)task.getException()).getErrorCode()+" ");
                }

            }
        });

    }

}
