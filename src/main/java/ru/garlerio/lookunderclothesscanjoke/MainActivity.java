/*
 * Runs the home screen and sets up state that the other screens read through static fields: the
 * click sound pool, the custom font, Unity Ads with the listener that unlocks the woman, and the
 * shared InterstitialCounter and AppacheAdsShown. Start opens ChoiceActivity directly on the first
 * counted tap. From the second counted tap on, it shows a loaded interstitial instead, and the
 * ad's close callback does the navigation. MoreGames opens a store page with an ACTION_VIEW
 * intent.
 */
package ru.garlerio.lookunderclothesscanjoke;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity {

    static int ClickSoundID;
    static int ScannerSoundID;
    static int ScannerSoundStreamID;
    static Typeface MyFont;
    static SoundPool SP;
    static boolean WomanUnlocked=false;
    static UnityAds mUnityAds;
    InterstitialAd mInterstitialAd;
    /**
     * Counts taps since the last interstitial or dialog ad closed. It is shared by every screen,
     * and an ad is allowed only once it is above 1.
     */
    static int InterstitialCounter;
    static boolean AppacheAdsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Fullscreen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mUnityAds = new UnityAds();

        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
            }

            @Override
            public void onUnityAdsStart(String s) {
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Runs for any finishState, so a completed, skipped or failed video each sets the
                // unlock that ChoiceActivity reads.
                WomanUnlocked=true;
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            }
        };

        if (mUnityAds.isSupported()){
            mUnityAds.initialize(this, "0000000", UnityAdsListener);
        }

        //Add a bottom banner
        AdView mAdView = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Loading of sounds
        // A pool left by an earlier start of this screen is released before it is replaced.
        if (SP != null) SP.release();
        // Above API level 21 the pool is built with game-sound attributes. On level 21 and below
        // the older constructor is used, with one stream at a time on the music stream.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SP = new SoundPool.Builder().setAudioAttributes(attributes)
                    .build();
        } else {
            SP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // The returned sample IDs are what later play calls pass. ChoiceActivity plays
        // ClickSoundID through SP, so these must be set before that screen opens.
        ClickSoundID = SP.load(this, R.raw.click,1);
        ScannerSoundID = SP.load(this, R.raw.scanner,1);

        //Setting of fonts
        MyFont = Typeface.createFromAsset(getAssets(), "fonts/kalinga.ttf");
        Button ButtonStart = findViewById(R.id.button_start);
        ButtonStart.setTypeface(MyFont);
        Button ButtonMoreGames = findViewById(R.id.button_moregames);
        ButtonMoreGames.setTypeface(MyFont);
    }

    @Override
    protected void onResume() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Rebuilt on each resume, since a shown interstitial cannot be shown again.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // When Start showed the ad, it left opening the choice screen to this callback.
                InterstitialCounter=0;
                Intent choiceIntent = new Intent(MainActivity.this, ChoiceActivity.class);
                startActivity(choiceIntent);
            }
        });
        super.onResume();
    }

    public  void Start(View v){
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1);
        // Follows the same rule as ChoiceActivity. The first counted tap opens the choice screen
        // directly; the second shows a loaded interstitial instead.
        if (mInterstitialAd.isLoaded()&&InterstitialCounter>1) {
            mInterstitialAd.show();
        } else {
            Intent choiceIntent = new Intent(this, ChoiceActivity.class);
            startActivity(choiceIntent);
        }
    }

    public void MoreGames(View v){
        // Counts towards the next interstitial, though no ad is shown here.
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
        startActivity(browserIntent);
    }
}
