/*
 * Drives a battle screen by sending authorised Volley requests and writing the parsed JSON
 * straight into views that the caller passes in. setUsersDetails fills both players' win, lose and
 * raw counts, nicks and avatars. setRoundPanel2 reads the round state and stores the winner in the
 * static winText, which every instance shares. For an open battle it starts a countdown, and it
 * colours each question slot and enables or disables the play button from how many questions each
 * side has answered. cancelBattle posts a cancellation and relaunches the current activity with
 * its own intent. The button methods read winText, so setFinished must run before them, and
 * cancelTimer stops the countdown only while winText is "none".
 */
package com.zenrazo.cartoonchallenge.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import pl.zenrazo.bajkowyquiz.appb.activity.FightActivity;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa odpowiada za obsługiwanie walki
 */
public class FightService implements FightActivity.ICancelTimer {

    /**
     * Local database handle from which the header builders read the stored user id;
     * setUsersDetails and cancelBattle replace it on each call, and setRoundPanel2 uses whichever
     * is current.
     */
    private SQLiteHandler db;

    /**
     * Zero-padded hours:minutes:seconds pattern for the countdown label.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Created by setRoundPanel2 only for an open battle, and null until then, which cancelTimer
     * checks.
     */
    private CountDownTimer countDownTimer;
    int minutes;
    int seconds;

    /**
     * Shared Volley image loader taken from the app singleton at construction; NetworkImageView
     * fetches avatars through it.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Supplies strings, the context for toasts and databases, and the intent that is relaunched
     * after errors or a cancellation.
     */
    private Activity activity;

    /**
     * Winner value from the last round response. It is static, so all instances share it, and it
     * stays null until setFinished first runs.
     */
    private static String winText;


    public FightService(Activity activity) {
        this.activity = activity;
        db = new SQLiteHandler(activity);
    }


    /**
     * Ustawianie statystyk graczy
     */
    public void setUsersDetails(final int battleId, final TextView winTextUser, final TextView rawTextUser, final TextView loseTextUser, final TextView nickUserTextUser, final NetworkImageView avatarImageUser, final TextView winTextOpponent, final TextView loseTextOpponent, final TextView rawTextOpponent, final TextView nickUserTextOpponent, final NetworkImageView avatarImageOpponent) {
        // Opens a new handler that replaces the one from the constructor.
        db = new SQLiteHandler(activity);
        String tag_string_req = "req_statistic_user";
        // GET to the users-and-opponent URL with a slash and the battle id appended; the response
        // must carry a boolean error flag plus the user_* and opponent_* fields read below.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.URL_USERS_AND_OPPONENT + "/" + battleId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing flag or field throws JSONException, which the catch only logs,
                    // leaving every view unchanged.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        String winCount = jObj.getString("user_win");
                        String loseCount = jObj.getString("user_lose");
                        String rawCount = jObj.getString("user_raw");
                        String nickUser = jObj.getString("user_login");
                        String avatarName = jObj.getString("user_avatarName");

                        String winCountOpponent = jObj.getString("opponent_win");
                        String loseCountOpponent = jObj.getString("opponent_lose");
                        String rawCountOpponent = jObj.getString("opponent_raw");
                        String nickUserOpponent = jObj.getString("opponent_login");
                        String avatarNameOpponent = jObj.getString("opponent_avatarName");

                        // Each count is shown as a localized label followed directly by the
                        // server's string, with no separator added here.
                        winTextUser.setText(activity.getString(R.string.winsText) + winCount);
                        loseTextUser.setText(activity.getString(R.string.loseText) + loseCount);
                        rawTextUser.setText(activity.getString(R.string.rawText) + rawCount);
                        nickUserTextUser.setText(nickUser);
                        // Avatar URL is the avatar directory plus the file name from the response.
                        avatarImageUser.setImageUrl(AppConfig.URL_AVATARS_DIR + avatarName, imageLoader);

                        winTextOpponent.setText(activity.getString(R.string.winsText) + winCountOpponent);
                        loseTextOpponent.setText(activity.getString(R.string.loseText) + loseCountOpponent);
                        rawTextOpponent.setText(activity.getString(R.string.rawText) + rawCountOpponent);
                        nickUserTextOpponent.setText(nickUserOpponent);
                        avatarImageOpponent.setImageUrl(AppConfig.URL_AVATARS_DIR + avatarNameOpponent, imageLoader);
                    } else {
                        // The message is read and discarded; if the key is missing, JSONException
                        // skips the relaunch below.
                        jObj.getString("error_msg");
                        // Starts a copy of the activity's own intent and finishes the current
                        // activity, so the screen reloads from scratch.
                        Intent intent = new Intent(activity.getIntent());
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure or timeout only shows a toast; the views keep their previous
                // content.
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        })

        {
            // Volley sends these parameters only as a body for POST and PUT, so this empty map
            // adds nothing to the GET; the battle id travels in the URL.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // A local handler shadows the field here; the stored user id becomes the
                // Authorization header when Volley builds the headers.
                SQLiteHandler db = new SQLiteHandler(activity);
                String keyId = db.getUserDetails().get("id");
                headers.put("Authorization", keyId);

                return headers;
            }
        };

        //Ustawiam timeOut na 15 sekund, zero powtórzeń
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Bierzemy info o rundzie
     */
    public void setRoundPanel2(final int battleId, final Button playBattle, final LinearLayout[] meActualFights, final LinearLayout[] opponentActualFights, final TextView userPoints, final TextView opponentPoints, final LinearLayout linearResult, final LinearLayout linearPlaybox, final TextView textResult, final TextView timeToEnd, final TextView whoTurn) {
        String tag_string_req = "req_statistic_user";
        // The round-info URL is joined to the battle id with no slash, unlike in setUsersDetails.
        final StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.URL_GET_ROUND_INFO + battleId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // With error set the response is ignored: no view changes and winText keeps
                    // its old value.
                    if (!error) {

                        // win is "none" while the battle is open; any other value counts as
                        // finished and is shown as the result text.
                        String win = jObj.getString("win");
                        if(!win.equals("none")){
                            // setFinished runs in both branches before any button method, because
                            // setOffPlayButton and setOnPlayButton read winText without a null
                            // check.
                            setFinished(win);
                            // Finished battle: the result panel replaces the play box and no
                            // countdown starts.
                            setResultText(linearResult,linearPlaybox,textResult,win,whoTurn,timeToEnd);
                        }else {
                            setFinished(win);
                            linearPlaybox.setVisibility(View.VISIBLE);
                            // The server gives the remaining time in seconds.
                            int timeLeft = jObj.getInt("timeToEnd");
                            // Seconds become milliseconds, with a one-second tick. Calling this
                            // method again starts another timer, and the field then refers only to
                            // the newest one, which is the only one cancelTimer can reach.
                            countDownTimer = new CountDownTimer((timeLeft*1000), 1000) {

                                public void onTick(long millisUntilFinished) {
                                    // Splits the remaining time into whole hours, minutes left
                                    // after the hours, and seconds left after the minutes. For
                                    // example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
                                    // 3725 − 3720 = 5 seconds, shown as 01:02:05.
                                    timeToEnd.setText(""+String.format(FORMAT,
                                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));


                                }

                                public void onFinish() {
                                    // When the countdown reaches zero, the label shows the fixed
                                    // end text and the turn label is cleared to a dash.
                                    timeToEnd.setText("Koniec");
                                    whoTurn.setText("-");
                                }
                            }.start();
                        }

                        // questions must hold at least as many entries as meActualFights has
                        // slots. A shorter array throws JSONException partway through, which
                        // leaves the earlier slots coloured and the point labels unset.
                        JSONArray questionsArray = jObj.getJSONArray("questions");

                        // Running totals over the slots seen so far: answered questions for each
                        // side, and correct answers for the score labels.
                        int meActualFightsCount=0;
                        int opponentActualFightsCount=0;
                        int userPointsCount = 0;
                        int opponentPointsCount=0;

                        // opponentActualFights must be at least as long as meActualFights, since
                        // both are indexed by i.
                        for (int i = 0; i < meActualFights.length; i++) {
                            JSONObject question = questionsArray.getJSONObject(i);
                            int userDone = question.getInt("user_done");
                            int opponentDone = question.getInt("opponent_done");
                            int userPointQuestion = question.getInt("user_points");
                            int opponentPointQuestion = question.getInt("opponent_points");
                            // Tells which side this user plays and picks which turn table below
                            // applies.
                            String userColumn = question.getString("user_column");

                            // done == 1 counts as answered; points == 1 then picks the well
                            // selector and any other value the bad one, while an unanswered slot
                            // gets the empty style.
                            if(userDone==1){
                                meActualFightsCount++;
                                if(userPointQuestion==1){
                                    userPointsCount++;
                                    meActualFights[i].setBackgroundResource(R.drawable.button_well_selector);
                                }else{
                                    meActualFights[i].setBackgroundResource(R.drawable.button_bad_selector);
                                }
                            }else{
                                meActualFights[i].setBackgroundResource(R.drawable.button_empty_question);
                            }

                            if(opponentDone==1){
                                opponentActualFightsCount++;
                                if(opponentPointQuestion==1){
                                    opponentPointsCount++;
                                    opponentActualFights[i].setBackgroundResource(R.drawable.button_well_selector);
                                }else{
                                    opponentActualFights[i].setBackgroundResource(R.drawable.button_bad_selector);
                                }
                            }else{
                                opponentActualFights[i].setBackgroundResource(R.drawable.button_empty_question);
                            }

                            // The button is set inside the loop from the running totals, so each
                            // pass overwrites the last one and only the totals after the final
                            // slot decide its state.
                            if(userColumn.equals("user_1")) {
                                // As user_1 (pairs given as user:opponent), the button is enabled
                                // when the user has answered nothing, or at 3:6, 6:6, 9:12 and
                                // 12:12. Every other pair disables it except 15:15, which leaves
                                // it untouched; for example 3:6 enables and 3:3 disables.
                                if (meActualFightsCount == 0) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 3 && opponentActualFightsCount == 0) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 3 && opponentActualFightsCount == 3) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 3 && opponentActualFightsCount == 6) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 6 && opponentActualFightsCount == 6) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 9 && opponentActualFightsCount == 6) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 9 && opponentActualFightsCount == 9) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 9 && opponentActualFightsCount == 12) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 12 && opponentActualFightsCount == 12) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 15 && opponentActualFightsCount == 12) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount != 15 || opponentActualFightsCount != 15) {
                                    // when both players answered all 15 questions the button is left as it is
                                    setOffPlayButton(playBattle, whoTurn);
                                }
                            }else{
                                // As the other player (user:opponent), the button is enabled only
                                // at 0:3, 3:3, 6:9, 9:9 and 12:15; all other pairs, including 0:0
                                // and 15:15, disable it.
                                if (meActualFightsCount == 0 && opponentActualFightsCount == 0) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 0 && opponentActualFightsCount == 3) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 3 && opponentActualFightsCount == 3) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 6 && opponentActualFightsCount == 3) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 6 && opponentActualFightsCount == 6) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 6 && opponentActualFightsCount == 9) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 9 && opponentActualFightsCount == 9) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 12 && opponentActualFightsCount == 9) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 12 && opponentActualFightsCount == 12) {
                                    setOffPlayButton(playBattle, whoTurn);
                                } else if (meActualFightsCount == 12 && opponentActualFightsCount == 15) {
                                    setOnPlayButton(playBattle, whoTurn);
                                } else {
                                    setOffPlayButton(playBattle, whoTurn);
                                }
                            }

                        }
                        // The totals count correct answers over all slots and are written only
                        // after the whole loop completes.
                        userPoints.setText(String.valueOf(userPointsCount));
                        opponentPoints.setText(String.valueOf(opponentPointsCount));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String keyId = db.getUserDetails().get("id");
                headers.put("Authorization", keyId);

                return headers;
            }
        };
        //Ustawiam timeOut na 15 sekund, zero powtórzeń
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Shows the result panel in place of the play box and writes the raw win value as the result
     * text; the end and dash labels match what the countdown's onFinish shows.
     */
    private void setResultText(LinearLayout linearResult,LinearLayout linearPlaybox, TextView textResult, String win,TextView whoTurn,TextView timeToEnd){
        linearResult.setVisibility(View.VISIBLE);
        linearPlaybox.setVisibility(View.GONE);
        textResult.setText(win);
        timeToEnd.setText("Koniec");
        whoTurn.setText("-");
    }


    /**
     * Blokuj przycisk
     */
    public void setOffPlayButton(Button playBattle, TextView whoTurn) {
        // Greys out the button with the empty-question look and a fixed waiting label, and
        // disables it.
        playBattle.setBackgroundResource(R.drawable.button_empty_question);
        playBattle.setEnabled(false);
        playBattle.setText("Oczekiwanie");
        playBattle.setTextColor(Color.WHITE);
        // Requires setFinished to have run, since winText is dereferenced; a finished battle
        // clears the turn label to a dash instead of naming whose move it is.
        if(!winText.equals("none")){
            whoTurn.setText("-");
        }else{
            whoTurn.setText("Ruch przeciwnika");
        }
    }

    /**
     * Ustaw przycisk na aktywny
     */
    public void setOnPlayButton(Button playBattle, TextView whoTurn) {
        // Re-enables the button with the true selector style and a fixed play label.
        playBattle.setBackgroundResource(R.drawable.button_true_selector);
        playBattle.setEnabled(true);
        playBattle.setText("Graj");
        playBattle.setTextColor(Color.WHITE);
        // Same winText precondition as setOffPlayButton; an open battle shows the user's-turn
        // text.
        if(!winText.equals("none")){
            whoTurn.setText("-");
        }else {
            whoTurn.setText("Twój ruch");
        }
    }

    /**
     * Metoda anuluje bitwe
     */
    public void cancelBattle(final int battleId, final String opponentId) {
        String tag_string_req = "req_statistic_user";
        // A fresh handler replaces the field; getHeaders below reads the user id from it when the
        // request is sent.
        db = new SQLiteHandler(activity);
        // POST to the cancel URL; opponentId and battleId go in the form body built by getParams.
        final StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_CANCEL_BATTLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Both outcomes relaunch the activity with its own intent and finish the
                    // current one; only a JSON failure, including a missing error_msg, leaves the
                    // screen as it is.
                    if (!error) {
                        Intent intent = new Intent(activity.getIntent());
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        jObj.getString("error_msg");
                        Intent intent = new Intent(activity.getIntent());
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed or timed-out cancel only shows a toast and does not reload the battle
                // screen.
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();
                params.put("opponentId", opponentId);
                // The battle id is sent as its decimal string.
                params.put("battleId", String.valueOf(battleId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String keyId = db.getUserDetails().get("id");
                headers.put("Authorization", keyId);

                return headers;
            }
        };
        //Ustawiam timeOut na 15 sekund, zero powtórzeń
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * Pobiera czy bitwa zakonczona
     */
    public static String getFinished() {
        // Returns null until setFinished first runs.
        return winText;
    }

    /**
     * Ustawia czy bitwa zakonczona
     */
    public static void setFinished(String finished) {
        // Visible to all instances because the field is static.
        winText = finished;
    }

    @Override
    public void cancelTimer(){
        // Cancels only while the last setFinished recorded an open battle; the constant-first
        // equals means a null winText just skips the cancel.
        if("none".equals(getFinished())) {
            // Null until an open-battle response has started a countdown.
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
        }
    }
}
