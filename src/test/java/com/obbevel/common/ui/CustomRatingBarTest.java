/*
 * Builds a star bar from attributes asking for seven stars with two lit. It then taps stars and
 * checks the rating, which stars show the gold drawable, and that a click listener set from
 * outside still gets each tap. The helper compares drawables by their constant state, because the
 * bar's image and a freshly loaded drawable are distinct objects.
 */
package com.obbevel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obbevel.common.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star bar takes its stars from its XML attributes, and a tap sets the rating. */
@RunWith(RobolectricTestRunner.class)
public class CustomRatingBarTest {

    /**
     * The star index is a zero-based child index. Returns true only when that child's image shares
     * its constant state with the gold star drawable.
     */
    private static boolean filled(CustomRatingBar bar, int star) {
        ImageView view = (ImageView) bar.getChildAt(star);
        return view.getDrawable().getConstantState().equals(
                bar.getResources().getDrawable(R.drawable.rate_start_gold, null).getConstantState());
    }

    @Test
    public void theStarsComeFromTheAttributesAndATapSetsTheRating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRatingBar bar = new CustomRatingBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxRating, "7")
                .addAttribute(R.attr.startRating, "2")
                .build());
        // As the layout inflater does once the XML is read.
        bar.onFinishInflate();
        List<View> tapped = new ArrayList<>();
        bar.setOnClickListener(tapped::add);

        assertEquals(7, bar.getChildCount());
        assertEquals(2, bar.getRating());
        // With rating 2, children 0 and 1 are gold and child 2 is not.
        assertEquals(true, filled(bar, 1));
        assertEquals(false, filled(bar, 2));

        // Tapping index 4 gives rating 5, the rating being index plus one. Stars up to index 4
        // fill and index 5 stays empty, and the outside listener receives that same star view.
        bar.getChildAt(4).performClick();
        assertEquals(5, bar.getRating());
        assertEquals(true, filled(bar, 4));
        assertEquals(false, filled(bar, 5));
        assertSame(bar.getChildAt(4), tapped.get(0));

        // Tapping the first star drops the rating to 1, so only index 0 stays gold.
        bar.getChildAt(0).performClick();
        assertEquals(1, bar.getRating());
        assertEquals(false, filled(bar, 1));
    }
}
