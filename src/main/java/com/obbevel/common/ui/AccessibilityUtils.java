/*
 * Reports whether accessibility is switched on in the system, and answers false when the
 * AccessibilityManager service cannot be obtained.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
