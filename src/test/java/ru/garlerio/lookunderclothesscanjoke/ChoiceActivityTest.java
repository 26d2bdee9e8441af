/*
 * Drives the choice screen through Device as a user would and checks what each button opens: the
 * man button starts the game, the locked woman button asks for a rewarded video, and the back key
 * either closes the screen or shows an interstitial first. Each test reaches the screen from a
 * fresh launch, which zeroes the app's static ad and unlock fields. Several tests then set
 * MainActivity.InterstitialCounter by hand so that the next counted tap lands where they need it.
 * Tests idle the main looper wherever an ad must load, show or close before the next step can be
 * seen.
 */
package ru.garlerio.lookunderclothesscanjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.unity3d.ads.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {

    @Test
    public void manStartsTheGameAndEverySecondCountedTapShowsTheAdFirst() throws Exception {
        ChoiceActivity choice = Device.choice().get();
        // Zeroing the counter drops the Start tap already counted on the main screen. The man's
        // first tap is then the first counted one and opens the game at once.
        MainActivity.InterstitialCounter = 0;
        View man = choice.findViewById(R.id.imageButton_man);
        Device.tap(man);
        assertTrue(ChoiceActivity.Gender);
        Device.started(choice, GameActivity.class);

        Device.tap(man);
        // On the second counted tap nothing starts yet, because the interstitial comes first; the
        // game is expected only after the ad has closed.
        assertNull(shadowOf(choice).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.InterstitialCounter);
        Device.started(choice, GameActivity.class);
    }

    @Test
    public void lockedWomanAsksForTheVideoAndCancelHidesTheQuestion() throws Exception {
        ChoiceActivity choice = Device.choice().get();
        View question = choice.findViewById(R.id.Question);
        // The woman is locked here because Device.launch sets WomanUnlocked to false.
        Device.tap(choice.findViewById(R.id.imageButton_woman));
        assertEquals(View.VISIBLE, question.getVisibility());
        assertNull(shadowOf(choice).peekNextStartedActivity());
        Device.tap(choice.findViewById(R.id.imageButton_Cancel));
        assertEquals(View.GONE, question.getVisibility());
    }

    @Test
    public void acceptedVideoUnlocksTheWomanWhoThenStartsTheGame() throws Exception {
        ActivityController<ChoiceActivity> choice = Device.choice();
        Device.tap(choice.get().findViewById(R.id.imageButton_woman));
        Device.tap(choice.get().findViewById(R.id.imageButton_Accept));
        // The choice screen is paused while the video activity runs, as it would be with another
        // screen in front.
        choice.pause();
        VideoActivity video = Device.open(choice.get(), VideoActivity.class).get();
        Device.back(video);
        assertTrue(video.isFinishing());
        assertTrue(MainActivity.WomanUnlocked);
        // Resuming the choice screen is where it is expected to hide the question and swap the
        // woman's picture for the unlocked one.
        choice.resume();
        assertEquals(View.GONE, choice.get().findViewById(R.id.Question).getVisibility());
        ImageButton woman = choice.get().findViewById(R.id.imageButton_woman);
        // getCreatedFromResId tells which resource the button's drawable was loaded from.
        assertEquals(R.mipmap.btn_fem_unlocked, shadowOf(woman.getDrawable()).getCreatedFromResId());

        // Start and Accept were counted taps, so the interstitial shows before the game.
        Device.tap(woman);
        assertFalse(ChoiceActivity.Gender);
        shadowOf(Looper.getMainLooper()).idle();
        Device.started(choice.get(), GameActivity.class);
    }

    @Test
    public void acceptWithNoVideoReadyShowsTheError() throws Exception {
        // With no active network the video cannot be ready, so Accept is expected to show the
        // error toast and open nothing.
        Device.offline();
        ChoiceActivity choice = Device.choice().get();
        Device.tap(choice.findViewById(R.id.imageButton_woman));
        Device.tap(choice.findViewById(R.id.imageButton_Accept));
        assertNull(shadowOf(choice).peekNextStartedActivity());
        assertEquals(choice.getString(R.string.video_ads_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithTheCounterAtOneJustCloses() throws Exception {
        ChoiceActivity choice = Device.choice().get();
        // With the counter zeroed, the back tap is the first counted one, and at that count no
        // dialog is expected.
        MainActivity.InterstitialCounter = 0;
        Device.tap(choice.findViewById(R.id.imageButton_back));
        assertTrue(choice.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backPastOneShowsTheTwoNetworksInTurn() throws Exception {
        // Choice is opened from one kept main screen so that Start can reopen it for the second
        // round. Launch zeroes the counter, and Start counts the first tap.
        MainActivity main = Device.main().get();
        View start = main.findViewById(R.id.button_start);
        start.performClick();
        ChoiceActivity choice = Device.open(main, ChoiceActivity.class).get();
        Device.back(choice);
        shadowOf(Looper.getMainLooper()).idle();
        // The Appache stub builds an AlertDialog whose positive button is Close, so the cast
        // holds.
        AlertDialog appache = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(appache.isShowing());
        assertFalse(choice.isFinishing());
        // Close dismisses the dialog, and the stub's onDismiss reports onAdClosed, after which the
        // screen is expected to finish.
        appache.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choice.isFinishing());
        assertTrue(MainActivity.AppacheAdsShown);

        // Next time AdMob goes first: its interstitial shows and its close leaves the screen.
        start.performClick();
        choice = Device.open(main, ChoiceActivity.class).get();
        Device.back(choice);
        assertFalse(choice.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choice.isFinishing());
        // AppacheAdsShown flips back once AdMob has had its turn, which is how the two networks
        // alternate.
        assertFalse(MainActivity.AppacheAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);
    }

    @Test
    public void backWithNeitherAdLoadedJustCloses() throws Exception {
        Device.offline();
        ChoiceActivity choice = Device.choice().get();
        // A high counter would call for an ad, but offline neither network has one loaded, so back
        // must still close.
        MainActivity.InterstitialCounter = 5;
        Device.back(choice);
        assertTrue(choice.isFinishing());
    }
}
