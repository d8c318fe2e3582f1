/*
 * Shows the end-of-round result of a multiplayer battle. It reads the level multiplier and avatar
 * name from the saved game session, and takes the battle id and the unscaled score from the
 * launching intent. From these it derives points and coins, posts them to the server once in
 * onCreate, and counts the shown numbers up from zero with two MyTimer instances. The back button
 * and the system back action both return to FightActivity with the same battle id. The screen
 * finishes itself on pause or stop, so it closes as soon as it leaves the foreground.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteSessionGame;

public class ResultMultiplayerActivity extends AppCompatActivity {

    private TextView levelText;
    private TextView topScoreText;
    private TextView yourCoinsText;
    private TextView coinsText;
    private TextView bonusCoinsHead;
    private TextView topScoreResult;
    private TextView yourPointsText;
    private TextView pktText;
    private TextView result;
    private TextView coinsResult;
    private TextView bonusCoinsText;
    private TextView bonusCoinsResult;
    private NetworkImageView networkImageView;
    private TextView button_back;
    /**
     * Shared loader from the AppController singleton, used in onCreate to fetch the avatar into
     * networkImageView.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private RelativeLayout bonusPanel;
    private ImageView logoImage;
    private CountDownTimer pointsTimer;
    private CountDownTimer coinsTimer;
    private CountDownTimer topScoreTimer;
    private Bundle bundle;
    private SQLiteHandler sqLiteHandler;
    private SQLiteSessionGame sqLiteSessionGame;
    /**
     * Level multiplier read from the session; every raw score is multiplied by it, so points and
     * coins stay 0 until onCreate replaces this default.
     */
    private int multipler = 0;
    private String avatarName;
    private int topScore;
    private int score = 0;
    /**
     * Unscaled score from the SCORE extra, shown as is in topScoreResult, while score holds the
     * multiplied value.
     */
    private int clearScore;
    private int coins = 0;
    private ProgressDialog pDialog;
    private int battleId;

    /**
     * Written only by the response listener in isFinish, from the server's "endBattle" flag.
     */
    public boolean isEndBattle;
    /**
     * Intent extra key under which the launching screen passes the raw score.
     */
    public static final String SCORE = "score";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // initView must run before setTypeface, because setTypeface uses the view fields that
        // initView assigns.
        initView();
        setTypeface();
        // The getString call a few lines below replaces this label, so only the back string
        // resource is shown.
        button_back.setText("Koniec");

        sqLiteSessionGame = new SQLiteSessionGame(this);
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        button_back.setText(getString(R.string.back));
        // Fetching user details from sqlite
        HashMap<String, String> sessionGame = sqLiteSessionGame.getUserDetails();
        // parseInt throws NumberFormatException if the session has no numeric "multipler" or
        // "topScore", so the session must be written before this screen opens.
        multipler = Integer.parseInt(sessionGame.get("multipler"));
        topScore = Integer.parseInt(sessionGame.get("topScore"));
        avatarName = sessionGame.get("avatarName");

        bundle = getIntent().getExtras();
        // getInt returns 0 for a missing key, so a launch without "battle_id" or SCORE yields id 0
        // and a score of 0.
        battleId = bundle.getInt("battle_id");
        clearScore = bundle.getInt(SCORE);

        // Example: a raw score of 4 with multiplier 3 gives score 12 and coins 36.
        score = (bundle.getInt(SCORE) * multipler);
        coins = (score * 3);
        networkImageView.setImageUrl("http://api.example/avatars/" + avatarName, imageLoader);
        levelText.setText(getString(R.string.level) + multipler);

        // topScore keeps the larger of the stored best and this round's scaled score; nothing in
        // this method shows or saves it.
        if (score > topScore) {
            topScore = score;
        }
        // The POST is queued asynchronously, so the count-up animations below start without
        // waiting for the server.
        insertPoints(score, coins);
        // The run lasts ten milliseconds per point with a 30 ms tick, so score 12 runs for 120 ms;
        // a score of 0 gives a zero-length timer that goes straight to onFinish.
        pointsTimer = new MyTimer(score, result, score * 10, 30).start();
        topScoreResult.setText(String.valueOf(clearScore));
        // yourCoinsText is the same view as coinsResult, because initView finds both by
        // R.id.coinsResult.
        coinsTimer = new MyTimer(coins, yourCoinsText, coins * 10, 30).start();
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the battle id back under "fight_id", and finish removes this result
                // screen from the stack.
                Intent intent = new Intent(ResultMultiplayerActivity.this, FightActivity.class);
                intent.putExtra("fight_id", battleId);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Asks the server whether the battle has ended by sending a GET to the is-finish URL with the
     * battle id appended. When "error" is false, the listener copies "endBattle" into isEndBattle.
     * Error responses, JSON errors and network failures leave the field unchanged. The method
     * returns the field as it stands when the request is queued; the response updates it later on
     * the main thread.
     */
    private boolean isFinish(final int battleId) {
        // Tag used to cancel the request
        String tag_string_req = "req_insert_points";

        pDialog.setMessage(getString(R.string.addPoints));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_IS_FINISH + battleId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        boolean endBattle = jObj.getBoolean("endBattle");
                        if (endBattle) {
                            isEndBattle = true;
                        } else {
                            isEndBattle = false;
                        }

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request; the Authorization value is
                // the user id stored locally in SQLiteHandler.
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }


        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        return isEndBattle;
    }

    /**
     * Loads two fonts from assets. The first goes only to yourPointsText and the back button; the
     * second goes to every other label.
     */
    private void setTypeface() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SHOWG.TTF");
        Typeface fakeFont = Typeface.createFromAsset(getAssets(), "fonts/Nie Zabawne Komik.ttf");
        levelText.setTypeface(fakeFont);
        topScoreText.setTypeface(fakeFont);
        topScoreResult.setTypeface(fakeFont);
        yourPointsText.setTypeface(typeface);
        yourCoinsText.setTypeface(fakeFont);
        coinsResult.setTypeface(fakeFont);
        pktText.setTypeface(fakeFont);
        coinsText.setTypeface(fakeFont);
        result.setTypeface(fakeFont);
        bonusCoinsHead.setTypeface(fakeFont);
        bonusCoinsResult.setTypeface(fakeFont);
        bonusCoinsText.setTypeface(fakeFont);
        button_back.setTypeface(typeface);
    }

    /**
     * networkImageView and logoImage point to one view, since both use R.id.logo_result_screen; of
     * the two setText calls on yourPointsText, the last one wins.
     */
    private void initView() {
        bonusPanel = (RelativeLayout) findViewById(R.id.bonusPanel);
        networkImageView = (NetworkImageView) findViewById(R.id.logo_result_screen);
        button_back = (TextView) findViewById(R.id.btn_back);
        result = (TextView) findViewById(R.id.resultText);
        yourPointsText = (TextView) findViewById(R.id.yourPoints);
        yourCoinsText = (TextView) findViewById(R.id.coinsResult);
        bonusCoinsResult = (TextView) findViewById(R.id.bonusCoinsResult);
        bonusCoinsText = (TextView) findViewById(R.id.bonusCoinsText);
        coinsText = (TextView) findViewById(R.id.coinsText);
        pktText = (TextView) findViewById(R.id.pktText);
        coinsResult = (TextView) findViewById(R.id.coinsResult);
        logoImage = (ImageView) findViewById(R.id.logo_result_screen);
        bonusCoinsHead = (TextView) findViewById(R.id.bonusCoinsHead);
        topScoreResult = (TextView) findViewById(R.id.topScoreResult);
        topScoreText = (TextView) findViewById(R.id.topScoreText);
        levelText = (TextView) findViewById(R.id.levelText);
        yourPointsText.setText(getString(R.string.points));
        topScoreText.setText("POPRAWNE ODPOWIEDZI");
        coinsText.setText(getString(R.string.coinsText));
        yourPointsText.setText("Koniec rundy");
    }

    /**
     * Posts points and coins as form parameters to the points URL, with the user id as the
     * Authorization header. A successful response is ignored, and any Volley error shows a long
     * toast with the failed-connection string. The tag is the same one isFinish uses, so
     * cancelling by that tag drops both kinds of request.
     */
    public void insertPoints(final int points, final int coins) {
        // Tag used to cancel the request
        String tag_string_req = "req_insert_points";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_POINTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting params to points url
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the body; the values come from the final
                // arguments captured at the call.
                params.put("points", String.valueOf(points));
                params.put("coins", String.valueOf(coins));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }


        };


        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // Creates a non-cancelable dialog only once, then shows it only if it is hidden, so
        // repeated calls do not stack dialogs.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.addPoints));
            pDialog.setCancelable(false);
        }
        if (!pDialog.isShowing())
            pDialog.show();
    }


    /**
     * Hide dialogue progress
     */
    private void hideDialog() {
        // The null check makes this a no-op when showDialog has never run.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Counts a TextView up from zero, one step per tick, and always stops on the target value,
     * either through cancel in onTick or through onFinish.
     */
    public class MyTimer extends CountDownTimer {
        private TextView points;
        private int score;
        int i = 0;

        /**
         * startMillis is the total run time, and stepMillis is the interval between onTick calls.
         */
        public MyTimer(int score, TextView points, long startMillis, long stepMillis) {
            super(startMillis, stepMillis);
            this.points = points;
            this.score = score;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The count is shown before the check, so the tick where i equals score displays the
            // target; cancel then stops further ticks, and onFinish is not called.
            points.setText(String.valueOf(i));
            if (i == score) {
                cancel();
            }
            i++;
        }

        @Override
        public void onFinish() {
            // Reached when the time runs out before i reaches score, so the display jumps to the
            // final value; with score 12 over 120 ms at 30 ms steps, only a few ticks run first.
            points.setText(String.valueOf(score));
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the back button: return to the battle screen for this battle id.
        Intent intent = new Intent(this, FightActivity.class);
        intent.putExtra("fight_id", battleId);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /*When failed connect*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED. If the device is still offline, FailConnectionActivity opens again
        // for a result, so this check repeats. Once online, this activity restarts from a copy of
        // its own intent, which reruns onCreate and posts the points again.
        if (resultCode == 0) {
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

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onStop() {
        // Finishing in both onStop and onPause closes this screen whenever another activity covers
        // it.
        finish();
        super.onStop();
    }

    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }
}
