/*
 * Main menu screen that sends the player to the game, ranking, avatar, question creator, options
 * and achievements screens, and shows coins, lives and a life-refill countdown. onCreate checks
 * the connection, builds the presenter, binds the views, applies fonts, configures AdColony and
 * registers click listeners, in that order. Player data comes in through loadData, which fills the
 * coins, level, life-max and multiplier fields and starts the countdown. The click handler and the
 * ad reward callback later read those fields. Each onResume notifies the presenter, resumes
 * AdColony, replays the entrance animation and resets the background.
 */
package com.zenrazo.cartoonchallenge.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.achievement.AchievementActivity;
import com.zenrazo.cartoonchallenge.activity.CreatorQuestionActivity;
import com.zenrazo.cartoonchallenge.activity.OptionsActivity;
import com.zenrazo.cartoonchallenge.activity.RankingActivity;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.avatar.AvatarUIActivity;
import com.zenrazo.cartoonchallenge.bonus.BonusActivity;
import com.zenrazo.cartoonchallenge.gamescreen.NewGameScreenActivity;
import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.main.presenter.MainPresenterImpl;
import com.zenrazo.cartoonchallenge.main.presenter.MainPreseter;
import com.zenrazo.cartoonchallenge.main.view.MainView;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.utitles.BackgroundSoundService;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements MainView, View.OnClickListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener {
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Two zero-padded fields, minutes then seconds, so 5 minutes 7 seconds shows as "05:07".
     */
    private static final String FORMAT = "%02d:%02d";
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Every menu button is a TextView, and onClick tells them apart by comparing the clicked view
     * with these fields.
     */
    private TextView startGameButton, rankingButton, avatarButton, creatorQuestionText, settingBtn, achievementBtb, coinsAdButton;
    private ImageView appNameTextCarton, appNameTextchallenge;
    private MainPreseter preseter;
    private LinearLayout bgimg;
    private AppController app;
    private Bitmap backgroundBitmap;
    private BackgroundSoundService mServ;
    /**
     * Set when bindService is requested, so doUnbindService unbinds only once and only after a
     * bind.
     */
    private boolean mIsBound = false;
    private TextView lifeTimesLeft, lifeTimesNumber, coinsMainText;
    private LinearLayout lifePanelLinear, coinsPanellLinear;
    /**
     * Keys for the extras that the ad reward callback puts on the BonusActivity intent.
     */
    public static final String COINS = "coins";
    public static final String MULTIPLER = "multipler";
    /**
     * Null while no countdown runs; setTimerLife uses null as its guard, and onFinish resets it.
     */
    private CountDownTimer countDownTimer;
    /**
     * These stay 0 until loadData runs, so a click on the question creator before then passes
     * level 0.
     */
    private int coins, level, lifeMax;
    private BitmapDrawable bg;
    private InternetChecker internetChecker;
    private MissionHandler missionHandler;
    private int multipler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_main_test);
        // The connection check runs first; onActivityResult runs it again when a launched screen
        // returns cancelled.
        internetChecker = new InternetChecker(this);
        internetChecker.checkAndNavigate();
        preseter = new MainPresenterImpl(this);
        // initView must run before setFonts and the listener calls below, because both dereference
        // the view fields it fills.
        initView();
        setFonts();
        setAdReward();
        // The cast needs the manifest's application class to be AppController; the reference is
        // used in onResume to set the background.
        app = (AppController) getApplication();
        rankingButton.setOnClickListener(this);
        avatarButton.setOnClickListener(this);
        startGameButton.setOnClickListener(this);
        creatorQuestionText.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        achievementBtb.setOnClickListener(this);
        coinsAdButton.setOnClickListener(this);
        // Built with the application context, so it does not hold on to this activity.
        missionHandler = new MissionHandler(getApplicationContext());
        Log.d(TAG, "Game level " + missionHandler.getNumberLevelGame());
    }

    private void initView() {
        startGameButton = (TextView) findViewById(R.id.startGame);
        rankingButton = (TextView) findViewById(R.id.rankingButton);
        avatarButton = (TextView) findViewById(R.id.avatarButton);
        creatorQuestionText = (TextView) findViewById(R.id.creator_questions);
        appNameTextCarton = (ImageView) findViewById(R.id.appNameCartoon);
        appNameTextchallenge = (ImageView) findViewById(R.id.appNameChallenge);
        settingBtn = (TextView) findViewById(R.id.settingBtn);
        achievementBtb = (TextView) findViewById(R.id.achievementBtb);
        coinsAdButton = (TextView) findViewById(R.id.coinsAdButton);
        lifeTimesLeft = (TextView) findViewById(R.id.lifeTimesLeft);
        lifeTimesNumber = (TextView) findViewById(R.id.lifeTimesNumber);
        coinsMainText = (TextView) findViewById(R.id.coinsMain);
        lifePanelLinear = (LinearLayout) findViewById(R.id.lifePanelLinear);
        coinsPanellLinear = (LinearLayout) findViewById(R.id.coinsPanellLinear);
    }

    /**
     * Each play() call with no with() or after() starts its animator at time zero, so all eleven
     * run at once. Their different durations (600 to 2000 ms) make them settle one after another.
     * Side buttons slide in 300 px from below or the right, the play and achievement buttons 1000
     * px from the sides, and the top panels drop from above.
     */
    private void slideAnswerToLeftIn() {
        ObjectAnimator avatarBtnAnim = ObjectAnimator.ofFloat(avatarButton, "translationY", new float[]{300, 0});
        ObjectAnimator rankingBtnAnim = ObjectAnimator.ofFloat(rankingButton, "translationY", new float[]{300, 0});
        ObjectAnimator creatorBtnAnim = ObjectAnimator.ofFloat(creatorQuestionText, "translationY", new float[]{300, 0});
        ObjectAnimator settingBtnAnim = ObjectAnimator.ofFloat(settingBtn, "translationX", new float[]{300, 0});
        ObjectAnimator coinsAd = ObjectAnimator.ofFloat(coinsAdButton, "translationX", new float[]{300, 0});

        ObjectAnimator lifePanelAnim = ObjectAnimator.ofFloat(lifePanelLinear, "translationY", new float[]{-500, 0});
        ObjectAnimator coinsPanellLinearAnim = ObjectAnimator.ofFloat(coinsPanellLinear, "translationY", new float[]{-300, 0});
        ObjectAnimator achievementAnim = ObjectAnimator.ofFloat(achievementBtb, "translationX", new float[]{-1000, 0});
        ObjectAnimator playAnim = ObjectAnimator.ofFloat(startGameButton, "translationX", new float[]{1000, 0});

        // The two title images fade from transparent to opaque over 2000 ms, the longest animation
        // in the set.
        ObjectAnimator cartoonTextAnim = ObjectAnimator.ofFloat(appNameTextCarton, View.ALPHA, 0, 1);
        ObjectAnimator chellengeTextAnim = ObjectAnimator.ofFloat(appNameTextchallenge, View.ALPHA, 0, 1);

        lifePanelAnim.setDuration(900);
        coinsPanellLinearAnim.setDuration(800);
        avatarBtnAnim.setDuration(600);
        rankingBtnAnim.setDuration(800);
        creatorBtnAnim.setDuration(1000);
        settingBtnAnim.setDuration(800);
        coinsAd.setDuration(1000);

        achievementAnim.setDuration(700);
        playAnim.setDuration(700);

        cartoonTextAnim.setDuration(2000);
        chellengeTextAnim.setDuration(2000);

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(avatarBtnAnim);
        mAnimationSet.play(achievementAnim);
        mAnimationSet.play(rankingBtnAnim);
        mAnimationSet.play(creatorBtnAnim);
        mAnimationSet.play(settingBtnAnim);
        mAnimationSet.play(coinsAd);
        mAnimationSet.play(lifePanelAnim);
        mAnimationSet.play(coinsPanellLinearAnim);
        mAnimationSet.play(playAnim);
        mAnimationSet.play(cartoonTextAnim);
        mAnimationSet.play(chellengeTextAnim);
        // Called from onResume, so the entrance plays again every time the menu comes back to the
        // foreground.
        mAnimationSet.start();
    }

    private void setAdReward() {
        // Registers this activity for ad availability and reward callbacks; onPause and onResume
        // pause and resume the SDK.
        AdColony.configure(this, "version:1.0,store:google", APP_ID, ZONE_ID);
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
    }

    private void setFonts() {
        // The font is loaded from assets on each onCreate and applied only to the three counter
        // texts.
        Typeface carterOne = Typeface.createFromAsset(getAssets(),
                "fonts/CarterOne.ttf");
        lifeTimesLeft.setTypeface(carterOne);
        lifeTimesNumber.setTypeface(carterOne);
        coinsMainText.setTypeface(carterOne);
    }

    private void setTimerLife(int seconds) {
        if (countDownTimer == null) {
            // The argument is in seconds; it is multiplied by 1000 for the timer,
            // which ticks once a second. If a countdown is already running, the call is ignored,
            // so only one runs at a time.
            countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The hours are stripped from both fields. For 1,507,000 ms, minutes = 25 - 0
                    // = 25 and seconds = 1507 - 1500 = 7, which shows "25:07".
                    lifeTimesLeft.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {
                    // The life count is read back from the TextView, so it must hold a plain
                    // integer, as loadData writes it. A value of 2 becomes 3.
                    int lifes = Integer.parseInt(lifeTimesNumber.getText().toString()) + 1;
                    lifeTimesNumber.setText(String.valueOf(lifes));
                    // The presenter is told that a life was added, so the stored timer state can
                    // follow the screen.
                    preseter.updateTimeLifes();
                    // clear the finished timer so the next life countdown can start
                    countDownTimer = null;
                    // Every countdown after the first runs 30 * 60 = 1800 seconds, which is 30
                    // minutes, whatever the first length was. None runs once the lives are full.
                    if (lifes < lifeMax) {
                        setTimerLife(30 * 60);
                    } else {
                        lifeTimesLeft.setText("Full");
                    }
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        // Each navigation button starts its screen and finishes this one, so going back does not
        // return to this instance. The coins ad button instead keeps the menu open.
        if (view == startGameButton) {
            Intent intent = new Intent(this, NewGameScreenActivity.class);
            startActivity(intent);
            finish();
        } else if (view == rankingButton) {
            Intent intent = new Intent(this, RankingActivity.class);
            startActivity(intent);
            finish();
        } else if (view == creatorQuestionText) {
            Intent intent = new Intent(this, CreatorQuestionActivity.class);
            // Passes the level taken from the player in loadData.
            intent.putExtra("level", level);
            startActivity(intent);
            finish();
        } else if (view == avatarButton) {
            Intent intent = new Intent(this, AvatarUIActivity.class);
            startActivity(intent);
            finish();
        } else if (view == settingBtn) {
            Intent intent = new Intent(this, OptionsActivity.class);
            startActivity(intent);
            finish();
        } else if (view == achievementBtb) {
            Intent intent = new Intent(this, AchievementActivity.class);
            startActivity(intent);
            finish();
        } else if (view == coinsAdButton) {
            // The listener set here gets ad start and finish callbacks. The reward itself arrives
            // through the V4VC listener registered in setAdReward.
            AdColonyV4VCAd ad = new AdColonyV4VCAd()
                    .withListener(this);
            ad.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        preseter.onResume();
        AdColony.resume(this);
        slideAnswerToLeftIn();
        // The background is looked up and applied through AppController on every resume, after the
        // animation has started.
        bgimg = (LinearLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity tears down, and the life countdown with it.
        preseter.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AdColony.resume in onResume.
        AdColony.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void loadData(Player player) {
        // The multiplier is kept for the ad reward, and the level for the question creator screen.
        multipler = player.getMultiply();
        level = player.getLevel();
        coins = player.getCoins();
        lifeMax = player.getLifeMax();
        Log.d(TAG, "Life "+player.getLife()+", Max life "+player.getLifeMax()+ " multipler "+player.getMultiply());
        // The last-add-life value is a decimal string of seconds. 0 means lives are full and no
        // timer starts. "90" starts a 90 s countdown, after which each further life takes 1800 s
        // until lifeMax.
        int seconds = Integer.parseInt(player.getLastAddLife());
        if (seconds == 0) {
            lifeTimesLeft.setText("Full");
        } else {
            setTimerLife(seconds);
        }
        // The counters are written after the timer is set, and the first onTick replaces the
        // life-left text.
        coinsMainText.setText(String.valueOf(coins));
        lifeTimesNumber.setText(String.valueOf(player.getLife()));
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {

    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {

    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {

    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        // Only a successful reward opens BonusActivity. It carries the rewarded amount under COINS
        // and the multiplier from loadData under MULTIPLER, and this activity stays open.
        if (reward.success()) {
            reward.amount();
            reward.name();
            Intent intent = new Intent(this, BonusActivity.class);
            intent.putExtra(COINS, reward.amount());
            intent.putExtra(MULTIPLER, multipler);
            startActivity(intent);
        }
    }

    /**
     * Keeps the sound service reference while it is bound and clears it when the connection drops.
     */
    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((BackgroundSoundService.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };


    void doBindService() {
        bindService(new Intent(this, BackgroundSoundService.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result triggers the connection check again; the request code is not
        // inspected.
        if (resultCode == RESULT_CANCELED) {
            internetChecker.checkInResultActivity();
        }
    }
}
