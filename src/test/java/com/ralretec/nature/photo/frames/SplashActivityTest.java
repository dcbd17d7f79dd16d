/*
 * Checks that SplashActivity starts StartActivity and finishes after a delay, and that the home
 * screen it opens shows the photo frames button.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The start job: after its delay the splash opens the home screen and leaves. */
    @Test
    public void opensHomeScreenAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may start by 2.9 s, while 3.1 s must be enough, which pins the delay between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The started intent is replayed into a real StartActivity to check the screen it opens.
        StartActivity home = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.btn_photo_frames).isShown());
    }
}
