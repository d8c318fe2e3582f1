/*
 * Result screen shown after a round. It reads the raw score from the launching intent and, when
 * player data arrives in loadData, multiplies the score, derives coins, tracks a new best, saves
 * coins and points, and animates the counters upward. Panels and buttons slide in when it is
 * created. A mission-complete callback from CheckerMission lowers the panels, drops a mission bar
 * and retracts everything after a two-second timer. The buttons restart the game, return to the
 * main screen or open a share dialog, and onDestroy cancels all four timers.
 */
package com.zenrazo.cartoonchallenge.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.gamescreen.NewGameScreenActivity;
import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.result.presenter.ResultPresenter;
import com.zenrazo.cartoonchallenge.result.presenter.ResultPresenterImpl;
import com.zenrazo.cartoonchallenge.result.view.ResultView;
import com.zenrazo.cartoonchallenge.utitles.CheckerMission;
import com.zenrazo.cartoonchallenge.utitles.OnMissionCompleteListener;
import com.squareup.picasso.Picasso;

public class ResultActivity extends AppCompatActivity implements ResultView, View.OnClickListener, OnMissionCompleteListener {
    public static final String TAG = ResultActivity.class.getName();
    private BitmapDrawable bg;
    private ProgressBar progressBar;
    private Button reloadBtn;
    private Button forwardBtn;
    private Button shareBtn;
    private Typeface carterFont;
    private ResultPresenter presenter;
    private TextView scoreResultText;
    private TextView bestScoreResultText;
    private TextView coinsResulText;
    private TextView multiplyResultText;
    private TextView pointsText;
    private TextView topScoreText;
    private TextView coinsText;
    private ImageView avatarImage;
    private LinearLayout mainPanel;
    private LinearLayout missionBar;
    private TextView describeOnMissionBar;
    private CheckerMission checkerMission;
    private MissionHandler missionDb;
    /**
     * Raw score from the intent extra, before the level multiplier is applied.
     */
    private int score;
    private int coins;
    /**
     * Player's best score, raised to scores in loadData when this round beats it.
     */
    private int topScore;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * score times the multiplier; this is the value displayed, shared and passed to insertPoints.
     */
    private int scores;
    /**
     * The three counter timers are created together in startTimer; missionTimer is created only
     * after a mission bar animation ends.
     */
    private CountDownTimer scoreTimer;
    private CountDownTimer bestScoreTimer;
    private CountDownTimer coinsTimer;
    private CountDownTimer missionTimer;
    private AppController app;
    private RelativeLayout bgimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_v2);
        // The font is loaded once here and applied to every result label by setFonts.
        carterFont = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");
        app = (AppController) getApplication();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
        // Passes this activity as the OnMissionCompleteListener, so a completed mission calls back
        // into onMissionComplete.
        checkerMission = new CheckerMission(getApplicationContext(), this);
        missionDb = new MissionHandler(getApplicationContext());

        // Must run before any share, because shareMyResult uses the dialog created here.
        initFacebook();

        // Views are bound before setFonts and the click listeners, both of which dereference the
        // bound fields.
        bindActivity();
        setFonts();
        presenter = new ResultPresenterImpl(this);


        // getExtras can return null when the activity starts without extras, and getInt returns 0
        // for a missing key; in both cases score stays 0.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            score = bundle.getInt("score");
        }
        reloadBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        // Called only after the views are bound and score is read, because the view callbacks
        // touch those views and loadData multiplies score.
        presenter.onResume();
        slideDownMainPanelonStart();
        slideRepeatBtn();
        slideFinishBtn();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks up the background container again and reapplies the background every time the
        // screen returns to the foreground.
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        // Checking scoreTimer alone is enough for all three counters, because startTimer assigns
        // all three together.
        if (scoreTimer != null) {
            scoreTimer.cancel();
            bestScoreTimer.cancel();
            coinsTimer.cancel();
        }
        // Checked separately, because missionTimer exists only after a mission notification has
        // played.
        if (missionTimer != null) {
            missionTimer.cancel();
        }
        finish();
        super.onDestroy();
    }


    private void bindActivity() {
        progressBar = (ProgressBar) findViewById(R.id.progress);

        scoreResultText = (TextView) findViewById(R.id.scoreResult);
        bestScoreResultText = (TextView) findViewById(R.id.bestScoreResult);
        coinsResulText = (TextView) findViewById(R.id.coinsResult);
        multiplyResultText = (TextView) findViewById(R.id.multiplyResult);
        pointsText = (TextView) findViewById(R.id.pointsText);
        topScoreText = (TextView) findViewById(R.id.topScoreText);
        coinsText = (TextView) findViewById(R.id.coinsText);
        reloadBtn = (Button) findViewById(R.id.reloadBtn);
        forwardBtn = (Button) findViewById(R.id.forwardBtn);
        shareBtn = (Button) findViewById(R.id.shareBtn);
        avatarImage = (ImageView) findViewById(R.id.avatarImage);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
        missionBar = (LinearLayout) findViewById(R.id.missionPanel);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
        describeOnMissionBar = (TextView) findViewById(R.id.describeTextOnBar);

    }

    /**
     * Drops the main panel from 1500 px above its place down to its layout position over one
     * second.
     */
    private void slideDownMainPanelonStart() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanel, "translationY", -1500f, 0);
        anim.setDuration(1000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    /**
     * Slides the button in from 600 px to the right; the forward button uses 1300 ms instead of
     * 1000, so the two arrive staggered.
     */
    private void slideRepeatBtn() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(reloadBtn, "translationX", 600f, 0);
        anim.setDuration(1000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideFinishBtn() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(forwardBtn, "translationX", 600f, 0);
        anim.setDuration(1300);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void setFonts() {
        scoreResultText.setTypeface(carterFont);
        bestScoreResultText.setTypeface(carterFont);
        coinsResulText.setTypeface(carterFont);
        multiplyResultText.setTypeface(carterFont);
        pointsText.setTypeface(carterFont);
        topScoreText.setTypeface(carterFont);
        coinsText.setTypeface(carterFont);
    }

    @Override
    public void loadData(Player player) {

        int multiply = player.getMultiply();
        topScore = player.getTopScore();
        scores = score * multiply;
        coins = scores * 2;
        // Only a strictly higher result counts as a new best, so tying the old top score does not
        // trigger the mission check.
        if (scores > topScore) {
            checkerMission.checkMissionTopScore(player.getLevel());
            topScore = scores;

        }
        // Earned coins go to the mission database before the labels are filled.
        missionDb.updateCoins(coins);
        Log.d(TAG, "Coins level " + missionDb.getCoinsLevel());
        // The final values are written first, and startTimer then restarts each label counting up
        // from 0.
        bestScoreResultText.setText(String.valueOf(topScore));
        coinsResulText.setText(String.valueOf(coins));
        multiplyResultText.setText("Level " + multiply);

        scoreResultText.setText(String.valueOf(scores));

        // The avatar image URL is the configured base plus the player's avatar name, loaded into a
        // 250x250 image.
        String url = AppConfig.URL_AVATARS_MIN + player.getAvatarName();
        avatarImage.setVisibility(View.VISIBLE);
        Picasso.with(this).load(url).resize(250, 250).into(avatarImage);
        startTimer();
        // Saves the multiplied score and the coins through the presenter, after the display and
        // timers have been set up.
        presenter.insertPoints(scores, coins);

    }


    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the bound fields. Restart and forward both finish
        // this activity, so the result screen does not stay on the back stack.
        if (v == reloadBtn) {
            Intent intent = new Intent(this, NewGameScreenActivity.class);
            startActivity(intent);
            finish();
        } else if (v == forwardBtn) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (v == shareBtn) {
            shareMyResult();
            Toast.makeText(getApplicationContext(), "klik", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Counter that writes increasing integers into a TextView on each tick and ends on the target
     * value.
     */
    public class MyTimer extends CountDownTimer {
        int i = 0;
        private TextView points;
        private int score;


        /**
         * Futuremillis is the total run time and interval is the tick spacing, both passed
         * straight to CountDownTimer.
         */
        public MyTimer(int score, TextView points, long Futuremillis, long interval) {
            super(Futuremillis, interval);
            this.points = points;
            this.score = score;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows i and then increments it. Reaching the target cancels the timer, which skips
            // onFinish and leaves the exact target on screen.
            points.setText(String.valueOf(i));
            if (i == score) cancel();
            i++;
        }


        @Override
        public void onFinish() {
            // Runs when time expires before the count has reached the target, and jumps the label
            // straight to that target.
            points.setText(String.valueOf(score));
        }
    }

    /**
     * Each counter runs for value × 10 ms with a 30 ms tick. For example, scores 90 runs for about
     * 900 ms, roughly 30 ticks showing 0 to 29, and then onFinish writes 90.
     */
    private void startTimer() {
        scoreTimer = new MyTimer(scores, scoreResultText, scores * 10, 30).start();
        bestScoreTimer = new MyTimer(topScore, bestScoreResultText, topScore * 10, 30).start();
        coinsTimer = new MyTimer(coins, coinsResulText, coins * 10, 30).start();


    }

    /**
     * Lowers the main panel and both buttons by 150 px, drops the mission bar into the freed space
     * and shows the mission description on it.
     */
    @Override
    public void onMissionComplete(String describe) {
        Log.d(TAG, "onMissionComplete " + describe);

        slideDownMainPanel(mainPanel);
        slideDownMainPanel(forwardBtn);
        slideDownMainPanel(reloadBtn);

        slideDownBarMission();
        describeOnMissionBar.setText(describe);

    }

    /**
     * Back always goes to the main screen instead of the previous activity, and closes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The SDK is initialised before the ShareDialog is constructed against this activity.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }


    /**
     * When the dialog cannot show link content, nothing is shared, although onClick still shows
     * its toast.
     */
    private void shareMyResult() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Cartoon Quiz \n M\u00f3j wynik to: " + scores)
                    .setContentDescription("Mobile app for family")
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=pl.zenrazo.bajkowyquiz.appb"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    // animation for mission notification
    private void slideDownMainPanel(View view) {

        // Moves the view from its place to 150 px lower, matching the distance the mission bar
        // drops.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, 150);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(anim);
        mAnimationSet.start();


        Log.d(TAG, "start animation main down");
    }

    private void slideDownBarMission() {

        // Moves the bar from 100 px above to 150 px below its layout position.
        ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY", -100, 150);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();


        // Once the drop finishes, missionTimer waits 2000 ms with an empty tick and then slides
        // the bar, panel and buttons back to their positions.
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                missionTimer = new CountDownTimer(2000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        slideUpBarMission();
                        slideUpMainPanel(mainPanel);
                        slideUpMainPanel(reloadBtn);
                        slideUpMainPanel(forwardBtn);

                    }
                }.start();

            }
        });
        mAnimationSet.play(anim);
        mAnimationSet.start();


    }

    private void slideUpBarMission() {

        // Returns the bar from its lowered 150 px offset to its layout position over 800 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY", 150, 0);
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideUpMainPanel(View view) {

        // Reverses slideDownMainPanel by animating from 150 px back to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 150, 0);
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(anim);
        mAnimationSet.start();


    }

}
