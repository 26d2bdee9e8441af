package ru.garlerio.lookunderclothesscanjoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * What Android and the user do around the app's screens in the tests: the launcher, the opening
 * of the screen that an activity started, the network switch, permission answers, the camera app,
 * touches and the back key.
 */
final class Device {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns the network off, as the user would; each test starts online. */
    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the app's launcher activity; the app's static fields start as a new process has them. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        MainActivity.InterstitialCounter = 0;
        MainActivity.WomanUnlocked = false;
        MainActivity.AppacheAdsShown = false;
        MainActivity.ScannerSoundStreamID = 0;
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launcher).setup();
    }

    /** The main screen, reached from the launcher; offline the user waits out the splash. */
    static ActivityController<MainActivity> main() throws ClassNotFoundException {
        Activity splash = launch().get();
        if (!splash.isFinishing()) wait(Duration.ofSeconds(5));
        return open(splash, MainActivity.class);
    }

    /** The choice screen, opened by the main screen's Start. */
    static ActivityController<ChoiceActivity> choice() throws ClassNotFoundException {
        MainActivity main = main().get();
        main.findViewById(R.id.button_start).performClick();
        return open(main, ChoiceActivity.class);
    }

    /** The game screen, opened by the man button, or by the woman button once she is unlocked. */
    static ActivityController<GameActivity> game(boolean man) throws ClassNotFoundException {
        ChoiceActivity choice = choice().get();
        MainActivity.WomanUnlocked = !man;
        MainActivity.InterstitialCounter = 0;
        tap(choice.findViewById(man ? R.id.imageButton_man : R.id.imageButton_woman));
        return open(choice, GameActivity.class);
    }

    /** Opens the screen that the activity started, after checking that it is the expected one. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** The next screen of the app that the activity started, checked to be the expected one. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = next(from, sent -> sent.getComponent() != null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first intent with this action that the app sent since the last look. */
    static Intent sent(Activity from, String action) {
        return next(from, sent -> action.equals(sent.getAction()));
    }

    /** The first intent that the app sent since the last look and that fits, passing over the others. */
    private static Intent next(Activity from, Predicate<Intent> fits) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (fits.test(intent)) return intent;
        }
        throw new AssertionError("nothing sent");
    }

    /** The user's answer to the permission that the activity asked for last, handed back as the system does. */
    static void answer(Activity activity, String permission, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * The camera app: the game is paused while it runs, it writes the photo to the EXTRA_OUTPUT Uri
     * and returns RESULT_OK, and the game comes back. With no photo it writes nothing.
     */
    static void camera(ActivityController<GameActivity> game, Bitmap photo) throws IOException {
        Intent request = sent(game.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        game.pause().stop();
        if (photo != null) try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        game.restart();
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        game.resume();
    }

    static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The system back key. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
