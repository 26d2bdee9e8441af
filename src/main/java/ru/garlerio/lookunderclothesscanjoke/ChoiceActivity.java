/*
 * Lets the player pick a figure before the game. Tapping the man, or the woman once unlocked,
 * records Gender and opens GameActivity. Tapping the locked woman opens a Question panel, whose
 * Accept button plays a rewarded video through MainActivity.mUnityAds. Navigation is mixed with
 * ads through static state on MainActivity: every counted tap raises InterstitialCounter, and an
 * ad is shown only from the second counted tap on, with the navigation it displaced run from the
 * ad's close callback. onResume must run before any tap, since it creates the interstitial that
 * the handlers and onBackPressed test.
 */
package ru.garlerio.lookunderclothesscanjoke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ChoiceActivity extends AppCompatActivity {

    ImageButton ImageButtonWoman;
    InterstitialAd mInterstitialAd;
    AdsDialog dial = new AdsDialog();
    TextView TextViewQuestion;
    /**
     * True for the man, false for the woman. It is static, so the value is shared by all instances
     * and stays set after this activity finishes.
     */
    static boolean Gender;
    /**
     * Set just before onBackPressed shows the interstitial, so the close callback in onResume
     * finishes this screen instead of opening the game.
     */
    boolean GoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Fullscreen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);

        //Add a bottom banner
        AdView mAdView = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Back icon button
        final ImageButton ImageButtonBack = findViewById(R.id.imageButton_back);
        ImageButtonBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed feedback: alpha drops to half on ACTION_DOWN and returns to full on
                // ACTION_UP, where the action runs. Returning true consumes every event, so the
                // button's own click handling never fires. Each button below repeats this pattern.
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonBack.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonBack.setAlpha(1.0f);
                        // SoundPool.play arguments: left and right volume 1, priority 0, loop 0
                        // (play once), and rate 1 (normal speed).
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        // Goes through the overridden onBackPressed, so this icon follows the same
                        // ad rules as the system back key.
                        onBackPressed();
                        break;

                }
                return true;
            }
        });

        //Male
        final ImageButton ImageButtonMan = findViewById(R.id.imageButton_man);
        ImageButtonMan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonMan.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonMan.setAlpha(1.0f);
                        MainActivity.InterstitialCounter++;
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        Gender = true;
                        // From 0, the first tap makes the counter 1 and opens the game directly.
                        // The next counted tap makes it 2, and if an interstitial is loaded it is
                        // shown instead; the game then opens from onAdClosed, which also resets
                        // the counter to 0.
                        if (mInterstitialAd.isLoaded()&&MainActivity.InterstitialCounter>1) {
                            mInterstitialAd.show();
                        } else {
                            Intent gameIntent = new Intent(ChoiceActivity.this, GameActivity.class);
                            startActivity(gameIntent);
                        }
                        break;
                }
                return true;
            }
        });

        //Female
        final ImageButton ImageButtonWoman = findViewById(R.id.imageButton_woman);
        ImageButtonWoman.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonWoman.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonWoman.setAlpha(1.0f);
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        // While the woman is locked, the tap changes neither the counter nor
                        // Gender. It only reveals the panel offering the video unlock.
                        if (MainActivity.WomanUnlocked==false){
                            RelativeLayout Question = findViewById(R.id.Question);
                            Question.setVisibility(View.VISIBLE);
                        } else {
                            MainActivity.InterstitialCounter++;
                            Gender = false;
                            //Show an ad
                            if (mInterstitialAd.isLoaded()&&MainActivity.InterstitialCounter>1) {
                                mInterstitialAd.show();
                            } else {
                                Intent gameIntent = new Intent(ChoiceActivity.this, GameActivity.class);
                                startActivity(gameIntent);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        //Cancel
        final ImageButton ImageButtonCancel = findViewById(R.id.imageButton_Cancel);
        ImageButtonCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonCancel.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonCancel.setAlpha(1.0f);
                        MainActivity.InterstitialCounter++;
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        RelativeLayout Question = findViewById(R.id.Question);
                        Question.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        //Accept
        final ImageButton ImageButtonAccept = findViewById(R.id.imageButton_Accept);
        ImageButtonAccept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ImageButtonAccept.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageButtonAccept.setAlpha(1.0f);
                        MainActivity.InterstitialCounter++;
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        // Both checks must pass before the video is shown; otherwise a short toast
                        // appears and the panel stays open. The unlock is set by MainActivity's
                        // Unity listener, and onResume shows it on this screen.
                        if (MainActivity.mUnityAds.isInitialized() & MainActivity.mUnityAds.isReady()) {
                            MainActivity.mUnityAds.show(ChoiceActivity.this);
                        } else {
                            Toast ErrorToast = Toast.makeText(getApplicationContext(), getString(R.string.video_ads_error), Toast.LENGTH_SHORT);
                            ErrorToast.show();
                        }
                        break;
                }
                return true;
            }
        });

        //Setting the font
        TextViewQuestion = findViewById(R.id.textView_Question);
        TextViewQuestion.setTypeface(MainActivity.MyFont);

        //Appache
        dial.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // The dialog is shown only from onBackPressed, so its close leaves the screen. It
                // also resets the counter and sets AppacheAdsShown, so the next back press tries
                // the interstitial first.
                MainActivity.InterstitialCounter=0;
                MainActivity.AppacheAdsShown=true;
                finish();
            }
        });
        // Starts loading now so the dialog can be ready when onBackPressed checks dial.isLoaded().
        dial.LoadAd("00000000-0000-0000-0000-000000000000", getApplicationContext());
    }

    @Override
    protected void onResume() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh interstitial is built and loaded on each resume, because one that has been shown
        // cannot be shown again.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter=0;
                // GoBack tells which path showed the ad. If it is false, a figure tap showed it,
                // and the game screen it postponed opens now. If it is true, a back press showed
                // it; the next back press is handed to the dialog first, and this screen finishes.
                if (!GoBack) {
                    Intent gameIntent = new Intent(ChoiceActivity.this, GameActivity.class);
                    startActivity(gameIntent);
                } else {
                    MainActivity.AppacheAdsShown=false;
                    finish();
                }
            }
        });

        //Replace the icon if unlocked
        if (MainActivity.WomanUnlocked){
            RelativeLayout Question = findViewById(R.id.Question);
            Question.setVisibility(View.GONE);
            ImageButtonWoman = findViewById(R.id.imageButton_woman);
            ImageButtonWoman.setImageResource(R.mipmap.btn_fem_unlocked);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        // The press is counted first. With the counter at 1 or less, or with no ad loaded, the
        // screen simply finishes.
        MainActivity.InterstitialCounter++;
        // AppacheAdsShown picks which ad is tried first: false tries the dialog and then the
        // interstitial, true the reverse. Each close callback flips it, so the two alternate. For
        // example, closing the dialog sets it true, and the next qualifying press shows the
        // interstitial, whose close sets it false.
        if (!MainActivity.AppacheAdsShown) {
            if (dial.isLoaded()&&MainActivity.InterstitialCounter>1) {
                dial.show(getSupportFragmentManager(),"tag");
            } else {
                if (mInterstitialAd.isLoaded()&&MainActivity.InterstitialCounter>1) {
                    GoBack=true;
                    mInterstitialAd.show();
                } else {
                    finish();
                }
            }
        } else {
            if (mInterstitialAd.isLoaded()&&MainActivity.InterstitialCounter>1) {
                GoBack=true;
                mInterstitialAd.show();
            } else {
                if (dial.isLoaded()&&MainActivity.InterstitialCounter>1) {
                    dial.show(getSupportFragmentManager(),"tag");
                } else {
                    finish();
                }
            }
        }
    }
}
