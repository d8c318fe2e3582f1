/*
 * Runs a quiz game on a single screen. It downloads questions from a server, switches between a
 * card screen and a question screen, times each answer, and counts three lives before handing the
 * score to a result screen. onCreate wires up the views and starts the first download. Tapping the
 * card image takes the head of questionList, builds a new MyCountDownTimer and calls
 * setQuestionView. An answer click or the timer's onFinish marks the correct button and starts
 * animAlpha, whose onAnimationEnd switches back to the card via setScreeenBeforeQuestion, while
 * score, trueAnswer, wrongAnswer and id carry over from round to round.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import com.zenrazo.cartoonchallenge.result.ResultActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.app.MyApplication;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.model.Question;

/**
 * Ten widok służy do tworzenia ,ogarnięcia oraz wyświetlania
 * pytań z bazy danych ,a także do uaktualniania statystyk i wywolywania podsumowania gry.
 */

public class GameScreenActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Answer time per question in milliseconds. It is also the progress bar maximum, so the bar's
     * progress always equals the milliseconds left.
     */
    public static final int MILLIS_IN_FUTURE = 24000;
    /**
     * Tick period of MyCountDownTimer; 24000 / 50 gives about 480 progress updates per question.
     */
    public static final int COUNT_DOWN_INTERVAL = 50;
    private final String TAG = getClass().getSimpleName();
    private Button odpAButton;
    private Button odpBButton;
    private Button odpCButton;
    private Button odpDButton;
    private TextView questionText;
    private TextView goodAnswerText;
    private Animation animAlpha = null;
    /**
     * Number of correct answers shown in the on-screen counter. checkAnswer raises it together
     * with score, so the two grow in step.
     */
    private int trueAnswer;
    /**
     * Lives lost, from 0 to 3. selectHeart turns off one heart per value, and at 3 the card shows
     * the game-over text and the next tap leads to the results.
     */
    private int wrongAnswer;
    private TextView round;
    /**
     * Number of questions shown so far. setQuestionView increments it, and
     * setScreeenBeforeQuestion shows id + 1 as the next round number.
     */
    private int id = 0;
    private int roundNumber;
    private int score = 0;
    private ProgressDialog pDialog;
    /**
     * Queue of pending questions. A card tap removes the head; both downloads append to it and
     * then reshuffle it.
     */
    private List<Question> questionList;
    private ImageView image;
    private ImageView heart1;
    private ImageView heart2;
    private ImageView heart3;
    private Animation animFadein;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    /**
     * True while no countdown is running. The MyCountDownTimer constructor clears it, and
     * checkTrue or onFinish set it again.
     */
    private boolean isTimerStop = true;
    /**
     * Question currently on screen. checkTrue and checkAnswer compare its answer text with the
     * button labels.
     */
    private Question currentQuestion;
    private AdView mAdView;
    private RelativeLayout panelPrzedPytaniem;
    private RelativeLayout beforeUpPanelLayout;
    private ObjectAnimator anim;
    private ObjectAnimator animText;
    private RelativeLayout backgroundGameLayout;
    private InterstitialAd mInterstitialAd;
    private int topScore;
    private int multipler;
    private String avatarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen);
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // When the interstitial closes after game over, a new ad is requested and the result
        // screen opens with the score extras. This activity then finishes, so Back cannot return
        // to the ended game.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent intent = new Intent(GameScreenActivity.this, ResultActivity.class);
                intent.putExtra("score", score);
                intent.putExtra("top_score", topScore);
                intent.putExtra("multipler", multipler);
                intent.putExtra("avatarName", avatarName);
                startActivity(intent);
                GameScreenActivity.this.finish();
            }
        });
        // Preloads the first interstitial so one can be ready when the third wrong answer ends the
        // game.
        requestNewInterstitial();

        // Ad
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        panelPrzedPytaniem = (RelativeLayout) findViewById(R.id.panelPrzedPytaniem);
        beforeUpPanelLayout = (RelativeLayout) findViewById(R.id.beforeUpPanel);
        goodAnswerText = (TextView) findViewById(R.id.goodAnswer);
        // The correct-answer counter starts at 0 until checkAnswer updates it.
        goodAnswerText.setText(String.valueOf(0));
        backgroundGameLayout = (RelativeLayout) findViewById(R.id.backgroundGame);
        image = (ImageView) findViewById(R.id.questionImage);
        odpAButton = (Button) findViewById(R.id.odpA);
        odpBButton = (Button) findViewById(R.id.odpB);
        odpCButton = (Button) findViewById(R.id.odpC);
        odpDButton = (Button) findViewById(R.id.odpD);
        //ustawianie czcionek
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/SHOWG.TTF");
        Typeface fontsAnswers = Typeface.createFromAsset(this.getAssets(), "fonts/ComicRelief.ttf");
        Typeface fontQuestion = Typeface.createFromAsset(this.getAssets(), "fonts/ComicRelief.ttf");
        questionText = (TextView) findViewById(R.id.questionText);
        goodAnswerText.setTypeface(typeface);
        odpAButton.setTypeface(fontsAnswers);
        odpBButton.setTypeface(fontsAnswers);
        odpCButton.setTypeface(fontsAnswers);
        odpDButton.setTypeface(fontsAnswers);
        questionText.setTypeface(fontQuestion);
        // id obrazkow serc
        heart1 = (ImageView) findViewById(R.id.heart1);
        heart2 = (ImageView) findViewById(R.id.heart2);
        heart3 = (ImageView) findViewById(R.id.heart3);
        // id roundtext
        round = (TextView) findViewById(R.id.round);
        round.setTypeface(typeface);

        // czas wyboru odpowiedzi
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The range 0..24000 matches the timer length, so onTick can write the remaining
        // milliseconds directly.
        progressBar.setMax(MILLIS_IN_FUTURE);
        // uruchomienie animacji alpha
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        // uruchomienie animacji fadein
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animAlpha.setInterpolator(new DecelerateInterpolator());
        animFadein.setInterpolator(new DecelerateInterpolator());
        animFadein.setAnimationListener(this);
        // animAlpha closes every answered or timed-out question; its onAnimationEnd returns the
        // screen to the card view.
        animAlpha.setAnimationListener(this);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancellable, so the player cannot dismiss it while questions are loading.
        pDialog.setCancelable(false);
        questionList = new LinkedList<>();
        // The download is asynchronous, so the card set up next appears first. Its tap handler
        // does nothing until questions have arrived in questionList.
        getQuestions();
        setScreeenBeforeQuestionOnStart();
        startAnimationBeforeQuestion();

        // dodaj listener
        odpAButton.setOnClickListener(this);
        odpBButton.setOnClickListener(this);
        odpCButton.setOnClickListener(this);
        odpDButton.setOnClickListener(this);
    }

    /**
     * Builds a fresh request on each call. onAdClosed calls this again so that a later game over
     * also has an ad loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // wyswietlenie danych na ekranie
    private void setQuestionView() {
        //pobieranie pytań jeśli mniej niz 15 w liście
        if (questionList.size() < 15) {
            // The top-up runs while this question is on screen. For example, with 14 questions
            // left after taking the head, getMoreQuestions is called, and its results are merged
            // and shuffled into the queue later.
            getMoreQuestions();
        }
        image.setVisibility(View.GONE);
        // Expands the card panel to weight 0.7 and full width and clears its card background,
        // switching from the card layout to the question layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = (float) 0.7;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        panelPrzedPytaniem.setLayoutParams(params);
        panelPrzedPytaniem.setBackgroundResource(0);
        backgroundGameLayout.setBackgroundResource(R.drawable.bg_game);

        beforeUpPanelLayout.setVisibility(View.VISIBLE);
        round.setVisibility(View.GONE);
        mAdView.setVisibility(View.GONE);
        questionText.setVisibility(View.VISIBLE);
        questionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        odpAButton.setVisibility(View.VISIBLE);
        odpBButton.setVisibility(View.VISIBLE);
        odpCButton.setVisibility(View.VISIBLE);
        odpDButton.setVisibility(View.VISIBLE);
        odpAButton.setBackgroundResource(R.drawable.button_selector);
        odpBButton.setBackgroundResource(R.drawable.button_selector);
        odpCButton.setBackgroundResource(R.drawable.button_selector);
        odpDButton.setBackgroundResource(R.drawable.button_selector);
        questionText.setText(currentQuestion.getQuestion());
        // wyłaczenie pytania na serwerze
        enableQuestion(currentQuestion.getIdDb());
        String pos1 = currentQuestion.getOdpA();
        String pos2 = currentQuestion.getOdpB();
        String pos3 = currentQuestion.getOdpC();
        String pos4 = currentQuestion.getOdpD();
        // Answers go onto buttons A to D in the order stored in the Question. Only the order of
        // questions is shuffled, not the order of answers.
        ArrayList<String> questions = new ArrayList<>();
        questions.add(pos1);
        questions.add(pos2);
        questions.add(pos3);
        questions.add(pos4);
        //ustawienie odpowiedzi na buttonach
        odpAButton.setText(questions.get(0));
        odpBButton.setText(questions.get(1));
        odpCButton.setText(questions.get(2));
        odpDButton.setText(questions.get(3));
        odpAButton.setEnabled(true);
        odpBButton.setEnabled(true);
        odpCButton.setEnabled(true);
        odpDButton.setEnabled(true);
        // Counts this question as shown; setScreeenBeforeQuestion later displays this value plus
        // one as the round.
        id += 1;
        // Starts the countdown from the full 24000 ms. When isTimerStop is false the timer is
        // cancelled first, so only one countdown drives the progress bar.
        if (isTimerStop == true) {
            countDownTimer.start();
        } else {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        // sprawdzenie połązenia sieciowego
        if (!isOnline()) {
            startNetwowrkConnectActivity();
        }
        MyApplication.getInstance().trackEvent("Pytanie", "Klik", "Kliknieto odpowiedź");
        // Buttons are disabled before scoring so a second tap cannot be counted before the card
        // screen returns.
        odpAButton.setEnabled(false);
        odpBButton.setEnabled(false);
        odpCButton.setEnabled(false);
        odpDButton.setEnabled(false);
        Button answerUser = null;
        if (view == odpAButton) {
            answerUser = odpAButton;
        } else if (view == odpBButton) {
            answerUser = odpBButton;
        } else if (view == odpCButton) {
            answerUser = odpCButton;
        } else if (view == odpDButton) {
            answerUser = odpDButton;
        }
        // sprawdzarka odpowiedzi jak ktoś kliknął
        checkTrue();
        checkAnswer(answerUser);
    }

    /**
     * Loads the flipping animator for the card panel and plays it over 500 ms. It runs each time
     * the card view appears.
     */
    private void startAnimationBeforeQuestion() {
        anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        anim.setTarget(panelPrzedPytaniem);
        anim.setDuration(500);
        anim.start();
    }

    private void checkAnswer(Button answerUser) {
        // Compares the trimmed answer with the clicked button's trimmed label, so spaces around
        // server text do not matter; for example, an answer of " Cat " matches the label "Cat".
        // Both branches start animAlpha, which leads back to the card.
        if (currentQuestion.getAnswer().trim().equals(answerUser.getText().toString().trim())) {

            // A match raises score and trueAnswer by one each and shows the new count.
            score += 1;
            trueAnswer += 1;
            goodAnswerText.setText(String.valueOf(trueAnswer));
            answerUser.setBackgroundResource(R.drawable.button_true_selector);
            answerUser.startAnimation(animAlpha);
        } else {
            // The white text stays on the red button until the card screen restores the normal
            // colour.
            answerUser.setTextColor(Color.WHITE);
            answerUser.setBackgroundResource(R.drawable.button_false_selector);
            answerUser.startAnimation(animAlpha);
            // A wrong pick costs one life; with wrongAnswer now at 3, the next card shows game
            // over.
            wrongAnswer += 1;
            selectHeart(wrongAnswer);
        }
    }

    /**
     * Starting network connecting activity
     */
    private void startNetwowrkConnectActivity() {
        // Request code 0 sends the result back into onActivityResult.
        Intent intent = new Intent(this, FailConnectionActivity.class);
        startActivityForResult(intent, 0);
    }

    // dialogmanagement
    private void showDialog() {
        // Prevents showing the dialog a second time when getMoreQuestions runs while it is already
        // visible.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        // Checks for null and for visibility, so it can be called from error handlers and
        // onDestroy whatever the dialog's state.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
            // Fires for animAlpha after every answer or timeout and switches to the card screen
            // for the next round or the game-over message.
            setScreeenBeforeQuestion();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Rebuilds the card screen between questions. It shrinks the panel back to weight 0.06, flips
     * it, shows the card image, round label and banner, and clears and hides the answer buttons.
     */
    public void setScreeenBeforeQuestion() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = (float) 0.06;
        panelPrzedPytaniem.setLayoutParams(params);
        startAnimationBeforeQuestion();
        panelPrzedPytaniem.setBackgroundResource(R.drawable.karta_final);

        image.setVisibility(View.VISIBLE);
        beforeUpPanelLayout.setVisibility(View.GONE);
        round.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);
        //setNumber roundy
        roundNumber = id + 1;
        if (wrongAnswer == 3) {
            round.setText(getString(R.string.gameOverText));
        } else {
            round.setText(getString(R.string.roundText) + roundNumber);
        }
        // Replaces the card tap handler. Below three wrong answers, the next queued question is
        // shown with a new timer. Otherwise the interstitial is shown if it is loaded, and its
        // close handler opens the results; if it is not loaded, the results open directly.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionText.setEnabled(false);
                if (wrongAnswer < 3) {
                    // With an empty queue the tap does nothing until a download adds questions.
                    if (questionList.size() > 0) {
                        currentQuestion = questionList.get(0);
                        questionList.remove(0);
                        countDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                        setQuestionView();
                    }
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                    Intent intent = new Intent(GameScreenActivity.this, ResultActivity.class);
                    intent.putExtra("score", score);
                    intent.putExtra("top_score", topScore);
                    intent.putExtra("multipler", multipler);
                    intent.putExtra("avatarName", avatarName);
                    startActivity(intent);
                    GameScreenActivity.this.finish();
                }
                    }

            }

        });
        odpAButton.setBackgroundResource(R.drawable.button_selector);
        odpBButton.setBackgroundResource(R.drawable.button_selector);
        odpCButton.setBackgroundResource(R.drawable.button_selector);
        odpDButton.setBackgroundResource(R.drawable.button_selector);
        odpAButton.setText(null);
        odpBButton.setText(null);
        odpCButton.setText(null);
        odpDButton.setText(null);
        odpAButton.setVisibility(View.GONE);
        odpBButton.setVisibility(View.GONE);
        odpCButton.setVisibility(View.GONE);
        odpDButton.setVisibility(View.GONE);
        // Restores the normal text colour that checkTrue and checkAnswer may have changed to
        // white.
        odpAButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpBButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpCButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpDButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        questionText.setText(null);
        questionText.setEnabled(true);
    }

    /**
     * Prepares the first card before any question is loaded. Unlike setScreeenBeforeQuestion, it
     * fills the progress bar to its maximum and neither flips the panel nor sets the round text.
     */
    public void setScreeenBeforeQuestionOnStart() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = (float) 0.06;
        panelPrzedPytaniem.setLayoutParams(params);
        beforeUpPanelLayout.setVisibility(View.GONE);
        panelPrzedPytaniem.setBackgroundResource(R.drawable.karta_final);
        progressBar.setProgress(MILLIS_IN_FUTURE);
        image.setVisibility(View.VISIBLE);
        round.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);

        odpAButton.setBackgroundResource(R.drawable.button_selector);
        odpBButton.setBackgroundResource(R.drawable.button_selector);
        odpCButton.setBackgroundResource(R.drawable.button_selector);
        odpDButton.setBackgroundResource(R.drawable.button_selector);
        odpAButton.setText(null);
        odpBButton.setText(null);
        odpCButton.setText(null);
        odpDButton.setText(null);
        odpAButton.setVisibility(View.GONE);
        odpBButton.setVisibility(View.GONE);
        odpCButton.setVisibility(View.GONE);
        odpDButton.setVisibility(View.GONE);
        odpAButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpBButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpCButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        odpDButton.setTextColor(getResources().getColor(R.color.textcolorgame));
        questionText.setText(null);
        questionText.setEnabled(true);

        // Stays in place until getQuestions succeeds and installs its own handler. Taps before
        // then find an empty queue and do nothing.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionList.size() > 0) {
                    currentQuestion = questionList.get(0);
                    questionList.remove(0);
                    countDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    setQuestionView();
                }
            }

        });
    }



    // wyłączenie serca po błędnej odpowiedzi
    private void selectHeart(int numberOfHeart) {
        // Lives are lost from right to left: 1 turns off heart3, 2 turns off heart2 and 3 turns
        // off heart1. Any other value changes nothing.
        if (numberOfHeart == 1) {
            heart3.setImageResource(R.drawable.heart_off);

        } else if (numberOfHeart == 2) {
            heart2.setImageResource(R.drawable.heart_off);

        } else if (numberOfHeart == 3) {
            heart1.setImageResource(R.drawable.heart_off);

        }
    }


    /**
     * Stops a running countdown and marks the button whose trimmed label equals the trimmed answer
     * with a green background and white text. Buttons are checked A to D, so with duplicate labels
     * the first one wins. If no label matches, nothing is highlighted here.
     */
    private void checkTrue() {
        //zatrzymaj timer
        if (isTimerStop == false) {
            isTimerStop = true;
            countDownTimer.cancel();
        }
        String pos = currentQuestion.getAnswer().toString().trim();
        Button answerButton = null;
        if (pos != null) {
            if (odpAButton.getText().toString().trim().equals(pos)) {
                answerButton = odpAButton;
            } else if (odpBButton.getText().toString().trim().equals(pos)) {
                answerButton = odpBButton;
            } else if (odpCButton.getText().toString().trim().equals(pos)) {
                answerButton = odpCButton;
            } else if (odpDButton.getText().toString().trim().equals(pos)) {
                answerButton = odpDButton;
            }
            if (answerButton != null) {
                answerButton.setTextColor(Color.WHITE);
                answerButton.setBackgroundResource(R.drawable.button_true_selector);
                answerButton.startAnimation(animAlpha);
            }
        }
    }

    /**
     * Timeout counts as a wrong answer. The buttons are disabled, the correct button is shown
     * through checkTrue, and one life is removed.
     */
    private void checkTrueOnEnd() {
        odpAButton.setEnabled(false);
        odpBButton.setEnabled(false);
        odpCButton.setEnabled(false);
        odpDButton.setEnabled(false);
        checkTrue();
        wrongAnswer += 1;
        selectHeart(wrongAnswer);
    }


    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the activity is destroyed, so it is not left
        // attached to a window that no longer exists.
        hideDialog();
        super.onDestroy();
    }


    // sytuacja kiedy widok nie jest miedzy innymi wyswietlony/navigacja
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the game for the home screen and finishes this activity, so the current
        // counters are discarded.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    // kod sprawdzający połączenie z internetem jeśli przez navigację trafiliśmy w to miejsce
    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent data) {
        // Handles the return from the connection screen for any request code. A returnCode of 0
        // equals Activity.RESULT_CANCELED.
        super.onActivityResult(requestCode, returnCode, data);
        if (returnCode == 0) {
            // If the device is still offline, the connection screen reopens with a message. Once
            // online, this activity restarts from its own intent, which begins a new game with
            // fresh counters.
            if (!isOnline()) {
                Intent intent = new Intent(this, FailConnectionActivity.class);
                intent.putExtra("extra_wifi", "Połącz się z internetem");
                startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(getIntent());
                startActivity(intent);
                finish();
            }
        }
    }

    // Check if the device is connected to the internet
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; no active network means offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sends a POST to URL_QUESTIONEN with the question's server id as the form field id. The reply
     * body is not read, and an error only hides the dialog.
     */
    private void enableQuestion(final int idDb) {
        // Tag used to cancel the request
        String tag_string_req = "req_questions_enable";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_QUESTIONEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request reads the stored user id through SQLiteHandler and sends it as the
                // Authorization header.
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting question id
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(idDb));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * ------------------------------------------------------------
     * Pobranie pytań z serwera
     * ------------------------------------------------------------
     */
    public void getQuestions() {
        // Tag used to cancel the request
        String tag_string_req = "req_questions";

        // Loads the first batch of questions. It shows the non-cancellable dialog, then sends a
        // GET with the user id header.
        pDialog.setMessage(getString(R.string.prepareQuestions));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_QUESTION_TWO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // The reply is used only when the device is online and the error flag is
                    // false; in every other case the connection screen opens.
                    if (isOnline()) {
                        // Check for error node in json
                        if (!error) {
                            JSONArray photo = jObj.getJSONArray("questions");
                            Log.d(TAG, "size " + String.valueOf(photo.length()));
                            // Each entry must hold id, question, odpA to odpD and answer. A
                            // missing key throws JSONException, whose handler opens the connection
                            // screen.
                            for (int i = 0; i < photo.length(); i++) {
                                JSONObject jsonObject = photo.getJSONObject(i);
                                int idDb = jsonObject.getInt("id");
                                System.out.println(String.valueOf(i));
                                String questionValue = jsonObject.getString("question");
                                String odpaValue = jsonObject.getString("odpA");
                                String odpbValue = jsonObject.getString("odpB");
                                String odpcValue = jsonObject.getString("odpC");
                                String odpdValue = jsonObject.getString("odpD");
                                String answerValue = jsonObject.getString("answer");
                                Question question = new Question(idDb, questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                                questionList.add(question);
                            }
                            // Shuffles with a time-based seed so the question order differs
                            // between games.
                            long seed = System.nanoTime();
                            Collections.shuffle(questionList, new Random(seed));
                            // Installed only after a successful download, replacing the start
                            // handler. An empty queue at tap time restarts the activity to load
                            // again, and three wrong answers open the results with the score.
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    questionText.setEnabled(false);
                                    if (wrongAnswer < 3) {
                                        if (questionList.size() > 0) {
                                            currentQuestion = questionList.get(0);
                                            questionList.remove(0);
                                            countDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                                            setQuestionView();
                                        } else {
                                            Intent intent = new Intent(GameScreenActivity.this.getIntent());
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(GameScreenActivity.this, ResultActivity.class);
                                        intent.putExtra("score", score);
                                        startActivity(intent);
                                        GameScreenActivity.this.finish();
                                    }

                                }
                            });
                        } else {
                            // Error from server. Get the error message
                            jObj.getString("error_msg");
                            startNetwowrkConnectActivity();
                        }
                    } else {
                        startNetwowrkConnectActivity();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    startNetwowrkConnectActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError = getString(R.string.failed_connect);
                Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
                hideDialog();
                startNetwowrkConnectActivity();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }
        };

        // 15000 ms timeout, 0 retries and backoff multiplier 1.0, so a slow server goes straight
        // to the error handler, which opens the connection screen.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * ------------------------------------------------------------
     * Pobranie kolejnych pytań z serwera
     * ------------------------------------------------------------
     * */

    public void getMoreQuestions() {
        // Tag used to cancel the request
        String tag_string_req = "req_questions";

        // Sends the same kind of request as getQuestions, but to URL_GET_QUESTION_MORE with a
        // longer 50000 ms timeout.
        pDialog.setMessage(getString(R.string.prepareQuestions));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
              AppConfig.URL_GET_QUESTION_MORE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    // Unlike getQuestions, a malformed reply is only logged and a network error
                    // only shows a toast, so the game continues with the questions already queued.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (isOnline()) {
                        // Check for error node in json
                        if (!error) {
                            JSONArray photo = jObj.getJSONArray("questions");
                            for (int i = 0; i < photo.length(); i++) {
                                JSONObject jsonObject = photo.getJSONObject(i);
                                int idDb = jsonObject.getInt("id");
                                String questionValue = jsonObject.getString("question");
                                String odpaValue = jsonObject.getString("odpA");
                                String odpbValue = jsonObject.getString("odpB");
                                String odpcValue = jsonObject.getString("odpC");
                                String odpdValue = jsonObject.getString("odpD");
                                String answerValue = jsonObject.getString("answer");
                                Question question = new Question(idDb, questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                                System.out.println("more question " + i);
                                // Adds only entries that questionList.contains does not already
                                // report. The whole queue is then shuffled, including questions
                                // that were queued before.
                                if(!questionList.contains(question)) {
                                    questionList.add(question);
                                }
                            }
                            long seed = System.nanoTime();
                            Collections.shuffle(questionList, new Random(seed));

                        } else {
                            // Error from server. Get the error message
                            jObj.getString("error_msg");
                            startNetwowrkConnectActivity();
                        }
                    } else {
                        startNetwowrkConnectActivity();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError = getString(R.string.failed_connect);
                Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }
        };
        // 50000 ms timeout with 0 retries and backoff multiplier 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    public class MoreQuestionAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Calls getMoreQuestions from the task's doInBackground.
            getMoreQuestions();
            return null;
        }
    }
    /**
     * ------------------------------------------------------------
     * Counting the game
     * ------------------------------------------------------------
     */
    public class MyCountDownTimer extends CountDownTimer {

        @Override
        public void onTick(long millisUntilFinished) {
            // Writes the remaining milliseconds to the bar, whose maximum is 24000, so the bar
            // drains from full to empty; for example, 12000 ms left shows half.
            progressBar.setProgress((int) millisUntilFinished);
        }

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Clearing the flag at construction tells checkTrue that a countdown is active and
            // must be cancelled.
            isTimerStop = false;
        }

        @Override
        public void onFinish() {
            // Time ran out: the correct answer is shown and a life is lost. isTimerStop ends as
            // true either way.
            checkTrueOnEnd();
            isTimerStop = true;
        }

    }
}
