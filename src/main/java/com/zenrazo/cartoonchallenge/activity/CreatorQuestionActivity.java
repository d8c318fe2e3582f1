/*
 * Lets a user write a quiz question with four options, post it to the question server, and feed
 * the updated per-level added-question count into a mission check. onCreate wires the views,
 * starts the entrance slide animations and reads the level from the intent. A submit click
 * validates the fields and calls insertQuestion, whose Volley callbacks clear the form and consult
 * MissionHandler and CheckerMission. When onMissionComplete runs, the form lowers and the mission
 * bar drops, and both slide back after a two-second pause. The back button, the system back key
 * and the action-bar home item all start MainActivity.
 */
package com.zenrazo.cartoonchallenge.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.utitles.CheckerMission;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;
import com.zenrazo.cartoonchallenge.utitles.OnMissionCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class CreatorQuestionActivity extends AppCompatActivity implements View.OnClickListener, OnMissionCompleteListener {

    /**
     * Log tag taken from the runtime simple class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private Button submit, backButton;

    private EditText questionEdit, odpAEdit, odpBEdit, odpCEdit, odpDEdit;

    private TextView missionCompleteUpText,describeOnMissionBar;

    private LinearLayout missionBar,mainPanel,panelQuestionLinear;

    private Typeface carterOne, averiaFont;

    private MissionHandler missionHandler;

    private BitmapDrawable bg;

    private AppController app;

    private LinearLayout bgimg;

    private ProgressDialog pDialog;


    /**
     * Level passed by the launching intent; it stays 0 when there are no extras, and Bundle.getInt
     * also gives 0 when the "level" key is absent. It is used only in the mission check after a
     * successful insert.
     */
    private int level;

    private InternetChecker internetChecker;

    /**
     * Built with this activity as its OnMissionCompleteListener.
     */
    private CheckerMission checkerMission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.creator_question_v2);
        averiaFont = Typeface.createFromAsset(getAssets(), "fonts/AveriaSansLibre-Light.ttf");
        carterOne = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");

        app = (AppController) getApplication();

        pDialog = new ProgressDialog(this);
        // Not cancelable, so while a request is in flight the dialog closes only through
        // hideDialog in the success or error callback.
        pDialog.setCancelable(false);

        internetChecker = new InternetChecker(this);
        // The connectivity check runs here at creation and again on every submit click.
        internetChecker.checkAndNavigate();

        missionHandler = new MissionHandler(getApplicationContext());
        checkerMission = new CheckerMission(getApplicationContext(),this);

        Log.d(TAG,"Added question in level - " + missionHandler.getAddQuestion());


        questionEdit = (EditText) findViewById(R.id.questionCreatorText);
        odpAEdit = (EditText) findViewById(R.id.odpACreator);
        odpBEdit = (EditText) findViewById(R.id.odpBCreator);
        odpCEdit = (EditText) findViewById(R.id.odpCCreator);
        odpDEdit = (EditText) findViewById(R.id.odpDCreator);

        backButton = (Button) findViewById(R.id.backButton);
        submit = (Button) findViewById(R.id.submit_question);

        missionBar = (LinearLayout) findViewById(R.id.missionPanel);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);

        describeOnMissionBar = (TextView) findViewById(R.id.describeTextOnBar);

        missionCompleteUpText = (TextView) findViewById(R.id.missionCompleteUpText);

        panelQuestionLinear = (LinearLayout) findViewById(R.id.panelQuestionLinear);


        setFonts();

        // All five entrance animations start at once, each with its own offsets and durations.
        slideAnswerToLeftIn();
        slideAnswerToRightIn();
        slideSendButton();
        slideBackButton();
        slidePanelAnswer();


        submit.setOnClickListener(this);
        backButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            level = bundle.getInt("level");
            Log.d(TAG, "Receive level " + level);


        }

        bgimg = (LinearLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setFonts() {

        questionEdit.setTypeface(averiaFont);
        odpAEdit.setTypeface(averiaFont);
        odpBEdit.setTypeface(averiaFont);
        odpCEdit.setTypeface(averiaFont);
        odpDEdit.setTypeface(averiaFont);

        describeOnMissionBar.setTypeface(carterOne);
        missionCompleteUpText.setTypeface(carterOne);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The background is applied again each time the activity resumes, so on first launch it is
        // set both in onCreate and here.
        bgimg = (LinearLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg,R.drawable.bgv2);
    }

    @Override
    public void onClick(View v) {


        // Views are compared by identity because this one listener serves both buttons.
        if (v == submit) {

            // Runs before validation, so a submit with empty fields still triggers the
            // connectivity check.
            internetChecker.checkAndNavigate();


            String question= questionEdit.getText().toString();
            String odpA = odpAEdit.getText().toString();
            String odpB = odpBEdit.getText().toString();
            String odpC = odpCEdit.getText().toString();
            String odpD = odpDEdit.getText().toString();
            // The answer posted is the text of option A.
            String answer = odpAEdit.getText().toString();

            // All five fields must be non-empty; isEmpty checks length only, so whitespace-only
            // text passes.
            if (!question.isEmpty() && !odpA.isEmpty() && !odpB.isEmpty() && !odpC.isEmpty() && !odpD.isEmpty()) {

                insertQuestion(question, odpA, odpB, odpC, odpD, answer);


            } else {

                Toast.makeText(getApplicationContext(), "Fill all the gaps!", Toast.LENGTH_SHORT).show();

            }


        } else if (v == backButton) {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        }


    }



    /**
     * Shifts the form 150 px down over 800 ms to make room for the mission bar; slideUpMainPanel
     * later moves it from 150 back to 0.
     */
    private void slideDownMainPanel() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanel, "translationY",
                new float[]{0,150 });
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
        Log.d(TAG,"start animation main down");


    }


    private void slideDownBarMission() {


        // The bar travels from 100 px above its layout position to 150 px below it, in step with
        // slideDownMainPanel.
        ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY",
                new float[]{-100,150 });
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        // The listener is on the set, so the timer starts only after the drop ends: 800 ms down, a
        // 2000 ms hold, then both views slide back over another 800 ms.
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                new CountDownTimer(2000,1000){

                    // Ticks do nothing; only onFinish acts once the 2000 ms have passed.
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


    private void slideUpBarMission() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(missionBar, "translationY",
                new float[]{ 150,0 });
        // Visibility is set before the animation starts so the bar is shown during its climb from
        // 150 to 0.
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();


    }
    private void slideUpMainPanel() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanel, "translationY",
                new float[]{150,0 });
        missionBar.setVisibility(View.VISIBLE);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }


    /**
     * Drops the question panel in from 700 px above its layout position.
     */
    private void slidePanelAnswer() {


        ObjectAnimator anim = ObjectAnimator.ofFloat(panelQuestionLinear, "translationY",
                new float[]{-700, 0});
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();


    }


    /**
     * Slides options A and C in from 500 px to the left. The two separate play calls add both
     * animations with no ordering, so they start together, and C, at 1000 ms, lands 200 ms after
     * A.
     */
    private void slideAnswerToLeftIn() {


        ObjectAnimator odpA = ObjectAnimator.ofFloat(odpAEdit, "translationX",
                new float[]{-500, 0});
        ObjectAnimator odpC = ObjectAnimator.ofFloat(odpCEdit, "translationX",
                new float[]{-500, 0});
        odpA.setDuration(800);
        odpC.setDuration(1000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(odpA);
        mAnimationSet.play(odpC);
        mAnimationSet.start();


    }


    /**
     * Mirror of slideAnswerToLeftIn for options B and D, coming in from 500 px to the right.
     */
    private void slideAnswerToRightIn() {


        ObjectAnimator odpB = ObjectAnimator.ofFloat(odpBEdit, "translationX",
                new float[]{500, 0});
        ObjectAnimator odpD = ObjectAnimator.ofFloat(odpDEdit, "translationX",
                new float[]{500, 0});
        odpB.setDuration(800);
        odpD.setDuration(1000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(odpB);
        mAnimationSet.play(odpD);
        mAnimationSet.start();


    }


    /**
     * The back button enters from 300 px left; slideSendButton brings submit in from 300 px right.
     */
    private void slideBackButton() {


        ObjectAnimator anim = ObjectAnimator.ofFloat(backButton, "translationX",
                new float[]{-300, 0});
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideSendButton() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(submit, "translationX",
                new float[]{300, 0});
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }


    /**
     * Shows the blocking dialog, queues a POST to AppConfig.URL_QUESTION on the app's Volley queue
     * and returns at once. Volley delivers the success or error result later on the main thread.
     */
    public void insertQuestion(final String question, final String odpA, final String odpB, final String odpC, final String odpD, final String answer) {
        // Tag used to cancel the request
        String tag_string_req = "req_insert_question";

        pDialog.setMessage(getString(R.string.insertQuestion));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_QUESTION, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {


                hideDialog();
                // The count is updated before it is read below, so the mission check sees a count
                // that includes this question.
                missionHandler.updateQuestionAddLevel();

                // The fields are cleared only on success, which leaves them filled for a retry
                // after an error.
                questionEdit.setText("");
                odpAEdit.setText("");
                odpBEdit.setText("");
                odpCEdit.setText("");
                odpDEdit.setText("");
                Toast.makeText(getApplicationContext(), "Added the question to waiting room!", Toast.LENGTH_SHORT).show();

                Log.d(TAG,"Before add question = " + missionHandler.getAddQuestion());
                int numberQuestionLevel = missionHandler.getAddQuestion();
                // Example: if level is 2 and getAddQuestion returns 3, the call is
                // checkQuestionLevel(2, 3).
                checkerMission.checkQuestionLevel(level,numberQuestionLevel);
                Log.d(TAG,"After add question = " + missionHandler.getAddQuestion());


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the form keeps its text and the added-question count is left
                // unchanged.
                Toast.makeText(getApplicationContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters of the new question
                Map<String, String> params = new HashMap<String, String>();

                // A fixed action name sent alongside the question fields.
                params.put("tag","insertQuestion");

                params.put("question", question);
                params.put("odpA", odpA);
                params.put("odpB", odpB);
                params.put("odpC", odpC);
                params.put("odpD", odpD);
                params.put("answer", answer);


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The Authorization header carries the stored user's id, read from the local
                // SQLite user record on each call.
                HashMap<String, String> params = new HashMap<String, String>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);

                return params;
            }


        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    /**
     * The guard keeps a second show from stacking on a dialog that is already up; hideDialog
     * likewise dismisses only a dialog that is showing.
     */
    private void showDialog() {

        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // MainActivity is started first; super.onBackPressed then finishes this activity.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled result triggers the recheck; other result codes are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            internetChecker.checkInResultActivity();
        }


    }

    /**
     * Lowers the form and drops the mission bar at the same time, then puts the mission
     * description on the bar. The bar stays down for two seconds before both views return.
     */
    @Override
    public void onMissionComplete(String describe) {
        Log.d(TAG,"onMissionComplete " + describe);

        slideDownMainPanel();
        slideDownBarMission();

        describeOnMissionBar.setText(describe);

    }
}
