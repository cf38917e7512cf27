package com.obbevel.common.score;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part for the score tests: Robolectric's own TabHost, TabSpec and TabActivity shadows keep
 * tabs in a list and find no TabWidget inside a dialog, so the real framework code runs instead
 * (tabs, indicators, content). Use all three:
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Tabs.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class Spec
    {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup
    {
    }
}
