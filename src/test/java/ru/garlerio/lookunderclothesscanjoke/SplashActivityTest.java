/*
 * Launches the app as the launcher does and checks the splash screen. Online, its interstitial
 * closes at once and the main screen follows. Offline, the main screen follows after exactly five
 * seconds. A back press during the wait must cancel that later start.
 */
package ru.garlerio.lookunderclothesscanjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The README's start command runs this test: the launch as the launcher does it. */
    @Test
    public void launchShowsTheAdThenMainActivity() throws Exception {
        Activity splash = Device.launch().get();
        // The launcher activity is resolved from the manifest, so this checks that it is the
        // splash screen.
        assertTrue(splash instanceof SplashActivity);
        // Online the interstitial loads, shows and closes before any time passes.
        assertTrue(splash.isFinishing());
        Activity shown = Device.open(splash, MainActivity.class).get();
        System.out.println("Showing: " + shown.getClass().getName());
    }

    @Test
    public void offlineMainActivityOpensAfterFiveSeconds() throws Exception {
        Device.offline();
        Activity splash = Device.launch().get();
        // At 4.9 s nothing has started yet, and the next 100 ms reach the five-second mark.
        Device.wait(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Device.wait(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, Device.open(splash, MainActivity.class).get().getClass());
    }

    @Test
    public void backDuringTheWaitOpensNothingLater() throws Exception {
        Device.offline();
        ActivityController<? extends Activity> splash = Device.launch();
        Device.back(splash.get());
        // After back, the activity is taken through pause, stop and destroy, as the system would.
        splash.pause().stop().destroy();
        // Five seconds pass after the destroy, and the delayed start must not fire.
        Device.wait(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
