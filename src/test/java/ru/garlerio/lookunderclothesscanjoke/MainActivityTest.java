/*
 * Opens the main screen from a fresh launch and checks its banner, sounds and font, that Start
 * opens the choice screen with an interstitial on the second counted tap, and that More games
 * sends a store link.
 */
package ru.garlerio.lookunderclothesscanjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithBannerSoundsAndFont() throws Exception {
        MainActivity main = Device.main().get();
        assertEquals("Ad", ((TextView) main.findViewById(R.id.AdCustomView)).getText().toString());
        // The two sound IDs must differ, and the scanner's must be non-zero, which shows both
        // sounds were loaded.
        assertNotEquals(MainActivity.ClickSoundID, MainActivity.ScannerSoundID);
        assertNotEquals(0, MainActivity.ScannerSoundID);
        // Both buttons are expected to use the one shared typeface object, not copies.
        assertSame(MainActivity.MyFont, ((Button) main.findViewById(R.id.button_start)).getTypeface());
        assertSame(MainActivity.MyFont, ((Button) main.findViewById(R.id.button_moregames)).getTypeface());
    }

    @Test
    public void startOpensChoiceAndALaterTapShowsTheAdFirst() throws Exception {
        MainActivity.InterstitialCounter = 0;
        MainActivity main = Device.main().get();
        Button start = main.findViewById(R.id.button_start);
        // Launch zeroes the counter, so this first tap opens the choice screen straight away.
        start.performClick();
        Device.open(main, ChoiceActivity.class);

        // The second counted tap shows the loaded interstitial; its close opens the choice.
        start.performClick();
        // Nothing starts before the interstitial has shown and closed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.InterstitialCounter);
        Device.open(main, ChoiceActivity.class);
    }

    @Test
    public void moreGamesOpensTheStorePage() throws Exception {
        MainActivity main = Device.main().get();
        main.findViewById(R.id.button_moregames).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the host is checked, not the rest of the link.
        assertEquals("play.google.com", store.getData().getHost());
    }
}
