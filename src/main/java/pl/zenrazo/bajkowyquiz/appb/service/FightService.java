/*
 * Drives a battle screen for the activity given to the constructor by sending Volley requests that
 * carry the locally stored user id as the Authorization header, then writing the JSON replies into
 * views the caller passes in. setUsersDetails fills both players' statistics and avatars.
 * setRoundPanel2 colours the per-question panels, sums the points, chooses whether the play button
 * is active and starts a countdown. cancelBattle posts a cancellation and restarts the activity.
 * The latest win value sits in a static field shared by all instances: setRoundPanel2 stores it
 * before the button helpers read it, and cancelTimer checks it.
 */
package pl.zenrazo.bajkowyquiz.appb.service;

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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.activity.FightActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

// SERWISY OBSŁUGUJĄCE EKRAN PODCZAS WALKI Z PRZECIWNIKIEM
public class FightService implements FightActivity.ICancelTimer{

    int minutes, seconds;
    /**
     * Hours, minutes and seconds, each padded to two digits, for the countdown display.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    private Activity activity;
    /**
     * Holds the timer from the most recent setRoundPanel2 reply in which the battle was still
     * running; cancelTimer can stop only this one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Static, so every FightService shares one value: the server's last win string, which is
     * "none" while the battle runs. It is null until setFinished is first called, and the two
     * button helpers call equals on it.
     */
    private static String winText;
    private SQLiteHandler db;
    /**
     * Fetched from the app-wide controller when the object is built, so avatar images in both
     * NetworkImageViews load through the shared loader.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Keeps the activity for strings, toasts and restarts, and opens a local database handler
     * through which the user id for request headers is read.
     */
    public FightService(Activity activity) {
        this.activity = activity;
        db = new SQLiteHandler(activity);
    }

    /*
    * POBIERZ DETALE ZWYCIĘSTW WYGRANYCH, PORAŻEK I REMISÓW
    * ORAZ AWATARA, I NAZWY UŻYTKOWNIKA I PRZECIWNIKA
     */
    public void setUsersDetails(
            int idBattle, TextView winText, TextView rawText
            , TextView loseText, TextView nickUserText, NetworkImageView avatarImage
            ,TextView winTextOpponent, TextView loseTextOpponent
            ,TextView rawTextOpponent, TextView nickUserTextOpponent
            ,NetworkImageView avatarImageOpponent)
    {

        // Each call replaces the handler from the constructor with a new one for the same
        // activity.
        db = new SQLiteHandler(activity);
        // Tag używany do anulowania żądania
        String tag_string_req = "req_statistic_user";
        // GET to the users-and-opponent endpoint, with a slash between the base URL and the battle
        // id. The reply is handled by the listener below, after this method has already returned.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_USERS_AND_OPPONENT + "/"+ idBattle, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A non-JSON body or a missing key throws JSONException. That exception is
                    // only printed, so any views not yet written keep their previous text.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Sprawdź ewentualne błędy
                    if (!error) {

                        // POBIERZ DANE JSON
                        String wins = jObj.getString("user_win");
                        String loses = jObj.getString("user_lose");
                        String raws = jObj.getString("user_raw");
                        String nickUser = jObj.getString("user_login");
                        String avatarName = jObj.getString("user_avatarName");

                        String winsOpponent = jObj.getString("opponent_win");
                        String losesOpponent = jObj.getString("opponent_lose");
                        String rawsOpponent = jObj.getString("opponent_raw");
                        String nickUserOpponent = jObj.getString("opponent_login");
                        String avatarNameOpponent = jObj.getString("opponent_avatarName");

                        //UŻTKOWNIK
                        winText.setText(activity.getString(R.string.winsText)+wins);
                        // Like the win line, each count is appended directly to its localized
                        // label with no separator.
                        loseText.setText(activity.getString(R.string.loseText)+loses);
                        rawText.setText(activity.getString(R.string.rawText)+raws);
                        nickUserText.setText(nickUser);
                        // The avatar URL is the avatars directory followed by the file name from
                        // the reply.
                        avatarImage.setImageUrl(AppConfig.URL_AVATARS_DIR+avatarName, imageLoader);

                        //PRZECIWNIK
                        winTextOpponent.setText(activity.getString(R.string.winsText)+winsOpponent);
                        loseTextOpponent.setText(activity.getString(R.string.loseText)+losesOpponent);
                        rawTextOpponent.setText(activity.getString(R.string.rawText)+rawsOpponent);
                        nickUserTextOpponent.setText(nickUserOpponent);
                        avatarImageOpponent.setImageUrl(AppConfig.URL_AVATARS_DIR+avatarNameOpponent, imageLoader);

                    } else {
                        // Pobierz kody błędów z interfejsu
                        jObj.getString("error_msg");
                        // When the server reports an error, the activity restarts with a copy of
                        // its own intent and the current instance is finished, so the whole screen
                        // reloads.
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
                // On a network failure or timeout the only effect is a long toast; no view is
                // changed.
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        }) {

            // Returns an empty map, so this request sends no parameters.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Builds its own database handler rather than using the db field. The stored user
                // id is sent as the raw Authorization value.
                SQLiteHandler dbHand = new SQLiteHandler(activity);
                String id = dbHand.getUserDetails().get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };
        /*ZWIĘKSZENIE CZASU ZAPYTANIA W KOMUNIKACIJ Z API I SERWEM
         */
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        15000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Dodaj żądanie do kolejki
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


    }
    /*
    NARYSOWANIE PUNKTÓW
    * */
    public void setRoundPanel2(int battleId,
                               final Button playButton,
                               LinearLayout[] meColor,
                               LinearLayout[] opponentColor,
                               TextView userPointsCurrent,
                               TextView opponentPointsCurrent,
                               final LinearLayout  linearResult,
                               final LinearLayout linearPlaybox,
                               final TextView resultText,
                               final TextView timeToEnd,
                               final TextView whoTurn)
    {
        // Tag używany do anulowania żądania
        String tag_string_req = "req_statistic_user";

        // The battle id is appended directly to the round-info URL, with no separator. The request
        // tag is the same string the other two requests use, so cancelling by that tag affects all
        // three. Like them, it has a 15 s timeout and no retries.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_ROUND_INFO +battleId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // TWOJE PUNKTY
                        int userPointsValue = 0;
                        // PUNKTY PRZECIWNIKA
                        int opponentPointsValue = 0;
                        // PRZYPISANIA PUNKTÓW UŻYTKOWNIKA
                        int myCount = 0;
                        // PRZYPISANIA PUNKTÓW PRZECIWNIKA
                        int opponnentCount = 0;
                        // The totals and counters are local to each reply, so every call
                        // recomputes them from the full questions array instead of adding to
                        // earlier results.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The flag is set here, not read from the reply, so the block below
                            // runs whenever the body parses.
                            boolean error = false;
                            if (!error) {
                                // win is "none" while the battle runs; any other string is treated
                                // as the final result. Both branches store it through setFinished
                                // before the loop below, because the button helpers compare it
                                // with "none".
                                String win = jsonObject.getString("win");
                                if(!win.equals("none")){
                                    // USTAW WYGRANĄ GRUPĘ UŻYTKOWNIKA
                                    // PO ZAKOŃCZENIU GRY
                                    FightService.setFinished(win);
                                    // The result panel replaces the play box, and this branch
                                    // starts no countdown.
                                    setResultText(linearResult,linearPlaybox,resultText,win,whoTurn,timeToEnd);
                                }else{
                                    // INNA RUNDA
                                    FightService.setFinished(win);
                                    linearPlaybox.setVisibility(View.VISIBLE);
                                    // timeToEnd is read in seconds and multiplied by 1000 to give
                                    // the timer's duration in milliseconds. The timer ticks once a
                                    // second.
                                    int timeToEndValue = jsonObject.getInt("timeToEnd");

                                    //pokazuje ile czasu zostało do końca rozgrywki
                                    countDownTimer = new CountDownTimer(timeToEndValue*1000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            // Splits the remaining time into whole hours, minutes
                                            // within the hour and seconds within the minute. For
                                            // example, 3 725 000 ms gives 1 h, 62 − 60 = 2 min and
                                            // 3725 − 3720 = 5 s, shown as 01:02:05.
                                            timeToEnd.setText("" + String.format(FORMAT,
                                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                                        }

                                        public void onFinish() {
                                            // When the countdown runs out, the view shows the end
                                            // text and no one's turn, as setResultText does for a
                                            // finished battle.
                                            timeToEnd.setText("Koniec");
                                            whoTurn.setText("-");
                                        }
                                    }.start();
                                }

                                // questions must have at least as many entries as meColor, and
                                // opponentColor is indexed with the same i. A shorter array throws
                                // JSONException, which is caught below, and the point totals are
                                // then never written.
                                JSONArray jsonArray = jsonObject.getJSONArray("questions");
                                for(int i = 0; i < meColor.length;i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // done and points are flags: only the value 1 counts, and any
                                    // other number is treated as not done or not scored.
                                    int myDone = object.getInt("user_done");
                                    int opponentDone = object.getInt("opponent_done");
                                    int myPoints = object.getInt("user_points");
                                    int opponentPoints = object.getInt("opponent_points");
                                    String  userColumn =object.getString("user_column");
                                    // przypisanie punktow dla uzytkownika
                                    // z bazy danych
                                    if(myDone==1){
                                        myCount++;
                                        // PUNKTOWANIE UŻYTKOWNIKA
                                        if(myPoints==1){
                                            userPointsValue++;
                                            meColor[i].setBackgroundResource(R.drawable.button_well_selector);
                                        }else{
                                            meColor[i].setBackgroundResource(R.drawable.button_bad_selector);
                                        }
                                    }else{
                                        meColor[i].setBackgroundResource(R.drawable.button_empty_question);
                                    }
                                    // przypisanie punktow dla przeciwnika
                                    // z bazy danych
                                    if(opponentDone==1) {
                                        opponnentCount++;
                                        // PUNKTOWANIE PRZECIWNIKA UŻYTKOWNIKA
                                        if(opponentPoints==1){
                                            opponentPointsValue++;
                                            opponentColor[i].setBackgroundResource(R.drawable.button_well_selector);
                                        }else{

                                            opponentColor[i].setBackgroundResource(R.drawable.button_bad_selector);
                                        }
                                    }else{
                                        opponentColor[i].setBackgroundResource(R.drawable.button_empty_question);
                                    }
                                    // GDY UŻYTKOWNIK JEST z pierwszej listy
                                    if(userColumn.equals("user_1")){

                                        if (myCount == 0) {
                                            // User 0 : 0
                                            // Opponent 0 : 0
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 3) && (opponnentCount == 0)) {
                                            // 3 : 0
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 3) && (opponnentCount == 3)) {
                                            // 3 : 3
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 3) && (opponnentCount == 6)) {
                                            // 3 : 6
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 6) && (opponnentCount == 6)) {
                                            // 6 : 6
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 9) && (opponnentCount == 6)) {
                                            // 9 : 6
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 9) && (opponnentCount == 9)) {
                                            // 9 : 9
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 9) && (opponnentCount == 12)) {
                                            // 9 : 12
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 12) && (opponnentCount == 12)) {
                                            // 12 : 12
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 15) && (opponnentCount == 12)) {
                                            // 15 : 12
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if ((myCount == 15) && (opponnentCount == 15)) {
                                            // 15 : 15 - bez zmian
                                        } else {
                                            // Any pair not listed above disables the button,
                                            // including the odd counts reached partway through the
                                            // loop.
                                            setOffPlayButton(playButton, whoTurn);
                                        }

                                    }else {
                                        // Here the opponent opens. This side waits at 0 : 0 and
                                        // plays once the opponent has three. It is still on at 3 :
                                        // 3, waits at 6 : 3 and 6 : 6 until the opponent reaches
                                        // 9, and follows the same pattern up to 12 : 15. Unlike
                                        // the user_1 branch, no pair leaves the state unchanged.
                                        if (myCount == 0 && (opponnentCount == 0)) {
                                            // User 0 : 0
                                            // Opponent 0 : 0
                                            setOffPlayButton(playButton, whoTurn);
                                        }else if (myCount == 0 && (opponnentCount == 3)) {
                                            // User 0 : 3
                                            // Opponent 0 : 3
                                            setOnPlayButton(playButton, whoTurn);
                                        }else if (myCount == 3 && (opponnentCount == 3)) {
                                            // User 3 : 3
                                            // Opponent 3 : 3
                                            setOnPlayButton(playButton, whoTurn);
                                        }else if (myCount == 6 && (opponnentCount == 3)) {
                                            // User 6 : 3
                                            // Opponent 6 : 3
                                            setOffPlayButton(playButton, whoTurn);
                                        }else if (myCount == 6 && (opponnentCount == 6)) {
                                            // User 6 : 6
                                            // Opponent 6 : 6
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if (myCount == 6 && (opponnentCount == 9)) {
                                            // User 6 : 9
                                            // Opponent 6 : 9
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if (myCount == 9 && (opponnentCount == 9)) {
                                            // 9 : 9
                                            setOnPlayButton(playButton, whoTurn);
                                        } else if (myCount == 12 && (opponnentCount == 9)) {
                                            // 12 : 9
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if (myCount == 12 && (opponnentCount == 12)) {
                                            // 12 : 12
                                            setOffPlayButton(playButton, whoTurn);
                                        } else if (myCount == 12 && (opponnentCount == 15)) {
                                            // 12 : 15
                                            setOnPlayButton(playButton, whoTurn);
                                        } else {
                                            setOffPlayButton(playButton, whoTurn);
                                        }
                                    }
                                }
                                // DETALE DO WYŚWIETLENIA OBECNYCH PUNKTÓW UŻYTKOWNIKA I PRZECIWNIKA
                                userPointsCurrent.setText(String.valueOf(userPointsValue));
                                // Each total counts only answered questions scored 1. For example,
                                // three answered questions with points 1, 0, 1 show 2.
                                opponentPointsCurrent.setText(String.valueOf(opponentPointsValue));

                            }
                        } catch (JSONException e) {
                            // The exception is only printed. Panels already coloured earlier in
                            // this reply stay as they are.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Reads the user id through the db field when Volley builds the headers, not when
                // the request is created, so a handler replaced in between is the one used.
                String id = db.getUserDetails().get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };
        /*ZWIĘKSZENIE CZASU ZAPYTANIA W KOMUNIKACIJ Z API I SERWEM
         */
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        15000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Dodaj żądanie do kolejki
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }
    /*
    USTAWIENIE WYSWIETLENIA USTAWIENIA WYGRANEJ
    *GRUPY PO ZAKOŃCZENIU WALKI
    * */
    private void setResultText(LinearLayout linearResult,
                               LinearLayout linearPlaybox,
                               TextView resultText,
                               String win,
                               TextView whoTurn,
                               TextView timeToEnd)
    {
        // Shows the result panel instead of the play box, displays the server's win string as it
        // was received, and writes the same end text and turn marker as the countdown's finish.
        linearResult.setVisibility(View.VISIBLE);
        linearPlaybox.setVisibility(View.GONE);
        resultText.setText(win);
        timeToEnd.setText("Koniec");
        whoTurn.setText("-");
    }
    /*ustaw nieklikalny button partii
    * nr partii gry
    * */
    public void setOffPlayButton(Button button,TextView whoTurn){
        // Requires winText to be set by setFinished first, because equals is called on it. Once
        // the battle is decided, the turn line shows "-" instead of the opponent's-move text.
        button.setBackgroundResource(R.drawable.button_empty_question);
        button.setEnabled(false);
        button.setText("Oczekiwanie");
        button.setTextColor(Color.WHITE);
        if(!winText.equals("none")){
            whoTurn.setText("-");
        }else{
            whoTurn.setText("Ruch przeciwnika");
        }

    }
    /*ustaw klikalny button partii
    * nr partii gry
    * */
    public void setOnPlayButton(Button button,TextView whoTurn){
        // Mirrors setOffPlayButton: it enables the button with the play label and has the same
        // requirement that winText is already set.
        button.setBackgroundResource(R.drawable.button_true_selector);
        button.setEnabled(true);
        button.setText("Graj");
        button.setTextColor(Color.WHITE);
        if(!winText.equals("none")){
            whoTurn.setText("-");
        }else{
            whoTurn.setText("Twój ruch");
        }

    }
    /*
    ANULOWANIE WALKI I PONOWNE URUCHOMIENIE EKRANU
    * */
    public void cancelBattle(final int battleId, final String  opponentId){
        // Tag używany do anulowania żądania
        String tag_string_req = "req_statistic_user";
        // Replaces the database handler; getHeaders below reads the user id through this new one.
        db = new SQLiteHandler(activity);
        // POST to the cancel endpoint. The server's success and error replies are handled the same
        // way, by restarting the activity with a copy of its intent. Only a network failure leaves
        // the screen unchanged, with a toast.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CANCEL_BATTLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Sprawdź ewentualne błędy
                    if (!error) {

                        Intent intent = new Intent(activity.getIntent());
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // POBIERZ KOD BŁĘDÓW ADPOWIEDZI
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
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Zgłaszanie parametrów dla posta
                Map<String, String> params = new HashMap<String, String>();
                // Both values are sent as form strings; the battle id is converted to its decimal
                // text, so 42 is sent as "42".
                params.put("opponentId",opponentId);
                params.put("battleId",String.valueOf(battleId));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String id = db.getUserDetails().get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };
        /*ZWIĘKSZENIE CZASU ZAPYTANIA W KOMUNIKACIJ Z API I SERWEM
         */
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        15000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Dodaj żądanie do kolejki
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Returns null until the first setRoundPanel2 reply has stored a value.
     */
    public static String getFinished() {
        return winText;
    }

    public static void setFinished(String finished) {
        winText=finished;
    }


    /**
     * Compares against the literal, so a null state is not treated as running. The countdown is
     * stopped only while the battle is unfinished, and only the timer held in the field is
     * cancelled.
     */
    @Override
    public void cancelTimer() {
        if("none".equals(getFinished())){

            // ZATRZYMAJ TIMER KOŃCA RUNDY GDY RUNDA ZOSTAJE PRZERWANA
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }

        }
    }

}
