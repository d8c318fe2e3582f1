/*
 * The presenter supplies the data: onResume asks it for questions, and it answers through
 * loadQuestion with the player's lives, coins, level and multiplier, or through onLoadNoLifeScreen
 * when none are left. Questions are taken from the front of questionList, and when fewer than five
 * remain more are requested and appended through loadMoreQuestion. Each answer or timeout reveals
 * the correct button in checkTrueOnEnd and shows nextQuestionButton, which either advances or ends
 * the round. The player fields and score are shared by the click handler, both timers and
 * endRound, which reports games and coins to CheckerMission before opening ResultActivity.
 */
package com.zenrazo.cartoonchallenge.gamescreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.gamescreen.presenter.NewGameScreenPresenter;
import com.zenrazo.cartoonchallenge.gamescreen.presenter.NewGameScreenPresenterImpl;
import com.zenrazo.cartoonchallenge.gamescreen.view.NewGameScreenView;
import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.model.Question;
import com.zenrazo.cartoonchallenge.result.ResultActivity;
import com.zenrazo.cartoonchallenge.utitles.CheckerMission;
import com.zenrazo.cartoonchallenge.utitles.OnMissionCompleteListener;
import com.zenrazo.cartoonchallenge.utitles.PriceService;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Single-player round: one question at a time, four answers and a 24 s timer. A wrong answer or
 * the timeout costs one of the lives the server reported; at no lives left the round ends in
 * ResultActivity. Without lives the no-life panel counts down to the next life and offers a skip
 * for coins.
 */
public class NewGameScreenActivity extends AppCompatActivity implements NewGameScreenView, View.OnClickListener, OnMissionCompleteListener {
    public static final String TAG = NewGameScreenActivity.class.getName();
    /**
     * Milliseconds per question, also used as the progress bar maximum so the bar can take the
     * remaining milliseconds directly.
     */
    public static final int MILLIS_IN_FUTURE = 24000;
    /**
     * The bar is updated every 50 ms, about 480 ticks per question.
     */
    public static final int COUNT_DOWN_INTERVAL = 50;
    /**
     * Minutes and seconds, each padded to two digits.
     */
    private static final String FORMAT = "%02d:%02d";
    /**
     * Preference key for the level the mission counters were counted at.
     */
    private static final String KEY_MISSION_LEVEL = "mission_level";
    private NewGameScreenPresenter presenter;
    private AppController app;
    private RelativeLayout bgimg;
    private ProgressBar progress;
    private ProgressBar progressBar;
    private LinearLayout gamePanel;
    private LinearLayout noLifePanel;
    private TextView lifeText;
    private TextView goodAnswerText;
    private TextView questionText;
    private TextView timeToLifeText;
    private Button odpAButton, odpBButton, odpCButton, odpDButton;
    private Button nextQuestionButton;
    private Button skipLifeButton;
    private Button buttonBack;
    private CountDownTimer countDownTimer;
    private CountDownTimer lifeTimer;
    private List<Question> questionList;
    private Question currentQuestion;
    private MissionHandler missionHandler;
    private CheckerMission checkerMission;
    /**
     * multiply comes from the player and scales the round's coins in endRound.
     */
    private int lifes, coins, level, multiply;
    /**
     * Correct answers in this round; it only grows and is never reset by setPlayer.
     */
    private int score;
    /**
     * Set by the first lost life and never cleared here, so from then on correct answers no longer
     * feed the no-lost-life mission.
     */
    private boolean isLifeLost = false;
    /**
     * Set only on the no-life screen, from PriceService at the current level.
     */
    private int priceSkipLife;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game_screen);
        app = (AppController) getApplication();
        missionHandler = new MissionHandler(getApplicationContext());
        checkerMission = new CheckerMission(getApplicationContext(), this);
        presenter = new NewGameScreenPresenterImpl(this);
        initView();
        setFonts();
        // Maximum in milliseconds, matching the values setProgressLoadingBar receives.
        progressBar.setMax(MILLIS_IN_FUTURE);
        odpAButton.setOnClickListener(this);
        odpBButton.setOnClickListener(this);
        odpCButton.setOnClickListener(this);
        odpDButton.setOnClickListener(this);
        nextQuestionButton.setOnClickListener(this);
        skipLifeButton.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }

    private void initView() {
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        progress = (ProgressBar) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        gamePanel = (LinearLayout) findViewById(R.id.gamePanel);
        noLifePanel = (LinearLayout) findViewById(R.id.noLifePanel);
        lifeText = (TextView) findViewById(R.id.lifeText);
        goodAnswerText = (TextView) findViewById(R.id.goodAnswer);
        questionText = (TextView) findViewById(R.id.questionText);
        timeToLifeText = (TextView) findViewById(R.id.timeToLife);
        odpAButton = (Button) findViewById(R.id.odpA);
        odpBButton = (Button) findViewById(R.id.odpB);
        odpCButton = (Button) findViewById(R.id.odpC);
        odpDButton = (Button) findViewById(R.id.odpD);
        nextQuestionButton = (Button) findViewById(R.id.nextQuestion);
        skipLifeButton = (Button) findViewById(R.id.skipLifeButton);
        buttonBack = (Button) findViewById(R.id.buttonBack);
    }

    private void setFonts() {
        Typeface carterOne = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");
        lifeText.setTypeface(carterOne);
        goodAnswerText.setTypeface(carterOne);
        questionText.setTypeface(carterOne);
        timeToLifeText.setTypeface(carterOne);
        odpAButton.setTypeface(carterOne);
        odpBButton.setTypeface(carterOne);
        odpCButton.setTypeface(carterOne);
        odpDButton.setTypeface(carterOne);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume asks for fresh data, and the background is decoded again at screen size.
        presenter.onResume();
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        // Stops both timers so their ticks and finishes do not touch this activity or call the
        // presenter after it is gone.
        cancelTimers();
        super.onDestroy();
    }

    private void cancelTimers() {
        // countDownTimer is cancelled but kept, because onClick calls cancel on it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (lifeTimer != null) {
            lifeTimer.cancel();
            lifeTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void loadQuestion(List<Question> questionList, Player player) {
        this.questionList = questionList;
        setPlayer(player);
        // The game panel replaces the no-life panel whenever questions arrive.
        noLifePanel.setVisibility(View.GONE);
        gamePanel.setVisibility(View.VISIBLE);
        showNextQuestion();
    }

    @Override
    public void onLoadQuestionAfterSkipMission(List<Question> questionList, Player player) {
        hideProgress();
        // Stops the life countdown so its onFinish does not trigger another load.
        cancelTimers();
        loadQuestion(questionList, player);
    }

    @Override
    public void loadMoreQuestion(List<Question> questionList) {
        Log.d(TAG, "more questions " + questionList.size());
        // Appended after the questions still queued; the current question is unaffected.
        this.questionList.addAll(questionList);
    }

    @Override
    public void onLoadNoLifeScreen(Player player) {
        hideProgress();
        // lifes is left unchanged here; only the fields needed for the skip price and missions are
        // read.
        coins = player.getCoins();
        multiply = player.getMultiply();
        checkLevel(player.getLevel());
        gamePanel.setVisibility(View.GONE);
        noLifePanel.setVisibility(View.VISIBLE);
        // Depends on level, which checkLevel just set, so these two calls must stay in this order.
        priceSkipLife = new PriceService(level).getPriceSkipLife();
        skipLifeButton.setText(String.valueOf(priceSkipLife));
        // last_lost_life from the server: seconds until the next life, as MainActivity reads it.
        setTimerLife(Integer.parseInt(player.getLastAddLife()));
    }

    private void setPlayer(Player player) {
        lifes = player.getLife();
        coins = player.getCoins();
        multiply = player.getMultiply();
        checkLevel(player.getLevel());
        lifeText.setText(String.valueOf(lifes));
        // Shows the score carried over from before, since it is not reset.
        goodAnswerText.setText(String.valueOf(score));
    }

    /**
     * The mission counters of MissionHandler belong to one level. The level they were counted for
     * is remembered here; when the server reports a higher one, they start again from zero.
     */
    private void checkLevel(int newLevel) {
        level = newLevel;
        // getPreferences is a file private to this activity.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        int missionLevel = preferences.getInt(KEY_MISSION_LEVEL, 0);
        // Stored 3 and new 4 clears the counters and stores 4. Stored 0 (nothing saved yet) stores
        // the level without clearing. A lower level is stored without clearing.
        if (missionLevel != 0 && newLevel > missionLevel) {
            missionHandler.clearLevelItems();
        }
        if (newLevel != missionLevel) {
            // commit writes synchronously before returning.
            preferences.edit().putInt(KEY_MISSION_LEVEL, newLevel).commit();
        }
    }

    private void setTimerLife(int seconds) {
        if (lifeTimer != null) {
            lifeTimer.cancel();
        }
        // The total is seconds * 1000 in int arithmetic, with one tick per second.
        lifeTimer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example 90500 ms gives 1 minute and 90 - 60 = 30 seconds, shown as "01:30".
                timeToLifeText.setText(String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                // A life is back: load the questions again.
                lifeTimer = null;
                presenter.onResume();
            }
        }.start();
    }

    private void showNextQuestion() {
        // An empty list ends the round instead of showing a question.
        if (questionList.isEmpty()) {
            endRound();
            return;
        }
        currentQuestion = questionList.remove(0);
        // Threshold of five: if 4 remain after taking this one, more are requested, and this
        // repeats on each question until the list grows.
        if (questionList.size() < 5) {
            presenter.loadMoreQuestion();
        }
        // Passes the question's getIdDb value to the presenter before the question is shown.
        presenter.enableQuestion(currentQuestion.getIdDb());
        nextQuestionButton.setVisibility(View.GONE);
        questionText.setText(currentQuestion.getQuestion());
        setAnswerButton(odpAButton, currentQuestion.getOdpA());
        setAnswerButton(odpBButton, currentQuestion.getOdpB());
        setAnswerButton(odpCButton, currentQuestion.getOdpC());
        setAnswerButton(odpDButton, currentQuestion.getOdpD());
        // Only one timer may drive the bar, so the previous question's timer is stopped first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgressLoadingBar(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick may not land on zero, so the bar is emptied explicitly.
                setProgressLoadingBar(0);
                // A timeout reveals the answer and then costs a life, like a wrong answer.
                checkTrueOnEnd();
                loseLife();
            }
        }.start();
    }

    /**
     * Re-enables the button and restores its colours, undoing the previous question's marks.
     */
    private void setAnswerButton(Button button, String text) {
        button.setText(text);
        button.setEnabled(true);
        button.setTextColor(getResources().getColor(R.color.textcolorgame));
        button.setBackgroundResource(R.drawable.button_selector);
    }

    @Override
    public void onClick(View view) {
        if (view == nextQuestionButton) {
            // With lives left the round goes on; at zero or below it ends.
            if (lifes > 0) {
                showNextQuestion();
            } else {
                endRound();
            }
        } else if (view == skipLifeButton) {
            // Checked against the coins from the last player data the presenter delivered.
            if (coins >= priceSkipLife) {
                showProgress();
                presenter.skipLife(priceSkipLife);
            } else {
                Toast.makeText(getApplicationContext(), "No coins", Toast.LENGTH_SHORT).show();
            }
        } else if (view == buttonBack) {
            onBackPressed();
        } else {
            // Any other view is one of the four answer buttons; stopping the timer keeps its
            // finish from also costing a life.
            countDownTimer.cancel();
            Button answerUser = (Button) view;
            // Disables all four buttons first, so only one answer counts per question.
            checkTrueOnEnd();
            // Correct only when the button label equals the answer apart from surrounding
            // whitespace.
            if (currentQuestion.getAnswer().trim().equals(answerUser.getText().toString().trim())) {
                score += 1;
                goodAnswerText.setText(String.valueOf(score));
                if (!isLifeLost) {
                    // The round number reached without a lost life: the mission asks for exactly N.
                    checkerMission.checkRoundWithoutLostLife(level, score);
                }
            } else {
                // The wrong choice gets the false style; the right one was already marked by
                // checkTrueOnEnd.
                answerUser.setTextColor(Color.WHITE);
                answerUser.setBackgroundResource(R.drawable.button_false_selector);
                loseLife();
            }
        }
    }

    private void loseLife() {
        // Updates the local count right away while presenter.subLife reports the loss.
        isLifeLost = true;
        presenter.subLife();
        lifes -= 1;
        lifeText.setText(String.valueOf(lifes));
    }

    @Override
    public void checkTrueOnEnd() {
        odpAButton.setEnabled(false);
        odpBButton.setEnabled(false);
        odpCButton.setEnabled(false);
        odpDButton.setEnabled(false);
        Button[] buttons = {odpAButton, odpBButton, odpCButton, odpDButton};
        for (Button button : buttons) {
            // Uses the same trimmed comparison as onClick; if no label matches, no button is
            // highlighted.
            if (button.getText().toString().trim().equals(currentQuestion.getAnswer().trim())) {
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.button_true_selector);
            }
        }
        nextQuestionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String result) {
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setProgressLoadingBar(long remainingTime) {
        // The cast is lossless, since the value never exceeds MILLIS_IN_FUTURE.
        progressBar.setProgress((int) remainingTime);
    }

    private void endRound() {
        // Stops both timers before leaving, so no tick reaches the finished activity.
        cancelTimers();
        // Coins of this round by the rule of ResultActivity: score * multiply * 2.
        int coinsRound = score * multiply * 2;
        // Counts this round as one more game before the game missions are checked.
        missionHandler.updateNumberGame();
        checkerMission.checkMissionGameByLevel(level);
        checkerMission.checkMissionCoinsOneRoundByLevel(level, coinsRound);
        checkerMission.checkMissionAllCoinsByLevel(level);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("score", score);
        // Only the score is passed on; ResultActivity derives the rest.
        startActivity(intent);
        finish();
    }

    @Override
    public void onMissionComplete(String message) {
        Log.d(TAG, "onMissionComplete " + message);
        showMessage(message);
    }
}
