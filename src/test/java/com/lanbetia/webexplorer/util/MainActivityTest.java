package com.lanbetia.webexplorer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void staysOpenKeepsANewIntentAndAppliesAnUnchangedTheme() {
        // The launch intent carries no link.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // It neither starts itself again nor finishes, at launch or on a new intent.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        screen.newIntent(link);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A new intent replaces the activity's intent, the same object and not a copy.
        assertSame(link, activity.getIntent());

        // Normal mode, no theme pending and the colour as it was at creation: nothing to apply.
        activity.applyPreferences();
        assertFalse(activity.isFinishing());
        // Destroyed so the screen does not outlive the test.
        screen.pause().stop().destroy();
    }
}
