/*
 * Ranking screen with two tabs: players ordered by total points and players ordered by best
 * single-game score. onCreate binds views, checks connectivity, animates the panel and calls
 * fetchRanking. fetchRanking makes one GET request whose JSON reply carries both lists. Each list
 * fills with Player rows numbered from 1, and bestGameList is shown once loaded. Tapping a tab
 * replaces the list adapter and restyles the tabs, and pointsText switches between the user's
 * total points and top score. The id field keeps the id from the server reply and passes it to
 * each new RankingListAdapter.
 */
package com.zenrazo.cartoonchallenge.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.adapter.RankingListAdapter;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa dzialajaca jako ranking. Zwykle bedzie widać
 * ranking najepszego gracza.
 *
 * Wszystkie trzy metody odpowiedzialne sa za obsluge
 * rankingow to:
 * (1)fetchRanking()
 * (2)selectBestGame()
 * (3)selectBestPlayer()
 */

public class RankingActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = RankingActivity.class.getSimpleName();
    /**
     * Filled with one Player per playersTopScore entry, in the order the server sends them.
     */
    private List<Player> bestGameList = new ArrayList<>();
    /**
     * Filled with one Player per playersPoints entry, in the order the server sends them.
     */
    private List<Player> bestPlayerList = new ArrayList<>();
    private RankingListAdapter adapter;
    private ListView listView;
    private AppController app;
    private ProgressDialog pDialog;
    private TextView bestGameText;
    private TextView bestGamePlayerText;
    /**
     * Holds the user's total points from the reply; selectBestGame displays it.
     */
    private int points;
    /**
     * Holds the user's best score from the reply; it is displayed right after loading and by
     * selectBestPlayer.
     */
    private int topScore;
    private TextView pointsText;
    private Typeface carterOne;
    private Button buttonBack;
    private RelativeLayout bgimg;
    private LinearLayout mainPanelLinear;
    private InternetChecker internetChecker;
    /**
     * Stays 0 until a successful fetch calls setAdapter with the id from the reply; later tab
     * switches pass it back in.
     */
    private int id;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_test);
        // The font must load before bindActivity, which applies it to pointsText; in the reverse
        // order a null typeface would be applied.
        carterOne = Typeface.createFromAsset(getAssets(),"fonts/CarterOne.ttf");
        bindActivity();
        internetChecker = new InternetChecker(this);
        internetChecker.checkAndNavigate();
        app = (AppController) getApplication();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);

        bestGameText.setOnClickListener(this);
        bestGamePlayerText.setOnClickListener(this);
        buttonBack.setOnClickListener(this);

        pDialog = new ProgressDialog(this);

        slideDownMainPanelonStart();
        slideBackButton();
        // fetchRanking only enqueues the request, so selectBestPlayer runs before any data arrives
        // and pointsText shows topScore's default 0 until the response updates it.
        fetchRanking();
        selectBestPlayer();
    }

    private void setAdapter(List<Player> list, int id) {
        // The id is stored so that later tab switches, which pass the field back in, keep the same
        // value.
        this.id=id;
        // Each switch builds a new adapter over the chosen list instead of changing the current
        // adapter's data.
        adapter = new RankingListAdapter(this,list,id);
        listView.setAdapter(adapter);
    }

    private void bindActivity(){
        listView=(ListView) findViewById(R.id.list);
        bestGameText = (TextView) findViewById(R.id.bestGameButton);
        bestGamePlayerText = (TextView) findViewById(R.id.bestGamePlayerButton);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        pointsText = (TextView) findViewById(R.id.pointsText);
        mainPanelLinear= (LinearLayout)findViewById(R.id.mainPanelLinear);
        pointsText.setTypeface(carterOne);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    private void hidePDialog() {
        // Checking for null and then clearing the field makes repeated calls harmless; both the
        // response handler and onDestroy call this method.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // No explicit finish here; super.onBackPressed finishes the activity through the default
        // back handling.
        Intent intent = new Intent(RankingActivity.this,MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Example: after a reply with points 120 and top_score 40, tapping this text shows
        // bestPlayerList and pointsText shows 120; tapping bestGameText shows bestGameList and
        // pointsText shows 40.
        if(view == bestGamePlayerText) {
            setAdapter(bestPlayerList,id);
            selectBestGame();
        }else if(view == bestGameText) {
            setAdapter(bestGameList,id);
            selectBestPlayer();
        }else if(view == buttonBack) {
            // finish is not called here, so this activity stays on the back stack under the new
            // MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void slideDownMainPanelonStart(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelLinear ,
                "translationY", -1500, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void slideBackButton() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonBack,
                "translationX", -300, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    /**
     * Metoda pobiera dane rankingu z serwera.
     * Używa kolejki Volley z singletonu AppController.
     *
     * Dane JSON sa zamieniane na obiekty Player i dodawane do list.
     */

    private void fetchRanking() {
        String tag_string_req = "req_points";

        StringRequest strReq = new
                StringRequest(Request.Method.GET, AppConfig.URL_GET_RANKING, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before parsing, so it goes away even if parsing
                        // throws.
                        hidePDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            // count produces 1-based rank strings in list order, so three entries
                            // get "1", "2" and "3". It is reset to 1 before the second list is
                            // read.
                            int count = 1;
                            if (!error) {
                                // If any getInt or getJSONArray below throws, the rest of this
                                // block is skipped and the lists keep only the rows added so far.
                                points = jObj.getInt("points");
                                topScore = jObj.getInt("top_score");
                                pointsText.setText(String.valueOf(topScore));
                                // This local id hides the field; setAdapter below copies it into
                                // the field.
                                int id = jObj.getInt("id");
                                JSONArray playersPoints = jObj.getJSONArray("playersPoints");
                                for (int i = 0; i < playersPoints.length(); i++) {
                                    JSONObject jsonObject = playersPoints.getJSONObject(i);
                                    Player p = new Player();
                                    p.setId(jsonObject.getString("id"));
                                    // The server's image file name is appended to the avatar base
                                    // URL.
                                    p.setImageUrl(AppConfig.URL_AVATARS_MIN + jsonObject.getString("image"));
                                    p.setLogin(jsonObject.getString("login"));
                                    // The display label is built here, for example "Punkty 120".
                                    p.setPoints("Punkty " + jsonObject.getString("points"));
                                    p.setLp(String.valueOf(count));
                                    count++;
                                    // The lists are appended to and never cleared; fetchRanking
                                    // runs once per onCreate, so each list holds one copy of the
                                    // reply.
                                    bestPlayerList.add(p);
                                }
                                count = 1;
                                JSONArray playersTopScore = jObj.getJSONArray("playersTopScore");
                                for (int i = 0; i < playersTopScore.length(); i++) {
                                    JSONObject jsonObject = playersTopScore.getJSONObject(i);
                                    Player p = new Player();
                                    p.setImageUrl(AppConfig.URL_AVATARS_MIN + jsonObject.getString("image"));
                                    p.setLogin(jsonObject.getString("login"));
                                    p.setId(jsonObject.getString("id"));
                                    // This list is labelled from top_score instead of points, so
                                    // it reflects best single-game results.
                                    p.setPoints("Punkty " + jsonObject.getString("top_score"));
                                    p.setLp(String.valueOf(count));
                                    count++;
                                    bestGameList.add(p);
                                }
                                // bestGameList is the list shown once data has loaded.
                                setAdapter(bestGameList,id);
                            } else {
                                // The server's error_msg text is shown directly.
                                Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // adapter is still null if the error branch ran or parsing threw before
                        // setAdapter; the guard avoids a NullPointerException.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // A new SQLiteHandler is opened with the application context each time Volley asks
                // for headers.
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> header = db.getUserDetails();
                String userId = header.get("id");
                // The stored user id is sent as the raw Authorization value, the same as in the
                // options screen.
                headers.put("Authorization", userId);
                return headers;
            }
        };

        //Dodac zapytanie do kolejki zapytan Volley
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    private void selectBestGame(){
        // The listener is set again, as in onCreate. The player tab is styled off and the game tab
        // on, and pointsText shows the total points.
        bestGamePlayerText.setOnClickListener(this);
        bestGamePlayerText.setBackgroundResource(R.drawable.rankingbestplayeroff);
        pointsText.setText(String.valueOf(points));

        bestGameText.setOnClickListener(this);
        bestGameText.setBackgroundResource(R.drawable.rankingbestgameon);
    }
    private void selectBestPlayer(){
        // This mirrors selectBestGame: the player tab is styled on, the game tab off, and
        // pointsText shows topScore.
        bestGamePlayerText.setOnClickListener(this);
        bestGamePlayerText.setBackgroundResource(R.drawable.rankingbestplayeron);
        pointsText.setText(String.valueOf(topScore));

        bestGameText.setOnClickListener(this);
        bestGameText.setBackgroundResource(R.drawable.rankingbestgameoff);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in the options screen, any cancelled result triggers the connectivity re-check,
        // whatever the requestCode.
        if (resultCode == Activity.RESULT_CANCELED) {
            internetChecker.checkInResultActivity();
        }
    }
}
