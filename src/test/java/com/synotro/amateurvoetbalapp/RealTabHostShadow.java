package com.synotro.amateurvoetbalapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, not app code (registered in robolectric.properties): lets TabHost run its real
 * code. Robolectric's own ShadowTabHost/ShadowTabSpec keep the tabs in a list of their own, add the
 * indicators to the TabHost instead of its TabWidget and look the TabWidget up only in the activity's
 * content, so a FragmentTabHost set up in a fragment's onCreateView gets null from getTabWidget().
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** Lets TabHost.TabSpec run its real code too (the real addTab needs the real indicator). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
