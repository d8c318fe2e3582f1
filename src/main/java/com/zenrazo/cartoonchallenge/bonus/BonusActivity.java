/*
 * Shows the coin reward after a round. The intent's multipler extra is turned into a coin amount
 * by the presenter and credited once through the presenter. The amount is then displayed with
 * slide-in animations and a counting timer. onCreate fixes the order: views are bound before fonts
 * and listeners use them, and the presenter and AppController exist before the extras are handled.
 * Coins are credited only when there is no saved state, so a recreated activity replays the
 * display without adding coins again. Both the back button and the gold image open MainActivity.
 */
package com.zenrazo.cartoonchallenge.bonus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.bonus.presenter.BonusPresenter;
import com.zenrazo.cartoonchallenge.bonus.presenter.BonusPresenterImpl;
import com.zenrazo.cartoonchallenge.bonus.view.BonusView;
import com.zenrazo.cartoonchallenge.main.MainActivity;

public class BonusActivity extends AppCompatActivity implements BonusView, View.OnClickListener {
    public static final String TAG = BonusActivity.class.getName();
    private TextView winText;
    private TextView coinsText;
     private Button buttonBack;
    private LinearLayout mainPanel;
    private RelativeLayout bgimg;
    private ImageView goldImage;

    /**
     * Holds the timer returned by start(), which animates the coin text.
     */
    private CountDownTimer scoreTimer;
    private AppController app;
    private BonusPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        // Binding has to come first; setFonts and the click listener below dereference the bound
        // views and would throw on null fields.
        bindActivity();
        setFonts();
        goldImage.setOnClickListener(this);
        presenter = new BonusPresenterImpl(this);
        app = (AppController) getApplication();

        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
        buttonBack.setOnClickListener(this);

        // Without extras nothing is credited, animated or counted. If the key is missing, getInt
        // returns 0, which the presenter maps to 0 coins.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            int multipler = bundle.getInt("multipler");
            int newCoins =  presenter.addCoinsByMultiplerInt(multipler);
            Log.d(TAG,"Added "+newCoins+" coins as multipler "+multipler);
            // Crediting only on a fresh start keeps a configuration change from adding the same
            // reward twice, while the animations and timer below still rerun.
            if (savedInstanceState == null) {
                presenter.addCoins(newCoins);
            }
            slideBackButton();
            slideDownMainPanel();
            startTimer(newCoins);
        }

    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the same background each time the activity returns to the foreground.
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }



    private void setFonts() {
        Typeface carterOne = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");
        winText.setTypeface(carterOne);
        coinsText.setTypeface(carterOne);
    }

    private void bindActivity() {
        winText = (TextView) findViewById(R.id.winText);
        coinsText = (TextView) findViewById(R.id.coinsText);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
        goldImage = (ImageView) findViewById(R.id.goldImage);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    private void slideDownMainPanel() {
        // Slides the panel from 1000 px above its place down to its layout position over one
        // second.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanel, "translationY", -1000.0f, 0f);
        anim.setDuration(1000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideBackButton() {
        // Slides the back button in from 300 px to the left over 0.8 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonBack, "translationX", -300, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void startTimer(int coins) {
        // The countdown lasts the coin count in milliseconds and ticks every 30 ms; for example,
        // 50 coins gives a 50 ms run.
        scoreTimer = new MyTimer(coins,coinsText,coins,30).start();

    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; clicks from any other view do nothing.
        if (v == buttonBack || v == goldImage){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

    }

    public class MyTimer extends CountDownTimer {

        /**
         * The value shown on the next tick, counting up from 0.
         */
        int i = 0;
        private int score;
        private TextView points;

        public MyTimer(int score, TextView points, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.points = points;
            this.score = score;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The text is written before incrementing, so the first tick shows "0 coins".
            points.setText(i + " coins");

            // Reaching the score stops further ticks; after cancel, onFinish is not called.
            if (i == score) {
                cancel();
            }

            i++;
        }

        @Override
        public void onFinish() {
            // Writes the full total whenever the countdown runs out, even if the ticks have not
            // reached the score yet.
            points.setText(score + " coins");
        }
    }
}
