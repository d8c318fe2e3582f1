/*
 * Runs one multiplayer quiz battle on a host Activity: it binds that activity's views, fetches the
 * battle's questions over HTTP, shows at most three of them one at a time under a 24-second
 * countdown, and sends each result back to the server. onCreate must run first because it binds
 * the views, builds the animations and creates the question list; getQuestions then fills the list
 * and sets the image tap that opens the first question. Each question runs setQuestionView, then
 * an answer click or timer expiry, then checkTrue and checkAnswer, and when animAlpha ends,
 * setScreeenBeforeQuestion. That screen's image tap opens the next question or, after the third,
 * an interstitial ad and then the result screen. The counters id, roundNumber and
 * roundNumberToColor are shared across these steps and track which question comes next and which
 * round box gets colored.
 */
package com.zenrazo.cartoonchallenge.service;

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
import android.os.CountDownTimer;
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
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import pl.zenrazo.bajkowyquiz.appb.activity.ResultMultiplayerActivity;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.app.MyApplication;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.helpers.SQLiteQuestionsMultiplayer;
import com.zenrazo.cartoonchallenge.model.Question;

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

/**
 * Serves as the animation listener for animAlpha, whose end moves the game to the between-question
 * screen, and as the click listener for the four answer buttons.
 */
public class GameScreenMultiplayerService implements Animation.AnimationListener,View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Countdown length per question in milliseconds; also the progress bar maximum, so the bar's
     * progress equals the milliseconds left.
     */
    public  static final int MILLIS_IN_FUTURE = 24000;
    /**
     * Tick period in milliseconds, giving about 24000 / 50 = 480 progress updates per question.
     */
    public static final int COUNT_DOWN_INTERVAL = 50;
    /**
     * Index in questionList of the next question to show; setQuestionView increments it after
     * reading the current one.
     */
    private int id = 0;
    /**
     * Count of correct answers sent to the result screen; it rises in step with trueAnswer.
     */
    private int score = 0;
    private static final int BAD_ANSWER = 1;
    private static final int GOOD_ANSWER = 2;
    private int trueAnswer;
    private int wrongAnswer;
    private int battleId;
    /**
     * Round number sent with each result; it starts at 1 and setScreeenBeforeQuestion increments
     * it after each answer, so question n is reported with round n.
     */
    private int roundNumber = 1;
    /**
     * Number of questions shown so far (0 to 3); it selects which round box setColorRoundsBox
     * colors and ends the game once it reaches 3.
     */
    private int roundNumberToColor = 0;

    private RelativeLayout panelPrzedPytaniem;

    private Animation animFadein;

    private ProgressDialog pDialog;
    //Inflater animacji
    private ObjectAnimator anim;
    private ObjectAnimator animText;

    private Activity activity;

    private RelativeLayout beforeUpPanelLayout;
    private TextView goodAnswerText;
    private ImageView image;
    private SQLiteQuestionsMultiplayer dbQuestionMultiplayer;
    private Button odpAButton;
    private Button odpBButton;
    private Button odpCButton;
    private Button odpDButton;
    private TextView questionText;
    private String avatarName;
    private List<Question> questionList;
    private AdView mAdView;
    private int topScore;
    //Timer
    private CountDownTimer countDownTimer;
    private int multipler;
    private RelativeLayout backgroundGameLayout;
    private Animation animAlpha = null;
    private TextView round;
    private Button round1Color;
    private Button round2Color;
    private Button round3Color;
    private Question currentQuestion;
    private ProgressBar progressBar;
    /**
     * Ad shown after the last question; its close handler opens the result screen.
     */
    InterstitialAd mInterstitialAd;

    public GameScreenMultiplayerService(Activity activity) {
        this.activity = activity;
    }

    public  void onCreate(){

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Closing the ad loads a new one, then opens the result screen with battle id and score
        // and finishes the host activity.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent intent = new Intent(activity, ResultMultiplayerActivity.class);
                intent.putExtra("battle_id",battleId);
                intent.putExtra("score",score);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        requestNewInterstitial();
        // initView must run first, because setTypefaces and everything after it use the fields it
        // assigns.
        initView();
        setTypefaces();
        initAndLoadAnim();

        // getQuestions appends to this list from its network callback, so the list must exist
        // before any response arrives.
        questionList = new LinkedList<>();
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        pDialog = new ProgressDialog(activity);
        mAdView.loadAd(adRequest);


        goodAnswerText.setText(String.valueOf(0));
        // Matching the maximum to the timer length lets onTick pass the remaining milliseconds
        // straight in: 12000 ms left shows a half-full bar.
        progressBar.setMax(MILLIS_IN_FUTURE);
        setScreeenBeforeQuestionOnStart();
        odpAButton.setOnClickListener(this);
        odpBButton.setOnClickListener(this);
        odpCButton.setOnClickListener(this);
        odpDButton.setOnClickListener(this);

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initAndLoadAnim(){
        animAlpha = AnimationUtils.loadAnimation(activity,R.anim.anim_alpha);
        animFadein = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);
        animAlpha.setInterpolator(new DecelerateInterpolator());
        animFadein.setInterpolator(new DecelerateInterpolator());
        animFadein.setAnimationListener(this);
        animAlpha.setAnimationListener(this);
    }

    private void setTypefaces(){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SHOWG.TTF");
        Typeface fontsAnswers = Typeface.createFromAsset(activity.getAssets(), "fonts/ComicRelief.ttf");
        Typeface fontQuestion = Typeface.createFromAsset(activity.getAssets(), "fonts/ComicRelief.ttf");
        goodAnswerText.setTypeface(typeface);
        odpAButton.setTypeface(fontsAnswers);
        odpBButton.setTypeface(fontsAnswers);
        odpCButton.setTypeface(fontsAnswers);
        odpDButton.setTypeface(fontsAnswers);
        questionText.setTypeface(fontQuestion);
        round.setTypeface(typeface);
    }

    private void initView() {
        mAdView = (AdView) activity.findViewById(R.id.adView);
        panelPrzedPytaniem = (RelativeLayout)activity.findViewById(R.id.panelPrzedPytaniem);
        beforeUpPanelLayout = (RelativeLayout) activity.findViewById(R.id.beforeUpPanel);
        goodAnswerText = (TextView)activity.findViewById(R.id.goodAnswer);
        backgroundGameLayout = (RelativeLayout)activity.findViewById(R.id.backgroundGame);
        image = (ImageView)activity.findViewById(R.id.questionImage);
        odpAButton = (Button)activity.findViewById(R.id.odpA);
        odpBButton = (Button)activity.findViewById(R.id.odpB);
        odpCButton = (Button)activity.findViewById(R.id.odpC);
        odpDButton = (Button)activity.findViewById(R.id.odpD);
        questionText = (TextView)activity.findViewById(R.id.questionText);
        round1Color = (Button)activity.findViewById(R.id.round1Color);
        round2Color = (Button)activity.findViewById(R.id.round2Color);
        round3Color = (Button)activity.findViewById(R.id.round3Color);
        round = (TextView) activity.findViewById(R.id.round);
        progressBar = (ProgressBar)activity.findViewById(R.id.progressBar);
    }


    /**
     * Switches from the between-question panel to the question layout and starts the countdown;
     * both callers set currentQuestion and a fresh countDownTimer just before calling.
     */
    private void setQuestionView(){
        // The timer here is the unstarted instance the caller just created; the previous one was
        // already cancelled by onClick or has finished.
        countDownTimer.cancel();
        image.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The panel grows to weight 0.70 for the question view, versus 0.06 on the
        // between-question screen.
        params.weight = (float)0.70;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        panelPrzedPytaniem.setLayoutParams(params);
        panelPrzedPytaniem.setBackgroundResource(0);
        backgroundGameLayout.setBackgroundResource(R.drawable.bg_game);
        beforeUpPanelLayout.setVisibility(View.VISIBLE);
        round.setVisibility(View.GONE);
        mAdView.setVisibility(View.GONE);
        questionText.setVisibility(View.VISIBLE);
        questionText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        odpAButton.setVisibility(View.VISIBLE);
        odpBButton.setVisibility(View.VISIBLE);
        odpCButton.setVisibility(View.VISIBLE);
        odpDButton.setVisibility(View.VISIBLE);
        odpAButton.setBackgroundResource(R.drawable.button_selector);
        odpBButton.setBackgroundResource(R.drawable.button_selector);
        odpCButton.setBackgroundResource(R.drawable.button_selector);
        odpDButton.setBackgroundResource(R.drawable.button_selector);
        questionText.setText(currentQuestion.getQuestion());
        String[] positions = {currentQuestion.getOdpA(),
                currentQuestion.getOdpB(),
                currentQuestion.getOdpC(),
                currentQuestion.getOdpD()};
        // The answer order is shuffled, so later checks compare button text with the answer, not
        // button position.
        ArrayList<String> questionsToShuffle=shuffleQuestions(positions);
        odpAButton.setText(questionsToShuffle.get(0));
        odpBButton.setText(questionsToShuffle.get(1));
        odpCButton.setText(questionsToShuffle.get(2));
        odpDButton.setText(questionsToShuffle.get(3));
        odpAButton.setEnabled(true);
        odpBButton.setEnabled(true);
        odpCButton.setEnabled(true);
        odpDButton.setEnabled(true);
        // Advances to the next question: the first tap reads index 0 and leaves id at 1 for the
        // following tap.
        id++;

        countDownTimer.start();
        // The first question shown makes this 1, which setColorRoundsBox and the image tap
        // handlers read afterwards.
        roundNumberToColor++;
    }

    /**
     * Copies the four answers into a list and shuffles it with a Random seeded from
     * System.nanoTime, so each call gives an independent order; the caller relies on exactly four
     * entries.
     */
    private ArrayList<String> shuffleQuestions(String[] positions) {
        ArrayList<String> questions = new ArrayList<String>();
        questions.add(positions[0]);
        questions.add(positions[1]);
        questions.add(positions[2]);
        questions.add(positions[3]);
        long seed = System.nanoTime();
        Collections.shuffle(questions, new Random(seed));
        return questions;
    }



    @Override
    public void onClick(View view) {
        // Stops the countdown so onFinish cannot also score this question as a timeout.
        countDownTimer.cancel();
        // Opens the connection-failure screen when offline, but the click is still scored and
        // reported below.
        if(!isOnline()){
            startNetwowrkConnectActivity();
        }
        odpAButton.setEnabled(false);
        odpBButton.setEnabled(false);
        odpCButton.setEnabled(false);
        odpDButton.setEnabled(false);
        Button answerUser = null;

        if (view == odpAButton) {
            answerUser=odpAButton;
        } else if (view == odpBButton) {
            answerUser=odpBButton;
        } else if (view == odpCButton) {
            answerUser=odpCButton;
        } else if (view == odpDButton) {
            answerUser=odpDButton;
        }
        // Highlights the correct button first, so on a wrong pick both the correct button and the
        // chosen red one are shown.
        checkTrue();
        checkAnswer(answerUser);

        // Sends an analytics event for each answer click.
        MyApplication.getInstance().
                trackEvent("Pytanie Multiplayer", "Klik", "Kliknieto odpowied\u017a");

    }
    //Start animacji przed wyswietleniem pytania
    private void startAnimationBeforeQuestion() {
        // Flip animation on the panel in front of the question, loaded fresh on each call and run
        // for 500 ms.
        anim = (ObjectAnimator) AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.flipping);
        anim.setTarget(panelPrzedPytaniem);
        anim.setDuration(500);
        anim.start();
    }

    //Sprawdzenie wybranej odpowiedzi
    private void checkAnswer(Button answerUser) {
        if (currentQuestion.getAnswer().trim().equals(answerUser.getText().toString().trim())) {
            score++;
            trueAnswer++;
            goodAnswerText.setText(String.valueOf(trueAnswer));
            answerUser.setBackgroundResource(R.drawable.button_true_selector);

            answerUser.startAnimation(animAlpha);
            setColorRoundsBox(GOOD_ANSWER);
            // Reports 1 for a correct answer, with the round number the question was answered in.
            enableQuestion(currentQuestion.getIdDb(), 1,roundNumber);
        } else {
            answerUser.setTextColor(Color.WHITE);
            answerUser.setBackgroundResource(R.drawable.button_false_selector);
            answerUser.startAnimation(animAlpha);
            wrongAnswer++;
            setColorRoundsBox(BAD_ANSWER);
            // Wrong answers report 0; the tally on screen shows only correct answers.
            enableQuestion(currentQuestion.getIdDb(), 0,roundNumber);
        }
    }

    /**
     * Colors the box for the question just answered (roundNumberToColor 1, 2 or 3) green or red;
     * any other value leaves all boxes unchanged.
     */
    private void setColorRoundsBox(int answer) {
        if(roundNumberToColor == 1){
            if(answer == BAD_ANSWER){
                round1Color.setBackgroundResource(R.drawable.button_bad_color_selector);
            }else{
                round1Color.setBackgroundResource(R.drawable.button_good_color_selector);
            }
        }else if(roundNumberToColor == 2){
            if(answer == BAD_ANSWER){
                round2Color.setBackgroundResource(R.drawable.button_bad_color_selector);
            }else{
                round2Color.setBackgroundResource(R.drawable.button_good_color_selector);
            }
        }else if(roundNumberToColor == 3){
            if(answer == BAD_ANSWER){
                round3Color.setBackgroundResource(R.drawable.button_bad_color_selector);
            }else{
                round3Color.setBackgroundResource(R.drawable.button_good_color_selector);
            }
        }



    }

    //POBIERANIE PYTAN Z BAZY
    public void getQuestions(final int battleId){
        // Tag used to cancel the request
        String tag_string_req = "req_questions";
        // Stores the battle id for the result screen and the ad close handler, then loads the
        // battle's questions with a GET and a progress dialog.
        this.battleId = battleId;
        pDialog.setMessage(activity.getString(R.string.prepareQuestions));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_QUESTION_MULTIPLAYER + battleId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hideDialog();
                // The flip animation runs as soon as a response arrives, before the body is parsed
                // and whatever the result.
                startAnimationBeforeQuestion();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Connectivity is checked again after the response; if offline, the
                    // connection-failure screen opens instead of loading questions.
                    if(isOnline()){
                        if (!error) {

                            JSONArray photo = jObj.getJSONArray("questions");

                            // Each array element becomes a Question with its server id, text, four
                            // answers and the correct answer; a missing key throws and ends
                            // parsing in the catch below.
                            for (int i = 0; i < photo.length(); i++) {
                                JSONObject jsonObject = photo.getJSONObject(i) ;

                                int idDb = jsonObject.getInt("id");
                                String questionValue = jsonObject.getString("question");
                                String odpaValue = jsonObject.getString("odpA");
                                String odpbValue = jsonObject.getString("odpB");
                                String odpcValue = jsonObject.getString("odpC");
                                String odpdValue = jsonObject.getString("odpD");
                                String answerValue = jsonObject.getString("answer");

                                Question question = new Question(idDb,questionValue,odpaValue,odpbValue,odpcValue,odpdValue,answerValue);
                                questionList.add(question);
                            }
                                // Handles the first image tap only; setScreeenBeforeQuestion
                                // replaces this listener after the first answer.
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        questionText.setEnabled(false);
                                        if(roundNumberToColor < 3){
                                            // An empty question list restarts the host activity
                                            // with its own intent, so the load is retried.
                                            if(questionList.size() > 0){
                                                currentQuestion = questionList.get(id);
                                                //Start timer first time
                                                countDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                                                setQuestionView();
                                            }else{
                                                Intent intent = new Intent(activity.getIntent());
                                                activity.startActivity(intent);
                                                activity.finish();
                                            }
                                        }else{
                                            Intent intent = new Intent(activity, ResultMultiplayerActivity.class);
                                            intent.putExtra("score",score);
                                            intent.putExtra("battle_id",battleId);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                });
                        } else {
                            jObj.getString("error_msg");
                            // A server-side error flag is treated like a lost connection.
                            startNetwowrkConnectActivity();
                        }
                    }else{
                        startNetwowrkConnectActivity();
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged; the dialog is already hidden and no image
                    // tap handler is set.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError =activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(),msgError,Toast.LENGTH_LONG).show();
                // A failed request shows a toast and hides the dialog but leaves the screen as it
                // is.
                hideDialog();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header carries the user id read from the local SQLite session,
                // the same way enableQuestion builds it.
                Map<String,String> params = new HashMap<String, String>();
                SQLiteHandler db = new SQLiteHandler(activity.getApplicationContext());
                // Fetching user details from sqlite
                HashMap<String, String> userSession = db.getUserDetails();
                String id = userSession.get("id");
                params.put("Authorization",id);


                return params;
            }
        }
                ;

        // 15-second timeout, zero retries and a backoff multiplier of 1.0, so each request gets
        // one attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    //Ustwi widok przed pytaniem
    public void setScreeenBeforeQuestion() {

        // Between-question screen: runs after each answer or timeout once animAlpha ends, shrinks
        // the panel, flips it and shows the round label and ad.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        params.weight = (float)0.06;
        panelPrzedPytaniem.setLayoutParams(params);
        startAnimationBeforeQuestion();

        image.setVisibility(View.VISIBLE);
        beforeUpPanelLayout.setVisibility(View.GONE);
        round.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);

        // After the first answer roundNumber goes from 1 to 2 and the label shows round 2; after
        // the third, roundNumberToColor is 3 and the end-of-round text is shown instead.
        roundNumber ++;
            if(roundNumberToColor == 3){
                round.setText("Koniec rundy");
            }else{
                round.setText(activity.getString(R.string.roundText) + roundNumber);
            }


        // Replaces the image tap handler: under three questions it opens the entry at id,
        // otherwise it shows the interstitial if one is loaded (its close handler opens results)
        // or goes to results directly.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionText.setEnabled(false);
                if(roundNumberToColor< 3){
                    currentQuestion = questionList.get(id);
                    countDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    setQuestionView();
                }else{
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Intent intent = new Intent(activity, ResultMultiplayerActivity.class);
                        intent.putExtra("battle_id",battleId);
                        intent.putExtra("score",score);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }
        });

        // Clears the previous question's highlights, text and colors so they do not carry into the
        // next question.
        setAnswersToQuestionView();
    }

    private void startNetwowrkConnectActivity() {
        Intent intent = new Intent(activity, FailConnectionActivity.class);
        // Launches with request code 0; the result code is handled in onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    //Ustaw widok odpowiedzi wejsciowy
    private void setAnswersToQuestionView() {
        // Resets the four answer buttons to their neutral background, empty text, hidden state and
        // default text color, undoing the white text that checkTrue and wrong answers set;
        // questionText is enabled again after the image taps disabled it.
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
        odpAButton.setTextColor(activity.getResources().getColor(R.color.textcolorgame));
        odpBButton.setTextColor(activity.getResources().getColor(R.color.textcolorgame));
        odpCButton.setTextColor(activity.getResources().getColor(R.color.textcolorgame));
        odpDButton.setTextColor(activity.getResources().getColor(R.color.textcolorgame));
        questionText.setText(null);
        questionText.setEnabled(true);
    }

    //Start Ustaw widok przed aplikacja start
    public void setScreeenBeforeQuestionOnStart() {
        // Starting layout before any question: like setScreeenBeforeQuestion but with no flip, no
        // round increment and no tap handler, and with the progress bar full.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = (float)0.06;
        panelPrzedPytaniem.setLayoutParams(params);
        beforeUpPanelLayout.setVisibility(View.GONE);
        progressBar.setProgress(MILLIS_IN_FUTURE);

        image.setVisibility(View.VISIBLE);
        round.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);
        setAnswersToQuestionView();

    }


    //Sprawdz prawidlowa wybrana odpowiedz po wybraniu
    private void checkTrue() {
        // Finds the first button whose trimmed text equals the trimmed answer and marks it
        // correct; if answers repeat, only the first matching button is highlighted.
        String answer = currentQuestion.getAnswer().toString().trim();
        Button answerButton = null;
        if (answer != null) {
            if (odpAButton.getText().toString().trim().equals(answer)) {
                answerButton = odpAButton;
            } else if (odpBButton.getText().toString().trim().equals(answer)) {
                answerButton = odpBButton;
            } else if (odpCButton.getText().toString().trim().equals(answer)) {
                answerButton = odpCButton;
            } else if (odpDButton.getText().toString().trim().equals(answer)) {
                answerButton = odpDButton;
            }

            if (answerButton != null) {
                answerButton.setTextColor(Color.WHITE);
                answerButton.setBackgroundResource(R.drawable.button_true_selector);
                // This animAlpha start also triggers the return to the between-question screen
                // when it ends, which matters on a timeout where no answer button was pressed.
                answerButton.startAnimation(animAlpha);
            }
        }
    }

    /**
     * Empty body, so back presses forwarded here have no effect.
     */
    public void onBackPressed() {
    }

    /**
     * Countdown for one question; it updates the shared progressBar on each tick and scores a
     * timeout when it ends.
     */
    public class MyCountDownTimer extends CountDownTimer {
        int i = 0;
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast cannot overflow, since the value never exceeds the 24000 ms start.
            progressBar.setProgress((int)millisUntilFinished);
        }

        @Override
        public void onFinish() {
            checkTrueOnEndTime();
        }
    }

    /**
     * Treats an expired timer as a wrong answer: it locks the buttons, reports 0, shows the
     * correct button and colors the round box red. The move to the between-question screen depends
     * on checkTrue finding a matching button and starting animAlpha.
     */
    private void checkTrueOnEndTime() {
        odpAButton.setEnabled(false);
        odpBButton.setEnabled(false);
        odpCButton.setEnabled(false);
        odpDButton.setEnabled(false);
        enableQuestion(currentQuestion.getIdDb(), 0,roundNumber);
        checkTrue();
        wrongAnswer++;
        setColorRoundsBox(BAD_ANSWER);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every end of an animation this object listens to rebuilds the between-question screen.
        setScreeenBeforeQuestion();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A result code of 0 from the connection-failure screen either opens that screen again while
     * still offline or restarts the host activity with its own intent once online.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            if(!isOnline()){
                Intent intent = new Intent(activity, FailConnectionActivity.class);
                activity.startActivityForResult(intent, 0);
            }else{
                Intent intent = new Intent(activity.getIntent());
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    private void showDialog() {
        // Checking isShowing keeps repeated calls from showing the dialog twice or dismissing one
        // that is not shown.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Sends a PUT with the question's battle id in the URL, the round number and a result (1
     * correct, 0 wrong or timed out) as form parameters; the response body is ignored and a
     * failure only shows a toast.
     */
    private void enableQuestion(final int questionIdBattle, final int resultAnswer, final int roundNumber) {

        // Tag used to cancel the request
        String tag_string_req = "req_questions_enable";
        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.URL_QUESTION_EN_MULTI + questionIdBattle, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {}
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError =activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(),msgError,Toast.LENGTH_LONG).show();
                hideDialog();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                SQLiteHandler db = new SQLiteHandler(activity.getApplicationContext());
                // Fetching user details from sqlite
                HashMap<String, String> userSession = db.getUserDetails();
                String id = userSession.get("id");
                params.put("Authorization",id);


                return params;
            }

            @Override
            protected Map<String, String> getParams(){
                // Form body of the PUT: noRound is the round number the question was answered in,
                // questionResult is 1 or 0.
                Map<String, String> params = new HashMap<String, String>();
                params.put("noRound", String.valueOf(roundNumber));
                params.put("questionResult", String.valueOf(resultAnswer));
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network it returns false.
     */
    public  boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
