/*
 * Shows the player's missions for the current level, a clipped-image progress bar of how many are
 * done, and either the mission list or a timed lock panel that coins can skip. The presenter is
 * created in onCreate and asked for data in onResume. It answers through loadAchviements, which
 * picks the locked or unlocked layout from the remaining lock time and starts a short countdown to
 * level up once every mission is done. onChangeLevel shows the reward panel, and pressing forward
 * advances the level and shows the lock panel with a fresh countdown. A coin skip ends in
 * onSkipBlockPanel, which reloads and unlocks, while the session's block flag follows each switch.
 */
package com.zenrazo.cartoonchallenge.achievement;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.achievement.presenter.AchievementPresenter;
import com.zenrazo.cartoonchallenge.achievement.presenter.AchievementPresenterImpl;
import com.zenrazo.cartoonchallenge.achievement.view.AchievementView;
import com.zenrazo.cartoonchallenge.adapter.AchievementAdapter;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SessionManager;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.model.Achievement;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;
import com.zenrazo.cartoonchallenge.utitles.PriceService;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the presenter's view, and as the click listener for the back button only; the forward
 * and skip buttons get their own anonymous listeners.
 */
public class AchievementActivity extends AppCompatActivity implements AchievementView,View.OnClickListener {

    public static final String TAG = AchievementActivity.class.getName();
    private AchievementAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView textOnBar;
    private Button buttonBack;
    private LinearLayout levelBlockLinear;
    private LinearLayout mainPanelLinear;
    private LinearLayout medLockPanelLinear;
    private LinearLayout missionConPanel;
    private AchievementPresenter presenter;
    private Typeface carterOneFont;
    private TextView timeToENd;
    private Typeface averiaFont;
    private TextView skipTimeButton;
    private TextView levelCompleteText;
    private TextView textNextLevel;
    private TextView skipTimeText;
    private TextView rewardConText;
    private TextView receiveConText;
    private TextView coinsConText;
    private RelativeLayout loadingPanelRelative;
    /**
     * Set from the presenter on each load and raised by one locally when the player moves past the
     * reward panel.
     */
    private int currentLevel = 0;
    private Button forwardBtn;
    /**
     * Rebuilt every time currentLevel changes, so the skip price and reward match the level shown.
     */
    private PriceService priceService;
    /**
     * Holds the coin count last passed to loadAchviements; both skip buttons check it before
     * asking the presenter to spend coins.
     */
    private int coins;
    private SessionManager sessionManager;
    private BitmapDrawable bg;
    private RelativeLayout bgimg;
    private AppController app;
    private InternetChecker internetChecker;
    /**
     * Kept in a field so a new lock countdown and onDestroy can cancel the running one.
     */
    private CountDownTimer unlockTimer;

    //progress bar
    private int mLevel = 0;


    /**
     * Step added to or taken from the drawable level on each animation tick.
     */
    public static final int LEVEL_DIFF = 100;
    /**
     * ClipDrawable levels run from 0 to 10000, so a percentage maps straight onto it: 40 percent
     * becomes 4000.
     */
    public static final int MAX_LEVEL = 10000;

    /**
     * Milliseconds between steps, so a full 0 to 10000 sweep takes about 100 steps, roughly three
     * seconds.
     */
    public static final int DELAY = 30;

    /**
     * Target most recently handed to the animation; setProgressNew compares the new target against
     * it to pick the direction.
     */
    private int fromLevel = 0;
    private int toLevel = 0;

    private ClipDrawable mImageDrawable;

    /**
     * Created while the activity is constructed on the main thread, so every posted step runs on
     * the UI thread, where the drawable may be changed.
     */
    private Handler mUpHandler = new Handler();

    /**
     * The runnable reads fromLevel and toLevel when it runs, not when it is posted, so a new
     * target set between steps takes effect on the next tick.
     */
    private Runnable animateUpImage = new Runnable() {
        @Override
        public void run() {
            doTheUpAnimation(fromLevel, toLevel);
        }
    };

    private Handler mDownHandler = new Handler();

    private Runnable animateDownImage = new Runnable() {
        @Override
        public void run() {
            doTheDownAnimation(fromLevel, toLevel);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        // Views must be bound before setFonts and the other setup calls, which dereference them.
        bindActivity();
        setFonts();
        internetChecker = new InternetChecker(this);
        internetChecker.checkAndNavigate();
        sessionManager = new SessionManager(getApplicationContext());
        app = (AppController) getApplication();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
        setRecyclerView();
        // The layout must give imageView1 a ClipDrawable, or the cast in setLoadingBar throws.
        setLoadingBar();
        slideDownMainPanelonStart();
        slideBackButton();

        // The presenter is created only after the views are ready; its first load comes from
        // onResume, which runs after onCreate.
        presenter = new AchievementPresenterImpl(this);
        buttonBack.setOnClickListener(this);

    }

    private void setUnlockMissions() {
        Log.d(TAG, "setUnlockMissions");
        sessionManager.setBlockLevel(false);
        // Clears the session block flag and swaps the lock panel for the list and loading panel.
        loadingPanelRelative.setVisibility(View.VISIBLE);
        medLockPanelLinear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingPanelRelative.setVisibility(View.VISIBLE);
        // Visibility is set before the slide starts, so both views are shown and glide in from
        // 1500 px to the left over two seconds.
        slideLeftSingleView(recyclerView, -1500, 0, TRANSLATION_X, View.VISIBLE);
        slideLeftSingleView(loadingPanelRelative, -1500, 0, TRANSLATION_X, View.VISIBLE);
        // Drops the skip handler so the hidden price label does nothing once the level is open.
        skipTimeButton.setOnClickListener(null);
        Log.d(TAG, "setUnlockMissions end");
    }

    private void setRewardView() {
        // Records that the reward panel and forward button were shown, so a later setLockMissions
        // hides them; nothing shown sets it back to false.
        isBlock = true;
        rewardConText.setText("Congratulation!\nLevel " + currentLevel + " completed!");
        coinsConText.setText(priceService.getRewardCoins() + " coins!");
        // Coins are granted when the reward panel appears, before the player presses forward.
        presenter.insertCoins(priceService.getRewardCoins());
        slideLeftSingleView(recyclerView, 0, -1500, TRANSLATION_X, View.VISIBLE);
        // GONE is applied before the animation starts, so the loading panel vanishes at once
        // instead of visibly sliding out.
        slideLeftSingleView(loadingPanelRelative, 0, -1500, TRANSLATION_X, View.GONE);
        slideLeftSingleView(missionConPanel, 1500, 0, TRANSLATION_X, View.VISIBLE);
        slideLeftSingleView(forwardBtn, 500, 0, TRANSLATION_Y, View.VISIBLE);
        // Forward slides the reward away and moves straight on to the next level's lock.
        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideLeftSingleView(forwardBtn, 0, 500, TRANSLATION_Y, View.VISIBLE);
                slideLeftSingleView(missionConPanel, 0, -1500, TRANSLATION_X, View.VISIBLE);
                setLockAfterClick();
            }
        });
    }

    private void setLockAfterClick() {
        // The level is advanced locally and a new PriceService built, so the skip price shown is
        // for the new level.
        currentLevel++;
        priceService = new PriceService(currentLevel);
        sessionManager.setBlockLevel(true);
        // 50400 seconds is fourteen hours, shown as 14:00:00.
        setTimerToUnlock(50400);
        slideLeftSingleView(medLockPanelLinear, 1500, 0, TRANSLATION_X, View.VISIBLE);
        skipTimeButton.setText(String.valueOf(priceService.getPriceToBuyLevel()));
        levelCompleteText.setText("Level " + currentLevel);
        skipTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The affordability check uses the stored coins. The presenter then performs the
                // purchase and reports back through onSkipBlockPanel.
                if (coins >= priceService.getPriceToBuyLevel()) {
                    presenter.skipMissionForCoins(priceService.getPriceToBuyLevel());
                } else
                    Toast.makeText(getApplicationContext(), "No enough coins", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLockMissions(int timeToUnlock) {
        // Removes the reward panel and forward button left from an earlier level-up, if one was
        // shown.
        if (isBlock) {
            isBlock = true;
            missionConPanel.setVisibility(View.GONE);
            forwardBtn.setVisibility(View.GONE);
        }
        // Restarts the countdown with the seconds remaining that the presenter reported.
        setTimerToUnlock(timeToUnlock);
        sessionManager.setBlockLevel(true);
        medLockPanelLinear.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingPanelRelative.setVisibility(View.GONE);
        // priceService must already be set for the current level, which loadAchviements does just
        // before calling here.
        skipTimeButton.setText(String.valueOf(priceService.getPriceToBuyLevel()));
        levelCompleteText.setText("Level " + currentLevel);
        skipTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coins >= priceService.getPriceToBuyLevel()) {
                    presenter.skipMissionForCoins(priceService.getPriceToBuyLevel());
                } else
                    Toast.makeText(getApplicationContext(), "No coins", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setRecyclerView() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setLoadingBar() {
        ImageView img = (ImageView) this.findViewById(R.id.imageView1);
        // The drawable's level sets how much of the image is shown, and it is the value the step
        // animation changes.
        mImageDrawable = (ClipDrawable) img.getDrawable();
    }

    private void setFonts() {
        carterOneFont = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");
        averiaFont = Typeface.createFromAsset(getAssets(), "fonts/AveriaSansLibre-Light.ttf");

        textOnBar.setTypeface(carterOneFont);
        timeToENd.setTypeface(carterOneFont);
        levelCompleteText.setTypeface(carterOneFont);
        textNextLevel.setTypeface(carterOneFont);
        skipTimeButton.setTypeface(carterOneFont);
        skipTimeText.setTypeface(carterOneFont);
        rewardConText.setTypeface(carterOneFont);
        receiveConText.setTypeface(carterOneFont);
        coinsConText.setTypeface(carterOneFont);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The presenter reloads data each time the screen comes to the front, so returning to it
        // refreshes the lock state and progress.
        presenter.onResume();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity. Main is then opened explicitly, so back
        // always lands there.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown, and the lock countdown with it.
        presenter.onDestroy();
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }
        super.onDestroy();
    }

    private void bindActivity() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        textOnBar = (TextView) findViewById(R.id.textOnBar);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        levelBlockLinear = (LinearLayout) findViewById(R.id.levelBlockLinear);
        mainPanelLinear = (LinearLayout) findViewById(R.id.mainPanelLinear);
        medLockPanelLinear = (LinearLayout) findViewById(R.id.medLockPanelRelative);
        timeToENd = (TextView) findViewById(R.id.timeToENd);
        levelCompleteText = (TextView) findViewById(R.id.levelCompleteText);
        textNextLevel = (TextView) findViewById(R.id.textNextLevel);
        skipTimeButton = (TextView) findViewById(R.id.skipTimeButton);
        skipTimeText = (TextView) findViewById(R.id.skipTimeText);
        loadingPanelRelative = (RelativeLayout) findViewById(R.id.loadingPanelRelative);
        missionConPanel = (LinearLayout) findViewById(R.id.missionCompleteReward);
        rewardConText = (TextView) findViewById(R.id.rewardConText);
        receiveConText = (TextView) findViewById(R.id.receiveConText);
        coinsConText = (TextView) findViewById(R.id.coinsConText);
        forwardBtn = (Button) findViewById(R.id.forwardBtn);

    }

    //---------------- START ANIMATION ---------///
    private void slideDownMainPanelonStart() {
        // The main panel drops in from 1500 px above over 0.8 seconds when the screen opens.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelLinear, TRANSLATION_Y, -1500, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideBackButton() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonBack, TRANSLATION_X, -300, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    /**
     * Moves along either axis despite its name. translation must be an animatable property name
     * such as TRANSLATION_X, and from and to are pixel offsets animated over two seconds.
     */
    private void slideLeftSingleView(View view, int from, int to, String translation, int vieableStatus) {
        // Visibility is applied before the animation, so a view set to GONE disappears at once and
        // only visible views show the slide.
        view.setVisibility(vieableStatus);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, translation, from, to);
        anim.setDuration(2000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private boolean isBlock = false;

    @Override
    public void loadAchviements(List<Achievement> listAchievements, int userAchNum, int level, int timeToUnlock, int coins) {
        Log.d(TAG, "loadAchievementMethod");
        currentLevel = level;
        this.coins = coins;
        adapter = new AchievementAdapter(listAchievements, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // For example, level 3 with 4 of 10 done reads "Level 3   4/10 DONE".
        textOnBar.setText("Level " + level + "   " + userAchNum + "/" + listAchievements.size() + " DONE");
        Log.d(TAG, "timeToUnlock " + timeToUnlock);
        // Built before the lock check because setLockMissions reads the skip price from it.
        priceService = new PriceService(currentLevel);
        if (timeToUnlock > 0) {
            setLockMissions(timeToUnlock);
        } else {
            setUnlockMissions();
        }
        // An empty list with zero done also counts as complete and starts the level-up countdown.
        if (userAchNum == listAchievements.size()) {
            waitTimerToChangeLevel();
        }
        // For example, 4 of 10 gives 40.0, passed on as 40. An empty list gives 0/0, which is NaN
        // as a float and casts to 0.
        float percent = ((float) userAchNum / listAchievements.size()) * 100;
        setProgressNew((int) percent);
    }

    /**
     * Shows a 4.5 second countdown in the timer label, ticking each second, then asks the
     * presenter to move up a level.
     */
    private void waitTimerToChangeLevel() {
        new CountDownTimer(4500, 1000) {
            public void onTick(long millisUntilFinished) {
                // The minutes and seconds parts subtract the larger units already shown: 3725000
                // ms gives 1 hour, 62 minus 60 minutes and 3725 minus 3720 seconds, so "01:02:05".
                timeToENd.setText("" + String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                presenter.changeLevelUp();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result re-runs the internet check.
        if (resultCode == RESULT_CANCELED)
            internetChecker.checkInResultActivity();
    }

    /**
     * The argument is counted in seconds and multiplied by 1000, so 50400 shows as 14:00:00.
     * Values above about 2147483 overflow the int product. Hours are not wrapped at 24. A
     * countdown still running is cancelled first, so only one runs.
     */
    private void setTimerToUnlock(int seconds) {
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }
        unlockTimer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeToENd.setText("" + String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void showProgress() {
        // The spinner and the list replace each other, so only one is ever visible after these
        // calls.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeLevel(int level) {
        // The reward text is built from currentLevel.
        setRewardView();
    }

    @Override
    public void onSkipBlockPanel() {
        Log.d(TAG, "onSkipBlockPanel");
        // Reloads data so the level, coins and list reflect the purchase before the panel unlocks.
        presenter.onResume();
        setUnlockMissions();
    }


    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";

    @Override
    public void onClick(View v) {
        // Back opens Main and closes this screen, the same as the system back key.
        if (v == buttonBack) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    private void setProgressNew(int perecent) {
        // Converts a percentage to a drawable level: 40 becomes 40 * 10000 / 100 = 4000. An
        // unchanged target is ignored so no animation restarts.
        int temp_level = (perecent * MAX_LEVEL) / 100;
        if (toLevel != temp_level && temp_level <= MAX_LEVEL) {


            if (temp_level > MAX_LEVEL) {
                temp_level = toLevel;
            }

            toLevel = temp_level;

            // Direction is chosen against the previous target, not the level currently drawn. The
            // opposite runnable is removed first so only one direction steps at a time.
            if (toLevel > fromLevel) {
                mDownHandler.removeCallbacks(animateDownImage);
                fromLevel = toLevel;
                mUpHandler.post(animateUpImage);
            } else {
                mUpHandler.removeCallbacks(animateUpImage);
                fromLevel = toLevel;
                mDownHandler.post(animateDownImage);
            }
        }
    }

    /**
     * Each run adds 100 and reposts while the level is at or below the target, so it stops one
     * step past it. From 0 to 4000 it runs 41 times over about 1.2 seconds and ends at 4100.
     */
    private void doTheUpAnimation(int fromLevel, int toLevel) {
        mLevel += LEVEL_DIFF;
        mImageDrawable.setLevel(mLevel);
        if (mLevel <= toLevel) {
            mUpHandler.postDelayed(animateUpImage, DELAY);
        } else {
            mUpHandler.removeCallbacks(animateUpImage);
            this.fromLevel = toLevel;
        }
    }

    /**
     * Mirrors the upward step: from 4100 down to 2000 it keeps stepping while the level stays at
     * or above 2000, stopping at 1900.
     */
    private void doTheDownAnimation(int fromLevel, int toLevel) {
        mLevel -= LEVEL_DIFF;
        mImageDrawable.setLevel(mLevel);
        if (mLevel >= toLevel) {
            mDownHandler.postDelayed(animateDownImage, DELAY);
        } else {
            mDownHandler.removeCallbacks(animateDownImage);
            this.fromLevel = toLevel;
        }
    }
}
