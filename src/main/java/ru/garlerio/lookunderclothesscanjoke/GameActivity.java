/*
 * Runs a joke scanner screen. It asks for camera and storage permission, has the camera app save a
 * photo, and shows that photo inside a frame. A tap on the start button sweeps a scan band down
 * and up twice, showing a randomly chosen bundled body image inside the band, and then shows that
 * image with repeat and share buttons. The UI-thread touch handlers and the render thread started
 * by Go() share plain fields: ReadyForScan, then ScanningDown, then ScanningUp, then Result form
 * the state machine. Bitmaps and scale factors are static and are loaded once by LoadBitmaps from
 * TakePhoto. Going back may first show one of two ad types, which MainActivity flags make take
 * turns.
 */
package ru.garlerio.lookunderclothesscanjoke;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Later instances reuse the static bitmaps and scale factors, while the flags, limits and render
 * thread belong to each instance.
 */
public class GameActivity extends AppCompatActivity {

    // Activity request codes (used for onActivityResult)
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;

    /**
     * The render thread draws every frame on this surface, and touches on it are hit-tested
     * against the buttons it draws.
     */
    SurfaceView SV;
    /**
     * StartCamera sets it from a new MediaStore row and TakePhoto reads it; if the insert throws,
     * it keeps its earlier value.
     */
    private Uri fileUri; // file url to store image
    /**
     * Screen y of the Scan bitmap's top edge; it moves by Speed each frame between ScanTopLimit
     * and ScanBottomLimit.
     */
    int Y; // Уровень сканирования по вертикали
    /**
     * True from TakePhoto until the start button is released; while true, that button is drawn and
     * hit-tested.
     */
    boolean ReadyForScan = false;
    /**
     * Scan direction flags; at most one is true, and both are false before the scan starts and
     * after it ends.
     */
    boolean ScanningDown = false;
    boolean ScanningUp = false;
    /**
     * Set by the render thread after the second upward pass; it swaps the background to the body
     * image and enables repeat and share. StartCamera clears it.
     */
    boolean Result = false;
    /**
     * Press flags are set on ACTION_DOWN inside a button and cleared on every ACTION_UP; they only
     * dim that button to alpha 200.
     */
    boolean ScanButtonPushed = false;
    boolean RepeatButtonPushed = false;
    boolean ShareButtonPushed = false;
    /**
     * Loop condition of the render thread; volatile so the thread sees onPause clearing it.
     */
    volatile boolean Go = false;
    /**
     * Number of finished down-and-up passes; reaching 2 ends the scan.
     */
    int ScanCounter = 0;
    /**
     * Spinner rotation in degrees, raised by 1 each frame while scanning and reset for each photo.
     */
    int RotateAngle = 0;
    int ScanTopLimit;
    int ScanBottomLimit;
    /**
     * Pixels moved per frame: 10 frame rows scaled by k_frameY, so 1.5 gives 15.
     */
    int Speed; // скорость сканирования
    /**
     * Index into Bodies: 0 to 2 when ChoiceActivity.Gender is true, otherwise 3 to 5.
     */
    int SelectedBody; // выбранное тело
    /**
     * Filled once in onCreate; its width and height drive every scale factor and button position.
     */
    DisplayMetrics DisplayMetrics = new DisplayMetrics();
    /**
     * Stretched to exactly the screen size, so drawn at 0,0 it covers the screen, possibly with a
     * changed aspect.
     */
    static Bitmap Frame;
    static Bitmap Scan;
    /**
     * Six images, each scaled to screen width with its aspect kept, so bitmap pixel coordinates
     * equal screen coordinates when drawn at the origin.
     */
    static Bitmap[] Bodies = new Bitmap[6];
    /**
     * Button bitmaps are used at their decoded pixel size, unscaled, both for drawing and for hit
     * boxes.
     */
    static Bitmap BtnOn;
    static Bitmap BtnRepeat;
    static Bitmap BtnShare;
    /**
     * The rotated, width-fitted camera photo; onDestroy recycles it.
     */
    static Bitmap Photo;
    static Bitmap BtnLoading;
    static Bitmap BtnLoadingCircle;
    /**
     * k_frameX and k_frameY turn frame-bitmap pixel positions, such as 1084, 38, 939 and 42 used
     * below, into screen positions; k is reassigned by each width fit.
     */
    static float k, k_frameX, k_frameY, k_scan; // коэфиценты преобразования в текущий размер экрана
    Paint MyPaint = new Paint();
    Paint ButtonsPaint = new Paint();
    /**
     * Null until the first photo arrives; the ended thread object is kept so onResume can tell
     * that a restart is due.
     */
    Thread MyThread;
    /**
     * Reused each frame for the revealed band, as both source and destination rectangle.
     */
    Rect Rectangle = new Rect();
    /**
     * Static so resources are decoded only once, even when the screen is opened again.
     */
    static boolean BitmapsLoaded;
    BitmapFactory.Options Options = new BitmapFactory.Options();
    Matrix BtnLoadingMatrix = new Matrix();
    final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Recreated and reloaded on every onResume.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Loaded once in onCreate; onBackPressed checks isLoaded before showing it.
     */
    AdsDialog dial = new AdsDialog();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        AdView mAdView = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Metrics must be read before any bitmap is scaled, since every factor divides these
        // sizes.
        getWindowManager().getDefaultDisplay().getMetrics(DisplayMetrics);
        // Decoding without density scaling gives raw resource pixel sizes, which the scale factors
        // and frame coordinates are based on; RGB_565 asks for two bytes per pixel.
        Options.inScaled = false;
        Options.inPreferredConfig = Bitmap.Config.RGB_565;
        SV = findViewById(R.id.surfaceView);
        // Each hit box matches where the render loop draws the button: start centred, repeat just
        // left of centre, share just right, all centred vertically on k_frameY*1084. Down only
        // marks a press; the action runs on up only if the up point is inside the same box. For
        // example, on a 1080-wide screen with a 200-wide start button, x must lie strictly between
        // 440 and 640.
        SV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The state flags make only the buttons currently drawn respond.
                        if (ReadyForScan) {
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 - BtnOn.getWidth() / 2 & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2 + BtnOn.getWidth() / 2
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnOn.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnOn.getHeight() / 2)
                                ScanButtonPushed = true;
                        }
                        if (Result) {
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 - BtnRepeat.getWidth() & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnRepeat.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnRepeat.getHeight() / 2)
                                RepeatButtonPushed = true;
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2 + BtnShare.getWidth()
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnShare.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnShare.getHeight() / 2)
                                ShareButtonPushed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ReadyForScan) {
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 - BtnOn.getWidth() / 2 & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2 + BtnOn.getWidth() / 2
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnOn.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnOn.getHeight() / 2) {
                                MainActivity.InterstitialCounter++; // счётчик попыток для показа межстраничного блока
                                MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                                // Clearing ReadyForScan and setting ScanningDown hands the
                                // animation to the render loop on its next frame.
                                ReadyForScan = false;
                                ScanningDown = true;
                                // Loop count -1 repeats the sound until the render loop stops it
                                // when Result is set; the stream ID lets onPause, onResume and
                                // onDestroy control it.
                                MainActivity.ScannerSoundStreamID = MainActivity.SP.play(MainActivity.ScannerSoundID, 1, 1, 0, -1, 1); // Включаем сканирование
                            }
                        }

                        if (Result) {
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 - BtnRepeat.getWidth() & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnRepeat.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnRepeat.getHeight() / 2) {
                                MainActivity.InterstitialCounter++;
                                MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                                // Repeat goes back to the camera; the new photo runs through
                                // onActivityResult and TakePhoto again.
                                StartCamera();
                            }
                            if (event.getX(event.getActionIndex()) > DisplayMetrics.widthPixels / 2 & event.getX(event.getActionIndex()) < DisplayMetrics.widthPixels / 2 + BtnShare.getWidth()
                                    & event.getY(event.getActionIndex()) > k_frameY * 1084 - BtnShare.getHeight() / 2 & event.getY(event.getActionIndex()) < k_frameY * 1084 + BtnShare.getHeight() / 2) {
                                MainActivity.InterstitialCounter++;
                                MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                                Share();
                            }
                        }
                        // Cleared on every up, even outside a button, so a release off the button
                        // restores full alpha.
                        ScanButtonPushed = false;
                        RepeatButtonPushed = false;
                        ShareButtonPushed = false;
                        break;
                }
                // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
                return true;
            }
        });

        final ImageButton ImageButtonBack = findViewById(R.id.imageButton_back);
        // Dims the back button while held; on release, it goes through onBackPressed's ad logic
        // instead of finishing directly.
        ImageButtonBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonBack.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonBack.setAlpha(1.0f);
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        onBackPressed();
                        break;
                }
                return true;
            }
        });

        dial.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onAdLoaded() {
            }

            // Setting AppacheAdsShown true makes the next onBackPressed try the interstitial
            // first; the screen closes only once the ad is dismissed.
            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;
                MainActivity.AppacheAdsShown = true;
                finish();
            }

        });

        dial.LoadAd("00000000-0000-0000-0000-000000000000", getApplicationContext());

        // проверка, получено ли разрешение на использование камеры
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under code 0.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else CheckWriteExternalStorage(); // если разрешение получено, проверяем разрешение на запись во внешнюю память
    }

    @Override
    protected void onPause() {
        // A stream ID of 0 means no scanner sound is playing.
        if (MainActivity.ScannerSoundStreamID != 0)
            MainActivity.SP.pause(MainActivity.ScannerSoundStreamID); // ставим на паузу, если был включен
        if (MyThread != null) {
            Go = false;
            // Spins until the render thread ends its current frame and its 7 ms sleep, so nothing
            // draws on the surface after the pause.
            while (MyThread.isAlive()) {
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial loads asynchronously; onBackPressed shows it only if isLoaded reports
        // true by then.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Setting AppacheAdsShown false makes the next onBackPressed try the AdsDialog
                // first.
                MainActivity.InterstitialCounter = 0;
                MainActivity.AppacheAdsShown = false;
                finish();
            }
        });
        if (MainActivity.ScannerSoundStreamID != 0) MainActivity.SP.resume(MainActivity.ScannerSoundStreamID);
        // A thread exists only once a photo has been taken, so resume does not start drawing
        // before that. Right after the photo TakePhoto's thread already runs, and no second one is
        // started.
        if (MyThread != null && !MyThread.isAlive()) {
            Go = true;
            Go();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Resetting the ID to 0 makes the sound checks in onPause and onResume skip the ended
        // stream.
        MainActivity.SP.stop(MainActivity.ScannerSoundStreamID);
        MainActivity.ScannerSoundStreamID = 0;
        // Photo is static, so it is recycled and nulled here; the render loop's null check then
        // skips drawing the photo.
        if (Photo != null) {
            Photo.recycle();
            Photo = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK && fileUri != null) {
                // Any result other than OK, or no Uri to read the photo from, closes the screen.
                TakePhoto(); // если фото получено, то загружаем его в Bitmap и запускаем анимацию
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                // Image capture failed
                finish();
            }
        }

    }

    /**
     * Permissions form a chain: camera, then storage, then the camera app; any denial or cancelled
     * request closes the screen.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    CheckWriteExternalStorage();
                } else {
                    // permission denied, close the screen
                    finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    StartCamera();
                } else {
                    // permission denied, close the screen
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Each back press raises the counter, and an ad is shown only when the count is above 1 after
     * this raise, for example 1 becoming 2. AppacheAdsShown decides which ad type is tried first,
     * and the other type is the fallback. When an ad shows, its onAdClosed finishes the screen;
     * otherwise it finishes at once.
     */
    public void onBackPressed() {
        MainActivity.InterstitialCounter++;

        if (!MainActivity.AppacheAdsShown) {
            if (dial.isLoaded() & MainActivity.InterstitialCounter > 1)
                dial.show(getSupportFragmentManager(), "tag");
            else {
                if (mInterstitialAd.isLoaded() & MainActivity.InterstitialCounter > 1) mInterstitialAd.show();
                else finish();
            }
        } else {
            if (mInterstitialAd.isLoaded() & MainActivity.InterstitialCounter > 1) mInterstitialAd.show();
            else {
                if (dial.isLoaded() & MainActivity.InterstitialCounter > 1)
                    dial.show(getSupportFragmentManager(), "tag");
                else finish();
            }
        }
    }

    /**
     * Second step of the permission chain, reached from onCreate or from a granted camera request.
     */
    public void CheckWriteExternalStorage() {
        // проверка, получено ли разрешение на запись на носитель
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        } else
            StartCamera(); // если разрешения получены, запускаем камеру
    }

    /**
     * Called once from TakePhoto. The frame gets separate X and Y factors and fills the screen,
     * while scan and body images are scaled by width only. For example, a 720x1280 frame on a
     * 1080x1920 screen gives k_frameX = k_frameY = 1.5.
     */
    public void LoadBitmaps() {
        Frame = BitmapFactory.decodeResource(getResources(), R.mipmap.analiz_window, Options); // загружаем рамку
        // Both frame factors must be taken from the original size before Frame is replaced by its
        // scaled copy.
        k_frameX = (float) DisplayMetrics.widthPixels / Frame.getWidth(); // вычисляем коэффицент по горизонтали между шириной Bitmap и шириной экрана для наложения рамки
        k_frameY = (float) DisplayMetrics.heightPixels / Frame.getHeight(); // вычисляем коэффицент по вертикали между высотой Bitmap и высотой экрана для наложения рамки
        Frame = Bitmap.createScaledBitmap(Frame, DisplayMetrics.widthPixels, DisplayMetrics.heightPixels, false); // изменяем размер рамки под размер экрана

        Scan = BitmapFactory.decodeResource(getResources(), R.mipmap.scan, Options);
        k_scan = (float) DisplayMetrics.widthPixels / Scan.getWidth(); // вычисляем коэффицент по горизонтали между шириной Bitmap и шириной экрана для наложения скана
        Scan = Bitmap.createScaledBitmap(Scan, (int) (Scan.getWidth() * k_scan), (int) (Scan.getHeight() * k_scan), false); // изменяем размер скана под размер экрана

        Bodies[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.m_body1, Options); // загружаем сначала мужские тела
        k = (float) DisplayMetrics.widthPixels / Bodies[0].getWidth(); // вычисляем коэффицент по горизонтали между шириной Bitmap и шириной экрана
        Bodies[0] = Bitmap.createScaledBitmap(Bodies[0], (int) (Bodies[0].getWidth() * k), (int) (Bodies[0].getHeight() * k), false); // изменяем размер тела под размер экрана

        Bodies[1] = BitmapFactory.decodeResource(getResources(), R.mipmap.m_body2, Options);
        k = (float) DisplayMetrics.widthPixels / Bodies[1].getWidth();
        Bodies[1] = Bitmap.createScaledBitmap(Bodies[1], (int) (Bodies[1].getWidth() * k), (int) (Bodies[1].getHeight() * k), false);

        Bodies[2] = BitmapFactory.decodeResource(getResources(), R.mipmap.m_body3, Options);
        k = (float) DisplayMetrics.widthPixels / Bodies[2].getWidth();
        Bodies[2] = Bitmap.createScaledBitmap(Bodies[2], (int) (Bodies[2].getWidth() * k), (int) (Bodies[2].getHeight() * k), false);

        Bodies[3] = BitmapFactory.decodeResource(getResources(), R.mipmap.w_body1, Options); // теперь загружаем женские тела
        k = (float) DisplayMetrics.widthPixels / Bodies[3].getWidth();
        Bodies[3] = Bitmap.createScaledBitmap(Bodies[3], (int) (Bodies[3].getWidth() * k), (int) (Bodies[3].getHeight() * k), false);

        Bodies[4] = BitmapFactory.decodeResource(getResources(), R.mipmap.w_body2, Options);
        k = (float) DisplayMetrics.widthPixels / Bodies[4].getWidth();
        Bodies[4] = Bitmap.createScaledBitmap(Bodies[4], (int) (Bodies[4].getWidth() * k), (int) (Bodies[4].getHeight() * k), false);

        Bodies[5] = BitmapFactory.decodeResource(getResources(), R.mipmap.w_body3, Options);
        k = (float) DisplayMetrics.widthPixels / Bodies[5].getWidth();
        Bodies[5] = Bitmap.createScaledBitmap(Bodies[5], (int) (Bodies[5].getWidth() * k), (int) (Bodies[5].getHeight() * k), false);

        BtnOn = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_on, Options);

        BtnRepeat = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_repeat, Options);

        BtnShare = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_share, Options);

        BtnLoading = BitmapFactory.decodeResource(getResources(), R.mipmap.download, Options);

        BtnLoadingCircle = BitmapFactory.decodeResource(getResources(), R.mipmap.download_circle, Options);

        // Set last, so the flag is true only after every bitmap has been decoded.
        BitmapsLoaded = true;
    }

    // Request Camera
    public void StartCamera() {
        // Clearing Result first returns the render loop to the photo view and stops the result
        // buttons from responding.
        Result = false;
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Creates an empty image entry whose URI the camera app writes the full-size photo to
            // through EXTRA_OUTPUT.
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE); // стартуем камеру и ждём фото
    }

    public void TakePhoto() {
        try {
            // Reads the full image the camera app wrote to fileUri.
            Photo = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri); // загружаем фото из памяти
            Matrix matrix = new Matrix(); // создаём матрицу разворота Bitmap
            // A landscape photo is turned 90 degrees so it fills the portrait screen; a portrait
            // photo passes through unrotated.
            if (Photo.getWidth() > Photo.getHeight()) matrix.postRotate(90);
            Photo = Bitmap.createBitmap(Photo, 0, 0, Photo.getWidth(), Photo.getHeight(), matrix, false); //разворачиваем кадр в вертикальное положение
            // For example, a 4000x3000 photo becomes 3000x4000 after rotation, and on a 1080-wide
            // screen k = 0.36, giving 1080x1440.
            k = (float) DisplayMetrics.widthPixels / Photo.getWidth(); // вычисляем коэффицент по горизонтали между шириной Bitmap и шириной экрана
            Photo = Bitmap.createScaledBitmap(Photo, (int) (Photo.getWidth() * k), (int) (Photo.getHeight() * k), false); // изменяем размер кадра под размер экрана
            // The limits below need Scan, k_scan and k_frameY, so the bitmaps must be loaded
            // before them.
            if (!BitmapsLoaded) LoadBitmaps();
            // The revealed band spans Y + Scan.getHeight()/2 ± 64*k_scan, so these limits keep the
            // band's top at or below frame row 38 and its bottom at or above frame row 939, both
            // scaled by k_frameY.
            ScanTopLimit = (int) (-Scan.getHeight() / 2 + 64 * k_scan + 38 * k_frameY);
            ScanBottomLimit = (int) (-Scan.getHeight() / 2 - 64 * k_scan + 939 * k_frameY);
            Y = ScanTopLimit;
            RotateAngle = 0;
            ScanCounter = 0;
            Speed = (int) (10 * k_frameY);
            Random Random1 = new Random();
            // Indexes 0 to 2 hold the m_body images and 3 to 5 the w_body images, as loaded in
            // LoadBitmaps.
            if (ChoiceActivity.Gender) SelectedBody = Random1.nextInt(3);
            else SelectedBody = 3 + Random1.nextInt(3);
            // Lets the render loop draw the start button and the touch handler accept it.
            ReadyForScan = true;
        } catch (IOException e) {
            // A photo that can't be read closes the screen, as a failed capture does.
            e.printStackTrace();
            finish();
            return;
        }
        // The render thread is started only once here. Later restarts come from onResume.
        if (MyThread == null) {
            Go = true;
            Go();
        }
    }

    /**
     * Only reachable while Result is true, so SelectedBody is already set. The chosen body image
     * is written to the cache as PNG, overwriting any earlier Share.png, and made readable by
     * everyone so the receiving app can open the file URI. Any failure is only printed, and
     * nothing is sent.
     */
    public void Share() {
        try {
            File file = new File(getCacheDir(), "Share.png");
            FileOutputStream fOut = new FileOutputStream(file);
            Bodies[SelectedBody].compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame draws, in order: background, frame, start button or spinner, result buttons, then
     * the revealed body band and the scan bar. Scan motion advances once per drawn frame.
     */
    public void Go() {
        // Запускаем цикл, в котором происходит вся анимация
        MyThread = new Thread() {
            public void run() {
                while (Go) {
                    Canvas canvas = null;
                    try {
                        // lockCanvas returns null while the surface isn't ready; that frame is
                        // then skipped, and the loop sleeps and tries again.
                        canvas = SV.getHolder().lockCanvas(null);
                        synchronized (SV.getHolder()) {
                            if (canvas != null) {
                                // The photo shows during setup and scanning, and the body image
                                // replaces it once Result is set.
                                if (!Result) {
                                    if (Photo != null)
                                        canvas.drawBitmap(Photo, 0, 0, MyPaint); // рисуем полученное изображение
                                } else canvas.drawBitmap(Bodies[SelectedBody], 0, 0, MyPaint);
                                canvas.drawBitmap(Frame, 0, 0, MyPaint); // рисуем рамку
                                if (ReadyForScan) {
                                    if (ScanButtonPushed)
                                        ButtonsPaint.setAlpha(200);
                                    else
                                        ButtonsPaint.setAlpha(255);
                                    canvas.drawBitmap(BtnOn, DisplayMetrics.widthPixels / 2 - BtnOn.getWidth() / 2, k_frameY * 1084 - BtnOn.getHeight() / 2, ButtonsPaint); // рисуем на кнопку включения
                                }
                                if (ScanningDown || ScanningUp) {
                                    RotateAngle++;
                                    BtnLoadingMatrix.reset();
                                    // The spinner centre is the same point as the start button's
                                    // centre.
                                    BtnLoadingMatrix.setTranslate(DisplayMetrics.widthPixels / 2 - BtnLoading.getWidth() / 2, k_frameY * 1084 - BtnLoading.getHeight() / 2);
                                    canvas.drawBitmap(BtnLoading, BtnLoadingMatrix, MyPaint);
                                    // The circle is rotated about that centre by RotateAngle, on
                                    // top of the same translation, so it turns in place over the
                                    // still icon.
                                    BtnLoadingMatrix.postRotate(RotateAngle, DisplayMetrics.widthPixels / 2, k_frameY * 1084);
                                    canvas.drawBitmap(BtnLoadingCircle, BtnLoadingMatrix, MyPaint);
                                }
                                if (Result) {
                                    if (RepeatButtonPushed)
                                        ButtonsPaint.setAlpha(200);
                                    else
                                        ButtonsPaint.setAlpha(255);
                                    canvas.drawBitmap(BtnRepeat, DisplayMetrics.widthPixels / 2 - BtnRepeat.getWidth(), k_frameY * 1084 - BtnRepeat.getHeight() / 2, ButtonsPaint); // рисуем на кнопку повторения

                                    if (ShareButtonPushed)
                                        ButtonsPaint.setAlpha(200);
                                    else
                                        ButtonsPaint.setAlpha(255);
                                    canvas.drawBitmap(BtnShare, DisplayMetrics.widthPixels / 2, k_frameY * 1084 - BtnShare.getHeight() / 2, ButtonsPaint); // рисуем на кнопку расшаривания
                                }
                                // Y moves by Speed and is clamped at each limit before reversing.
                                // For example, with a bottom limit of 400 and Speed 15, Y at 385
                                // becomes 400 and the scan turns upward.
                                if (ScanningDown) {
                                    if (Y + Speed >= ScanBottomLimit) {
                                        Y = ScanBottomLimit;
                                        ScanningDown = false;
                                        ScanningUp = true;
                                    } else Y = Y + Speed;
                                } else if (ScanningUp) {
                                    if (Y - Speed <= ScanTopLimit) {
                                        ScanningUp = false;
                                        Y = ScanTopLimit;
                                        ScanCounter = ScanCounter + 1;
                                        // The second arrival at the top stops the looping sound
                                        // and shows the result; the first arrival starts another
                                        // downward pass.
                                        if (ScanCounter == 2) {
                                            MainActivity.SP.stop(MainActivity.ScannerSoundStreamID);
                                            MainActivity.ScannerSoundStreamID = 0;
                                            Result = true;
                                        } else ScanningDown = true;
                                    } else Y = Y - Speed;
                                }
                                if (ScanningDown || ScanningUp) {
                                    // The band spans 64*k_scan above and below the Scan bitmap's
                                    // vertical centre, and is inset by 42 frame columns, scaled,
                                    // from each side.
                                    Rectangle.set((int) (42f * k_frameX), (int) (Y + Scan.getHeight() / 2 - 64f * k_scan), DisplayMetrics.widthPixels - (int) (42f * k_frameX), (int) (Y + Scan.getHeight() / 2 + 64f * k_scan));
                                    // Source and destination rectangles are equal because the body
                                    // bitmap, at screen width, lines up pixel for pixel with the
                                    // screen when placed at the origin.
                                    canvas.drawBitmap(Bodies[SelectedBody], Rectangle, Rectangle, MyPaint); // рисуем кусок сканируемого тела в тех же координатах, где расположен сам скан
                                    // Drawn after the body band so the scan bar overlays it.
                                    canvas.drawBitmap(Scan, 0, Y, MyPaint); // рисуем скан
                                }
                            }
                        }
                    } finally {
                        // Unlocking in finally posts the canvas even if drawing threw, leaving the
                        // surface unlocked for the next frame.
                        if (canvas != null) {
                            SV.getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                    try {
                        // The pause between frames is 7 ms, so scan speed on screen depends on how
                        // long each frame takes plus this sleep.
                        sleep(7);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        MyThread.start();
    }
}
