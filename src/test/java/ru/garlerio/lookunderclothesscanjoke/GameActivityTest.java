/*
 * Runs the game screen from a fresh launch through permissions, the camera, the scan and the
 * result, and checks what the game draws by reading pixels. The shadows make this possible: Screen
 * points the game's SurfaceView at a bitmap, Pictures decodes the photo that Device.camera wrote,
 * and Streams records what happens to sound streams. The helpers photographed, scanning and
 * scanned build on one another. Because drawing happens on the game's own thread, tests poll
 * pixels with until instead of idling the looper. Back-key tests repeat the interstitial rules of
 * the choice screen for the game screen.
 */
package ru.garlerio.lookunderclothesscanjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics mode gives bitmaps and canvases real pixels, so getPixel returns what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameActivityTest.Screen.class, GameActivityTest.Streams.class, GameActivityTest.Pictures.class})
public class GameActivityTest {

    /**
     * The device's screen: the game's SurfaceView locks a canvas over this bitmap, as it was when
     * the view was made, so that a game that an earlier test left running draws on its own.
     */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * Set before each game is built; every SurfaceView shadow made afterwards captures the
         * bitmap current at that moment.
         */
        static Bitmap pixels;
        private final Bitmap shown = pixels;
        /**
         * Each lock returns a fresh Canvas over the same captured bitmap, so the game's drawing
         * stays in that bitmap and the tests can read it there.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(shown);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The device's audio streams: what the app did with each. */
    @Implements(SoundPool.class)
    public static class Streams extends ShadowSoundPool {
        /**
         * Shared by all SoundPool shadows and cleared before each test. Entries read like "pause
         * 1", with the stream ID appended.
         */
        static final List<String> done = new ArrayList<>();

        /**
         * These three methods record the call instead of touching real audio.
         */
        @Implementation
        protected void pause(int streamID) {
            done.add("pause " + streamID);
        }

        @Implementation
        protected void resume(int streamID) {
            done.add("resume " + streamID);
        }

        @Implementation
        protected void stop(int streamID) {
            done.add("stop " + streamID);
        }
    }

    /** The device's picture store: it decodes what the camera stored, where Robolectric makes up a bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream returns null when the stream holds no image.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Points on the scan, repeat and share buttons, clear of their words. */
    static final int SCAN_X = 280, REPEAT_X = 180, SHARE_X = 380, BUTTONS_Y = 1084;

    @Before
    public void freshStart() {
        // Without this clearing, entries from an earlier test could satisfy the contains checks.
        Streams.done.clear();
    }

    /** A landscape photo, green on its left half and yellow on its right. */
    static Bitmap photo() {
        // The photo is erased to yellow, then the canvas is clipped to x 0 to 199 and filled with
        // green. The result is a 400 by 300 photo whose left half is green.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        Canvas left = new Canvas(photo);
        left.clipRect(0, 0, 200, 300);
        left.drawColor(Color.GREEN);
        return photo;
    }

    static void until(BooleanSupplier shown) throws InterruptedException {
        // The condition is checked before each 10 ms sleep, so a frame that is already drawn
        // passes at once. After 30 s the loop fails instead of hanging.
        for (long end = System.currentTimeMillis() + 30000; !shown.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not shown in 30 s");
        }
    }

    static int pixel(int x, int y) {
        return Screen.pixels.getPixel(x, y);
    }

    /** A game with its permissions granted and a photo taken. */
    static ActivityController<GameActivity> photographed(boolean man) throws Exception {
        return photographed(man, photo());
    }

    static ActivityController<GameActivity> photographed(boolean man, Bitmap photo) throws Exception {
        // This must run before Device.game, so that the game's SurfaceView captures this blank 720
        // by 1280 bitmap and not one from an earlier test.
        Screen.pixels = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        ActivityController<GameActivity> game = Device.game(man);
        // The camera permission is answered before storage, in the order the game asks for them;
        // the camera intent follows only after both.
        Device.answer(game.get(), Manifest.permission.CAMERA, true);
        Device.answer(game.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Device.camera(game, photo);
        return game;
    }

    /** A game whose scan button has been touched once it showed. */
    static ActivityController<GameActivity> scanning(boolean man) throws Exception {
        ActivityController<GameActivity> game = photographed(man);
        // The tap waits until the scan button's green shows at its point.
        until(() -> pixel(SCAN_X, BUTTONS_Y) == Color.rgb(40, 170, 70));
        // The touch goes to the game's SurfaceView field at the button's coordinates.
        Device.tap(game.get().SV, SCAN_X, BUTTONS_Y);
        return game;
    }

    /** A game whose scan has run to the result. */
    static ActivityController<GameActivity> scanned(boolean man) throws Exception {
        ActivityController<GameActivity> game = scanning(man);
        // The repeat button's orange marks that the result is on screen.
        until(() -> pixel(REPEAT_X, BUTTONS_Y) == Color.rgb(230, 140, 20));
        return game;
    }

    @Test
    public void asksForTheCameraThenStorageThenStartsTheCameraWhoseCancelCloses() throws Exception {
        GameActivity game = Device.game(true).get();
        Device.answer(game, Manifest.permission.CAMERA, true);
        Device.answer(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Intent camera = Device.sent(game, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertFalse(game.isFinishing());
        // A cancelled camera returns no data, and the screen is expected to close.
        shadowOf(game).receiveResult(camera, GameActivity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aDeniedPermissionClosesTheScreen() throws Exception {
        GameActivity game = Device.game(true).get();
        Device.answer(game, Manifest.permission.CAMERA, false);
        assertTrue(game.isFinishing());

        // Device.game relaunches, so this second game starts with fresh statics.
        game = Device.game(true).get();
        Device.answer(game, Manifest.permission.CAMERA, true);
        Device.answer(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertTrue(game.isFinishing());
    }

    @Test
    public void photoIsTurnedUprightAndFittedAndTheScanButtonShows() throws Exception {
        photographed(true);
        // Turned upright, the 400 by 300 photo becomes 300 by 400. Scaling to the 720-pixel width
        // multiplies it by 2.4, which gives 720 by 960.
        assertEquals(720, GameActivity.Photo.getWidth());
        assertEquals(960, GameActivity.Photo.getHeight());
        until(() -> pixel(SCAN_X, BUTTONS_Y) == Color.rgb(40, 170, 70));
        // The photo's left half is now on top, and the frame's window shows it.
        assertEquals(Color.GREEN, pixel(360, 200));
        assertEquals(Color.YELLOW, pixel(360, 800));
    }

    @Test
    public void scanRevealsAManForTheManButton() throws Exception {
        ActivityController<GameActivity> game = scanned(true);
        // Pausing ends the render thread, as the pause test expects, so the pixels stay still
        // while they are read.
        game.pause();
        int body = pixel(360, 500);
        // More blue than red at the body's middle marks the man's body; the woman's test checks
        // the reverse.
        assertTrue(Color.blue(body) > Color.red(body));
        assertEquals(Color.rgb(30, 120, 220), pixel(SHARE_X, BUTTONS_Y));
        // A loop value of -1 means SoundPool repeats the scanner sound until it is stopped.
        assertEquals(-1, shadowOf(MainActivity.SP).getResourcePlaybacks(R.raw.scanner).get(0).loop);
        // Once the result shows, the scanner stream is stopped and its ID is zeroed.
        assertTrue(Streams.done.contains("stop 1"));
        assertEquals(0, MainActivity.ScannerSoundStreamID);
    }

    @Test
    public void repeatAsksForTheCameraAgain() throws Exception {
        GameActivity game = scanned(true).get();
        Device.tap(game.SV, REPEAT_X, BUTTONS_Y);
        assertFalse(game.Result);
        assertNotNull(Device.sent(game, MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void shareSendsTheShownBodyAWomanForTheWomanButton() throws Exception {
        GameActivity game = scanned(false).get();
        Device.tap(game.SV, SHARE_X, BUTTONS_Y);
        Intent share = Device.sent(game, Intent.ACTION_SEND);
        // The shared picture is expected as Share.png in the app's cache directory.
        File file = new File(game.getCacheDir(), "Share.png");
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap shared = BitmapFactory.decodeFile(file.getPath());
        // The shared file must match the body the game chose, which is Bodies[SelectedBody], at
        // the same point.
        assertEquals(GameActivity.Bodies[game.SelectedBody].getPixel(360, 500), shared.getPixel(360, 500));
        assertTrue(Color.red(shared.getPixel(360, 500)) > Color.blue(shared.getPixel(360, 500)));
    }

    /** A full picture store: it takes no new picture. */
    static class FullStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A photo that the store had no room for, or that the camera didn't write, closes the screen. */
    @Test
    public void aPhotoThatIsNotThereClosesTheScreen() throws Exception {
        // With a null photo, Device.camera returns RESULT_OK but writes nothing to the output Uri.
        ActivityController<GameActivity> game = photographed(true, null);
        assertTrue(game.get().isFinishing());

        // Registered under MediaStore's authority, FullStore answers the media store's inserts
        // with null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullStore());
        game = Device.game(true);
        Device.camera(game, null);
        assertTrue(game.get().isFinishing());
    }

    /** The game's render threads that are running. */
    static Set<Thread> renderThreads() {
        // This takes a snapshot of every live thread and keeps only those whose class is nested in
        // GameActivity.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> thread.getClass().getEnclosingClass() != GameActivity.class);
        return threads;
    }

    @Test
    public void pauseAndResumeStopAndRestartTheScan() throws Exception {
        Set<Thread> others = renderThreads();
        ActivityController<GameActivity> game = scanning(true);
        Set<Thread> drawing = renderThreads();
        // Games from earlier tests may still be drawing, so their threads are taken out. Only the
        // one started here should remain.
        drawing.removeAll(others);
        assertEquals(1, drawing.size());
        game.pause();
        // isAlive is checked right after pause, so pause must have ended the thread before it
        // returned.
        assertFalse(game.get().MyThread.isAlive());
        assertTrue(Streams.done.contains("pause 1"));
        game.resume();
        assertTrue(game.get().MyThread.isAlive());
        assertTrue(Streams.done.contains("resume 1"));
        // Destroying the game stops the stream and zeroes the static ID.
        game.pause().stop().destroy();
        assertTrue(Streams.done.contains("stop 1"));
        assertEquals(0, MainActivity.ScannerSoundStreamID);
    }

    @Test
    public void backPastOneShowsTheTwoNetworksInTurnAndAtOneJustCloses() throws Exception {
        ChoiceActivity choice = Device.choice().get();
        View man = choice.findViewById(R.id.imageButton_man);
        // The counter is zeroed so that the man's tap is the first counted one and opens the game
        // at once. Back on the game is then past one.
        MainActivity.InterstitialCounter = 0;
        Device.tap(man);
        GameActivity game = Device.open(choice, GameActivity.class).get();
        Device.back(game);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog appache = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(game.isFinishing());
        appache.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(MainActivity.AppacheAdsShown);

        Device.tap(man);
        game = Device.open(choice, GameActivity.class).get();
        // This round uses the on-screen back button, and with AdMob's turn the interstitial closes
        // the screen and the counter returns to 0.
        Device.tap(game.findViewById(R.id.imageButton_back));
        assertFalse(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertFalse(MainActivity.AppacheAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);

        Device.tap(man);
        game = Device.open(choice, GameActivity.class).get();
        // With the counter zeroed, this back is the first counted one and just closes.
        MainActivity.InterstitialCounter = 0;
        Device.back(game);
        assertTrue(game.isFinishing());
    }
}
