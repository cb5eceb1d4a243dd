/*
 * Checks that AppLifecycle, registered on the application, reports the most recently resumed
 * activity as current. It keeps that activity when another one is destroyed, and returns null once
 * the current one is destroyed.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    @Test
    public void tracksTheResumedActivityUntilItIsDestroyed() {
        AppLifecycle.register(RuntimeEnvironment.getApplication());
        // Registered twice, and the results below are still a single correct current activity.
        AppLifecycle.register(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), AppLifecycle.getCurrentAt());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity resumed while the first was still resumed, so pausing and stopping
        // the first leaves the second as current.
        first.pause().stop();
        assertSame(second.get(), AppLifecycle.getCurrentAt());
        // the first one going away does not clear the current one
        first.destroy();
        assertSame(second.get(), AppLifecycle.getCurrentAt());

        second.pause().stop().destroy();
        // Once the current activity is destroyed there is none left, so the result is null.
        assertNull(AppLifecycle.getCurrentAt());
    }
}
