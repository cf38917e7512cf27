/*
 * Checks that a line-spacing multiplier given through XML attributes and the same multiplier set
 * in code lead calculateMaxTextSize to the same size. The view must therefore fit its text using
 * the spacing its layout declares. Native graphics mode makes the text measurement real.
 */
package com.obbevel.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The self-fitting text of the dialogs fits with the line spacing its layout sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewNewTest {

    @Test
    public void theLayoutsLineSpacingCountsWhenFitting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Multiplier 2 is passed as an attribute, the way a layout inflater hands it to the
        // constructor.
        AutoResizeTextViewNew fromLayout = new AutoResizeTextViewNew(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.lineSpacingMultiplier, "2")
                .build());
        AutoResizeTextViewNew inCode = new AutoResizeTextViewNew(activity, (AttributeSet) null);
        // Same multiplier 2 with no added spacing, set after construction with no attributes.
        inCode.setLineSpacing(0, 2);
        for (AutoResizeTextViewNew view : new AutoResizeTextViewNew[] {fromLayout, inCode}) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
            view.setText("Three short words on three lines");
        }
        // Both views have the same text, a starting size of 60 px and a 200 by 120 box. Comparing
        // the two results rather than a fixed size keeps the check independent of font metrics.
        assertEquals(inCode.calculateMaxTextSize(200, 120, ""), fromLayout.calculateMaxTextSize(200, 120, ""));
    }
}
