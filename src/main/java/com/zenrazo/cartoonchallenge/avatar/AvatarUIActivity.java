/*
 * Lists avatars with the user's coin count and lets the user buy or select one, acting as the view
 * for an AvatarPresenter. onCreate binds views, sets up the RecyclerView and runs entry
 * animations. Each onResume calls presenter.onResume(1), and the presenter pushes results back
 * through showItem, showProgress and hideProgress. Item callbacks onButtonClick and onButtonSelect
 * forward to the presenter, and a select is also handed to CheckerMission with the level saved by
 * the last showItem. A completed mission arrives through onMissionComplete, which slides a mission
 * bar in, holds it for two seconds and slides it back out.
 */
package com.zenrazo.cartoonchallenge.avatar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.adapter.AvatarUIAdapter;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.avatar.listener.MyOnItemTouchListener;
import com.zenrazo.cartoonchallenge.avatar.presenter.AvatarPresenter;
import com.zenrazo.cartoonchallenge.avatar.presenter.AvatarPresenterImpl;
import com.zenrazo.cartoonchallenge.avatar.view.AvatarView;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.model.Avatar;
import com.zenrazo.cartoonchallenge.utitles.AchievementService;
import com.zenrazo.cartoonchallenge.utitles.CheckerMission;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;
import com.zenrazo.cartoonchallenge.utitles.OnMissionCompleteListener;

import java.util.List;

/**
 * The same instance is handed to the presenter, the adapter, CheckerMission and
 * AchievementService, so each can call back into the matching interface method here.
 */
public class AvatarUIActivity extends AppCompatActivity implements AvatarView,
        MyOnItemTouchListener, View.OnClickListener, OnMissionCompleteListener {

    public static final String TAG = AvatarUIActivity.class.getName();
    /**
     * Flags accepted by showMessage; either one leads to the same reload call.
     */
    public static final int CHANGE_AVATAR = 20;
    public static final int BUY_AVATAR = 21;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView coinsText;
    private AvatarUIAdapter adapter;
    private Typeface carterOne;
    private Button buttonBack;
    private Typeface avariaFont;
    /**
     * Level from the latest showItem; it stays 0 until data first arrives, and onButtonSelect
     * passes it to the mission check.
     */
    private int level;
    private AvatarPresenter presenter;
    private LinearLayout missionBar;
    private LinearLayout mainPanelLinear;
    private RelativeLayout bgimg;
    private AppController app;
    private AchievementService achievementService;
    private TextView describeOnMissionBar;
    private TextView levelText;
    private CheckerMission checkerMission;
    private TextView missionCompleteUpText;
    private InternetChecker internetChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_test);
        // bindActivity must run before setTypeface and the recycler setup below, since both
        // dereference the fields it fills; reordering gives a NullPointerException.
        bindActivity();
        setTypeface();
        // Kept in a field because onActivityResult reuses it when a launched screen returns
        // cancelled.
        internetChecker = new InternetChecker(this);
        internetChecker.checkAndNavigate();
        checkerMission = new CheckerMission(getApplicationContext(), this);
        // The presenter gets this activity as its view and is released in onDestroy.
        presenter = new AvatarPresenterImpl(this);
        achievementService = new AchievementService(this, this);
        app = (AppController) getApplication();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
        // Only the layout manager and animator are set here; the adapter is attached later, once
        // showItem receives data.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        buttonBack.setOnClickListener(this);
        // Entry animations: the main panel drops from 1500 px above and the back button slides in
        // from 300 px left, both over 800 ms.
        slideDownMainPanelonStart();
        slideBackButton();
    }

    private void setTypeface() {
        // Fonts are read from the assets folder; carterOne is applied to the four text views
        // below.
        avariaFont = Typeface.createFromAsset(getAssets(), "fonts/AveriaSansLibre-Light.ttf");
        carterOne = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");

        levelText.setTypeface(carterOne);
        missionCompleteUpText.setTypeface(carterOne);
        coinsText.setTypeface(carterOne);
        describeOnMissionBar.setTypeface(carterOne);

    }


    /**
     * Caches view references from activity_avatar_test; bgimg is looked up separately in onCreate
     * and onResume.
     */
    private void bindActivity() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        coinsText = (TextView) findViewById(R.id.coinsText);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        missionBar = (LinearLayout) findViewById(R.id.missionPanel);
        describeOnMissionBar = (TextView) findViewById(R.id.describeTextOnBar);
        mainPanelLinear = (LinearLayout) findViewById(R.id.mainPanel);
        levelText = (TextView) findViewById(R.id.levelText);
        missionCompleteUpText = (TextView) findViewById(R.id.missionCompleteUpText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the presenter is asked
        // again each time the screen returns to the foreground.
        presenter.onResume(1);
        // The background is reapplied on each resume as well as in onCreate.
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showItem(List<Avatar> allAvatar, List<Avatar> userAvatar, int coins, int mainAvatarId, int level) {
        Log.d(TAG, "showItem, allAvatar size " + allAvatar.size());
        this.level = level;
        adapter = new AvatarUIAdapter(allAvatar, userAvatar, coins, mainAvatarId, this, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        coinsText.setText(String.valueOf(coins));
    }

    @Override
    public void showProgress() {
        // Progress and list visibility are kept opposite: while loading only the spinner shows,
        // and GONE also frees the list's layout space.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    public void showMessage(int flag) {

        if (flag == CHANGE_AVATAR) {
            presenter.onResume(1);
        } else if (flag == BUY_AVATAR) {
            presenter.onResume(1);
        }

    }

    @Override
    public void onButtonClick(int avatarId, int avatarPrice, String avatarPhotoName) {
        presenter.buyAvatar(avatarId, avatarPrice);
    }

    @Override
    public void onButtonSelect(int idAvatar) {
        presenter.changeAvatar(idAvatar);
        checkerMission.checkMissionAvatarByLevel(level, idAvatar);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Relaunches this screen with a copy of the intent that started it; the current instance is
     * not finished.
     */
    private void refresh() {
        Intent intent = new Intent(getIntent());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == buttonBack) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onMissionComplete(String describe) {

        Log.d(TAG, "onMissionComplete " + describe);
        slideDownBarMission();
        describeOnMissionBar.setText(describe);

    }

    /**
     * Timeline: the main panel moves down 100 px while the bar slides from -200 to 0, both over
     * 800 ms; when the bar's set ends a 2000 ms timer starts, then both slide back over 800 ms,
     * about 3600 ms in all. A second completion during this restarts the bar from -200.
     */
    private void slideDownBarMission() {

        slideDownMainPanel();
        // top panel animation
        ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY", -200, 0);
        // Made visible before the start so the slide can be seen; slideUpBarMission sets it back
        // to GONE.
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only onFinish matters; the 1000 ms ticks do nothing.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        slideUpBarMission();
                        slideUpMainPanel();
                    }
                }.start();
            }
        });
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    /**
     * Pushes the main panel 100 px down, always starting from 0, to make room under the sliding
     * bar; slideUpMainPanel reverses it.
     */
    private void slideDownMainPanel() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelLinear, "translationY", 0, 100);
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideDownMainPanelonStart() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelLinear, "translationY", -1500, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideBackButton() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonBack, "translationX", -300, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    /**
     * Returns the main panel from 100 to 0 over 800 ms, matching slideDownMainPanel.
     */
    private void slideUpMainPanel() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelLinear, "translationY", 100, 0);
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideUpBarMission() {
        // Skips the exit when the bar is not visible; at the end the bar becomes GONE, so it stops
        // taking layout space and the next slideDownBarMission can show it again.
        if (missionBar.getVisibility() == View.VISIBLE) {

            ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY", 0, -200);
            anim.setDuration(800);
            AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    missionBar.setVisibility(View.GONE);
                }
            });
            mAnimationSet.play(anim);
            mAnimationSet.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code counts; only a cancelled result hands control to internetChecker.
        if (resultCode == RESULT_CANCELED) {
            internetChecker.checkInResultActivity();
        }
    }
}
