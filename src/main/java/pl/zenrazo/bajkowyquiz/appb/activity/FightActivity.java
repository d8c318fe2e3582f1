/*
 * Shows the status screen of one multiplayer battle: both players' win/draw/loss records,
 * nicknames and avatars, fifteen answer slots per player, current points, whose turn it is and a
 * countdown, with buttons to play the turn or cancel the battle. onCreate binds the views and
 * creates a FightService, which both fills those views and serves as the ICancelTimer. It applies
 * a custom font and, when the launching intent has extras, reads the battle and opponent ids and
 * asks the service to populate the panels. A GET request then refreshes opponentId from the server
 * in the background. Back, play, pause and stop all finish the activity; back first cancels the
 * service's timer.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.service.FightService;

public class FightActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Key for the battle id handed to the game screen; incoming intents are read with the
     * different keys "fight_id" and "opponent_id".
     */
    public static final String BATTLE_ID = "battleId";
    public static final String OPPONENT_ID = "opponentId";

    private TextView userPointsCurrent;
    private TextView opponentPointsCurrent;
    private TextView iText;
    /**
     * Stays 0 when the intent has no extras; it is used in the request URL, passed to the service
     * and checked by the refresh action.
     */
    private int battleId;
    /**
     * Set first from the intent and may later be overwritten asynchronously by the getOpponentId
     * response.
     */
    private int opponentId;
    private Button playButton;
    private Button cancelButton;
    private TextView timeToEnd;
    private TextView opponentWin;
    private TextView opponenLose;
    private TextView opponentRaw;
    private TextView myNickname;
    private TextView whoTurn;
    private TextView opponentText;

    private TextView pointsTextCurrent;

    /**
     * Points at the same object as fightService, so cancelling the timer needs only this
     * one-method view of it.
     */
    private ICancelTimer iCancelTimer;

    private TextView opponentNickname;

    private TextView myWin;
    private TextView myRaw;
    private TextView myLose;

    private Toolbar mToolbar;

    private FightService fightService;

    private TextView resultText;

    private NetworkImageView opponentAvatar;
    private NetworkImageView userAvatar;

    private TextView round1Text;
    private TextView round2Text;
    private TextView round3Text;

    /**
     * Fifteen answer slots per player; setUoData passes them in numeric order, so slot index k in
     * the arrays is meN or opponentN with N = k + 1.
     */
    private LinearLayout me1, me2, me3, me4, me5, me6, me7, me8, me9, me10, me11, me12, me13, me14, me15, opponent1, opponent2, opponent3, opponent4, opponent5, opponent6, opponent7, opponent8, opponent9, opponent10, opponent11, opponent12, opponent13, opponent14, opponent15;

    private LinearLayout linearResult;
    private LinearLayout linearPlayBox;

    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_new);

        setViewId();

        // The service must exist before setUoData runs below, because setUoData hands every panel
        // to it.
        fightService = new FightService(this);
        iCancelTimer = fightService;

        // The font is loaded after setViewId, because setTypefaces applies it to views that must
        // already be bound.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/expressway.ttf");
        setTypefaces();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_game));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without extras both ids stay 0 and the panels are not filled, yet getOpponentId below
        // still runs and requests the path ending in "/0".
        if (bundle != null) {
            this.battleId = bundle.getInt("fight_id");
            this.opponentId = bundle.getInt("opponent_id");
            setUoData();
        }

        getOpponentId();

        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Walks the tree depth-first: it clears each background drawable's callback, recurses into the
     * children, then removes them from their parent.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on the layout having a view with id RootView; the tree is released before the
        // framework's own teardown.
        unbindDrawables(findViewById(R.id.RootView));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops the service's timer before going to the multiplayer screen; the activity then
        // finishes so it is not left on the back stack.
        iCancelTimer.cancelTimer();
        Intent intent = new Intent(this, MultiplayerGameActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();

    }

    /**
     * Rebuilds both slot arrays from the bound fields on every call and sends the current battleId
     * to the service for the player details and the round panel; onCreate and the refresh action
     * both call it.
     */
    public void setUoData() {
        LinearLayout[] meColorArray = {me1, me2, me3, me4, me5, me6, me7, me8, me9, me10, me11, me12, me13, me14, me15};
        LinearLayout[] opponentColorArray = {opponent1, opponent2, opponent3, opponent4, opponent5, opponent6, opponent7, opponent8, opponent9, opponent10, opponent11, opponent12, opponent13, opponent14, opponent15};

        fightService.setUsersDetails(battleId, myWin, myRaw, myLose, myNickname, userAvatar,
                opponentWin, opponenLose, opponentRaw, opponentNickname, opponentAvatar);

        // Besides the slots, the service gets the play button, the points, result and play
        // containers, the countdown and the turn label, so it decides what is shown for the
        // current round.
        fightService.setRoundPanel2(battleId, playButton, meColorArray,
                opponentColorArray, userPointsCurrent, opponentPointsCurrent,
                linearResult, linearPlayBox, resultText, timeToEnd, whoTurn);
    }

    private void setViewId() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        whoTurn = (TextView) findViewById(R.id.whoTurn);
        linearResult = (LinearLayout) findViewById(R.id.linearResult);
        linearPlayBox = (LinearLayout) findViewById(R.id.linearPlayBox);
        myWin = (TextView) findViewById(R.id.myWin);
        myRaw = (TextView) findViewById(R.id.myRaw);
        myLose = (TextView) findViewById(R.id.myLose);
        myNickname = (TextView) findViewById(R.id.myNickname);

        playButton = (Button) findViewById(R.id.playButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        timeToEnd = (TextView) findViewById(R.id.timeToEnd);
        resultText = (TextView) findViewById(R.id.statusResult);

        //LINEAR LAYOUT

        me1 = (LinearLayout) findViewById(R.id.me1);
        // Each me/opponent field is bound to the resource id with the same number, which keeps the
        // slot order used in setUoData.
        me2 = (LinearLayout) findViewById(R.id.me2);
        me3 = (LinearLayout) findViewById(R.id.me3);
        me4 = (LinearLayout) findViewById(R.id.me4);
        me5 = (LinearLayout) findViewById(R.id.me5);
        me6 = (LinearLayout) findViewById(R.id.me6);
        me7 = (LinearLayout) findViewById(R.id.me7);
        me8 = (LinearLayout) findViewById(R.id.me8);
        me9 = (LinearLayout) findViewById(R.id.me9);
        me10 = (LinearLayout) findViewById(R.id.me10);
        me11 = (LinearLayout) findViewById(R.id.me11);
        me12 = (LinearLayout) findViewById(R.id.me12);
        me13 = (LinearLayout) findViewById(R.id.me13);
        me14 = (LinearLayout) findViewById(R.id.me14);
        me15 = (LinearLayout) findViewById(R.id.me15);


        opponent1 = (LinearLayout) findViewById(R.id.opponent1);
        opponent2 = (LinearLayout) findViewById(R.id.opponent2);
        opponent3 = (LinearLayout) findViewById(R.id.opponent3);
        opponent4 = (LinearLayout) findViewById(R.id.opponent4);
        opponent5 = (LinearLayout) findViewById(R.id.opponent5);
        opponent6 = (LinearLayout) findViewById(R.id.opponent6);
        opponent7 = (LinearLayout) findViewById(R.id.opponent7);
        opponent8 = (LinearLayout) findViewById(R.id.opponent8);
        opponent9 = (LinearLayout) findViewById(R.id.opponent9);
        opponent10 = (LinearLayout) findViewById(R.id.opponent10);
        opponent11 = (LinearLayout) findViewById(R.id.opponent11);
        opponent12 = (LinearLayout) findViewById(R.id.opponent12);
        opponent13 = (LinearLayout) findViewById(R.id.opponent13);
        opponent14 = (LinearLayout) findViewById(R.id.opponent14);
        opponent15 = (LinearLayout) findViewById(R.id.opponent15);
//        TEXT VIEW

        opponentWin = (TextView) findViewById(R.id.opponentWin);
        opponentRaw = (TextView) findViewById(R.id.opponentRaw);
        opponenLose = (TextView) findViewById(R.id.opponentLose);
        opponentNickname = (TextView) findViewById(R.id.opponentNickname);

        round1Text = (TextView) findViewById(R.id.round1);
        round2Text = (TextView) findViewById(R.id.round2);
        round3Text = (TextView) findViewById(R.id.round3);

        userAvatar = (NetworkImageView) findViewById(R.id.avatarUser);
        opponentAvatar = (NetworkImageView) findViewById(R.id.avatarOpponent);

        userPointsCurrent = (TextView) findViewById(R.id.userPointsCurrent);
        opponentPointsCurrent = (TextView) findViewById(R.id.opponentPointsCurrent);
        iText = (TextView) findViewById(R.id.iText);
        opponentText = (TextView) findViewById(R.id.opponentText);

        pointsTextCurrent = (TextView) findViewById(R.id.pointsTextCurrent);
    }

    /**
     * Only the views listed here get the custom font; cancelButton, iText and opponentText keep
     * the default typeface.
     */
    private void setTypefaces() {
        timeToEnd.setTypeface(typeface);
        myWin.setTypeface(typeface);
        myRaw.setTypeface(typeface);
        myLose.setTypeface(typeface);
        myNickname.setTypeface(typeface);

        resultText.setTypeface(typeface);

        opponentWin.setTypeface(typeface);
        opponenLose.setTypeface(typeface);
        opponentRaw.setTypeface(typeface);
        opponentNickname.setTypeface(typeface);

        whoTurn.setTypeface(typeface);
        playButton.setTypeface(typeface);

        round1Text.setTypeface(typeface);
        round2Text.setTypeface(typeface);
        round3Text.setTypeface(typeface);

        userPointsCurrent.setTypeface(typeface);
        opponentPointsCurrent.setTypeface(typeface);

        pointsTextCurrent.setTypeface(typeface);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.options) {

        } else if (id == R.id.refresh) {
            // A refresh with a known battle cancels the running timer first, then repopulates the
            // panels and fetches the opponent id again, so the service does not keep a timer from
            // the previous fill.
            if (battleId != 0) {
                iCancelTimer.cancelTimer();
                setUoData();
                getOpponentId();
            } else if (id == android.R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                // With battleId 0 the activity relaunches itself from a copy of its own launching
                // intent and finishes the current instance.
                Intent intent = new Intent(getIntent());
                startActivity(intent);
                finish();
            }
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // Hands only the battle id to the game screen under BATTLE_ID and closes this screen.
            Intent intent = new Intent(this, GameScreenMultiplayerActivity.class);
            intent.putExtra(BATTLE_ID, this.battleId);
            startActivity(intent);
            finish();
        } else if (v == cancelButton) {
            // Asks for confirmation first; the "no" button has a null listener, so it only closes
            // the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Czy zakonczyć?")
                    .setMessage("Czy na pewno chcesz zakończyć pojedynek?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // opponentId is read when the user confirms, so it carries the
                            // server's value if the getOpponentId response has arrived by then,
                            // else the intent's value.
                            fightService.cancelBattle(battleId, String.valueOf(opponentId));
                        }
                    })
                    .create()
                    .show();
        }

    }

    @Override
    protected void onStop() {
        // Finishing on stop and on pause means leaving the screen in any way destroys it, so
        // returning needs a fresh launch with extras.
        finish();
        super.onStop();
    }

    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }

    /**
     * Sends a GET for the opponent of the current battle; when the JSON reply has error set to
     * false, opponent_id replaces the field, otherwise the field keeps its old value.
     */
    public void getOpponentId() {
        // Tag used to cancel the request
        String tag_string_req = "req_statistic_user";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_OPPONENT_ID + "/" + this.battleId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" or "opponent_id" key throws JSONException, which is caught
                    // and printed, leaving opponentId unchanged.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        FightActivity.this.opponentId = jObj.getInt("opponent_id");
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, so opponentId keeps whatever value it had.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();

                SQLiteHandler db = new SQLiteHandler(FightActivity.this.getApplicationContext());

                String id = db.getUserDetails().get("id");

                map.put("Authorization", id);

                return map;
            }
        };
        // A 15000 ms timeout with 0 retries means a single attempt; the backoff multiplier matters
        // only for retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Implemented by FightService, as the assignment in onCreate shows; the back press and the
     * refresh action call it before the screen is left or refilled.
     */
    public interface ICancelTimer {
        void cancelTimer();
    }
}
