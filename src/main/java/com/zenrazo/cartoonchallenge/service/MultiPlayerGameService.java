/*
 * Fetches multiplayer data from the game server with Volley and turns it into views inside the
 * hosting activity: one call fills a set of statistic widgets, one builds clickable battle boxes
 * in two containers, and one asks the server to start a new battle. Every request sends the
 * locally stored user id as its Authorization header and uses a 15 second timeout with no retries.
 * Responses arrive in Volley listeners that touch the activity's views directly. Boxes are only
 * ever appended to the containers, so calling setOpponentList again adds a second copy of each
 * box. Clicking a box or starting a fight opens FightActivity with the battle and opponent ids and
 * finishes the current activity.
 */
package com.zenrazo.cartoonchallenge.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zenrazo.cartoonchallenge.model.MultiplayerPlayerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the multiplayer battle lists and user statistics views
 */
public class MultiPlayerGameService {

    /**
     * Name of the concrete class, kept for log tagging.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Reassigned to a fresh SQLiteHandler by setStatisticUser and setOpponentList; it is the
     * source of the user details read when the opponent list listener is built.
     */
    private SQLiteHandler db;
    /**
     * Loaded once in initView from the assets folder and shared by every text view the box
     * builders create.
     */
    private Typeface fakeFont;
    /**
     * Container that receives boxes built by addNewBoxPlayerFinished; it is looked up in the
     * activity layout, so it is null if the layout has no R.id.playerBox view.
     */
    private LinearLayout playerBoxLayout;
    /**
     * Container that receives boxes built by addNewBoxPlayer, looked up by R.id.playerBoxFinished.
     */
    private LinearLayout playerBoxFinishedLayout;
    /**
     * Shared image loader from the application singleton, passed to every NetworkImageView so
     * avatar downloads go through one cache.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Hosting activity; its views, resources and intents are used by all methods, and several
     * callbacks finish it.
     */
    private Activity activity;

    /**
     * Intent extra keys read by FightActivity for the battle id and the opponent id.
     */
    public static final String FIGHT_ID = "fight_id";
    public static final String OPPONENT_ID = "opponent_id";
    /**
     * Only value addListToView acts on; any other flag makes it render nothing.
     */
    public static final int FLAG_FINISHED = 1;

    /**
     * The activity must already have its content view set, because initView looks up the
     * containers immediately.
     */
    public MultiPlayerGameService(Activity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * Resolves both box containers and the custom font once, so later box builders can reuse them.
     */
    private void initView(){
        playerBoxLayout = (LinearLayout) activity.findViewById(R.id.playerBox);
        playerBoxFinishedLayout = (LinearLayout) activity.findViewById(R.id.playerBoxFinished);
        // Throws at runtime if the font asset is absent, so construction fails before any request
        // is made.
        fakeFont = Typeface.createFromAsset(activity.getAssets(),"fonts/expressway.ttf");
    }


    /**
     * Method to set user statistics in the given views
     * @param winText
     * @param loseText
     * @param rawText
     */
    public void setStatisticUser(final TextView winText, final TextView loseText, final TextView rawText, final TextView nickUserText, final NetworkImageView avatarImage)
    {
        // Fresh handler for this call; the request's header callback below replaces it again when
        // Volley builds the headers.
        db = new SQLiteHandler(activity);

        // Tag used to cancel the request
        String tag_string_req = "req_statistic_user";


        // GET request with no body; the server identifies the user only through the Authorization
        // header built in getHeaders.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_STATISTIC_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key throws JSONException and the catch block only prints
                    // it, so none of the widgets change.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // All five fields must be present; if any getString throws, the widgets
                        // set before it keep their new values and the rest stay as they were.
                        String wins = jObj.getString("win");
                        String loses = jObj.getString("lose");
                        String raws = jObj.getString("raw");
                        String nickUser = jObj.getString("login");
                        String avatarName = jObj.getString("avatarName");

                        //ustawianie wartosci na textach i obrazkach
                        winText.setText(wins);
                        loseText.setText(loses);
                        rawText.setText(raws);
                        nickUserText.setText(nickUser);
                        // The avatar URL is the configured directory plus the file name from the
                        // server, for example a directory ending in a slash plus "cat.png".
                        avatarImage.setImageUrl(AppConfig.URL_AVATARS_DIR + avatarName, imageLoader);
                    } else {
                        // Error in statistic. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // Copies the current intent, starts the same screen again and finishes
                        // this instance, so an error reply reloads the screen instead of showing
                        // statistics.
                        Intent intent = new Intent(activity.getIntent());
                        activity.startActivity(intent);
                        activity.finish();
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Runs on Volley's side when the request is prepared, reading the stored user map
                // again so the header reflects the current local login.
                db = new SQLiteHandler(activity);
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                // The header value is the raw stored user id with no scheme prefix; the server is
                // expected to accept that form.
                headers.put("Authorization", id);
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        // The retry policy set just before this gives a 15000 ms timeout, zero retries and a
        // backoff multiplier of 1.0, so a slow server yields one failure callback.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }



    /**
     * Download opponent list from server to user
     */
    public void setOpponentList() {
        // Refreshed handler whose user details are read when the response listener below is
        // created.
        db = new SQLiteHandler(activity);

        // Created but never filled; only the second list collects models for sorting.
        List<MultiplayerPlayerModel> waitingPLayerList = new ArrayList<>();
        // Collects entries from the "battles" array so they can be sorted before being turned into
        // boxes.
        List<MultiplayerPlayerModel> finishedPLayerList = new ArrayList<>();
        // Tag used to cancel the request
        String tag_string_req = "req_statistic_user";

        // Same tag string as the statistics request, so cancelling by that tag affects both
        // requests.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_OPPONENT,
                new Response.Listener<String>() {
                    // Field initializer of the anonymous listener, so it runs once when
                    // setOpponentList builds the request, not when the response arrives.
                    HashMap<String, String> userMap = db.getUserDetails();
                    String userLogin = userMap.get("login");
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Both arrays are required; if either key is missing the whole
                            // response is dropped by the catch block and no boxes are added.
                            JSONArray battles = jObj.getJSONArray("battles");
                            JSONArray battlesFinished = jObj.getJSONArray("battlesFinished");
                            //jesli jest tworzenie listy z pojedynkami które jeszcze sie nie zakonczyly
                            if(battles.length() > 0)
                            {
                                // Each entry needs every key read below; one malformed entry
                                // throws and stops the loop, so entries already collected are
                                // never rendered.
                                for(int i = 0; i<battles.length(); i++)
                                {
                                    JSONObject battleObject = battles.getJSONObject(i);
                                    int id = battleObject.getInt("id");
                                    int opponentId = battleObject.getInt("opponent_id");
                                    String userPoints = battleObject.getString("user_points");
                                    String opponentName = battleObject.getString("opponent_name");
                                    String opponentAvatar = battleObject.getString("opponent_avatar_name");
                                    String opponentPoints = battleObject.getString("opponent_points");
                                    String status = battleObject.getString("status");

                                    // Only the id, opponent id, name, avatar and status reach the
                                    // model; point values are read but not stored.
                                    finishedPLayerList.add(new MultiplayerPlayerModel(
                                            id,
                                            opponentId,
                                            opponentName,
                                            opponentAvatar,
                                            status
                                    ));
                                }
                                // Entries from "battles" are sorted and drawn into playerBoxLayout
                                // through addNewBoxPlayerFinished.
                                addListToView(finishedPLayerList,FLAG_FINISHED);
                            }

                            //jesli jest tworzenie listy z pojedynkami ktore juz sie zakonczyly
                            if(battlesFinished.length() > 0)
                            {
                                // Entries from "battlesFinished" are drawn one by one in server
                                // order, with no sorting.
                                for(int i = 0; i<battlesFinished.length(); i++)
                                {
                                    JSONObject battleObject = battlesFinished.getJSONObject(i);
                                    int id = battleObject.getInt("id");
                                    String userPoints = battleObject.getString("user_points");
                                    int opponentId = battleObject.getInt("opponent_id");
                                    String opponentName = battleObject.getString("opponent_name");
                                    String opponentAvatar = battleObject.getString("opponent_avatar_name");
                                    String opponentPoints = battleObject.getString("opponent_points");
                                    String status = battleObject.getString("status");

                                    // The label shown in the box is just the opponent's name.
                                    String opponentAndUser = opponentName;

                                    // Each entry becomes a box in playerBoxFinishedLayout as soon
                                    // as it is parsed, so a later malformed entry leaves earlier
                                    // boxes on screen.
                                    addNewBoxPlayer(id, opponentId, opponentAndUser, opponentAvatar, status);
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
                // Any network failure or timeout shows the generic connection message from
                // resources.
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
                SQLiteHandler db = new SQLiteHandler(activity);
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Throws a new battle and opens its overview
     */
    public void throwFight() {
        // Tag used to cancel the request
        String tag_string_req = "req_throw_fight";

        // POST with no body parameters; the server picks the opponent and returns the new battle's
        // ids.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_THROW_FIGHT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Missing "error" key throws and is only printed, leaving the user on
                            // the current screen with no message.
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                // On success the returned ids are passed to FightActivity; if
                                // either key is missing the JSONException is caught before the
                                // activity starts.
                                Intent intent = new Intent(activity, FightActivity.class);
                                intent.putExtra(FIGHT_ID, jObj.getInt("battle_id"));
                                intent.putExtra(OPPONENT_ID, jObj.getInt("opponent_id"));
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                // Server side refusals show the server's own message text.
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built with a local handler, unlike setStatisticUser, so the db field is not
                // touched.
                HashMap<String, String> headers = new HashMap<String, String>();
                SQLiteHandler db = new SQLiteHandler(activity);
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        // Uses the same 15 second, no retry policy as the other two requests.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Only FLAG_FINISHED does anything; another flag returns without adding views.
     */
    private void addListToView(List<MultiplayerPlayerModel> list, int flag)
    {
        if(flag == FLAG_FINISHED)
        {
            // Sorts in place using the natural ordering that MultiplayerPlayerModel defines, so
            // the box order follows that comparison rather than the server's order.
            Collections.sort(list);
            for(MultiplayerPlayerModel model : list)
            {
                // Each sorted model becomes a box in playerBoxLayout, appended in sorted order.
                addNewBoxPlayerFinished(
                        model.getId(),
                        model.getOpponentId(),
                        model.getOpponentName(),
                        model.getAvatarName(),
                        model.getStatus()
                );
            }
        }
    }

    /**
     * Method to set new box with user avatar and him opponent
     * @param login
     */
    public void addNewBoxPlayer(int id, int opponentId, String login, String avatarName, String status) {

        //dynamiczne tworzenie paska loginu
        RelativeLayout newLinear = new RelativeLayout(activity);
        // Builds the box style used for entries that land in playerBoxFinishedLayout.
        newLinear.setBackgroundResource(R.drawable.finished_battles);
        newLinear.setPadding(20, 20, 0, 5);
        // The battle id doubles as the view id of both the box and its avatar; the RIGHT_OF rule
        // below is resolved among the box's children, where the avatar carries that id.
        newLinear.setId(id);
        // The listener captures id and opponentId, which are effectively final, so each box opens
        // its own battle.
        newLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FightActivity.class);
                intent.putExtra(FIGHT_ID,id);
                intent.putExtra(OPPONENT_ID,opponentId);
                activity.startActivity(intent);
                // Finishing the list screen means returning from FightActivity does not land on
                // this stale list.
                activity.finish();
            }
        });

        RelativeLayout.LayoutParams newLinearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        newLinear.setLayoutParams(newLinearLayoutParams);


        //avatar gracza
        NetworkImageView avatarImage = new NetworkImageView(activity);
        // Uses the mini avatar directory, a different folder from the one used for the statistics
        // avatar.
        avatarImage.setImageUrl(AppConfig.URL_AVATARS_MINI_DIR + avatarName, imageLoader);
        avatarImage.setId(id);
        // Size is in raw pixels, 125 by 125, so it appears smaller on high density screens.
        avatarImage.setLayoutParams(new ViewGroup.LayoutParams(125,125));


        //dynamiczne dodanie przeciwnika
        TextView tv2 = new TextView(activity);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Places the name to the right of the avatar and centers it within the box.
        layoutParamsText.addRule(RelativeLayout.RIGHT_OF, avatarImage.getId()); // getId() is the id of image view
        layoutParamsText.setMargins(20, 0, 0, 0);
        tv2.setLayoutParams(layoutParamsText);
        tv2.setTextColor(activity.getResources().getColor(R.color.white));
        tv2.setTypeface(fakeFont);
        tv2.setText(login);
        tv2.setTextSize(16);
        tv2.setGravity(Gravity.CENTER_VERTICAL);


        //komu ruch?
        TextView whoPlayText = new TextView(activity);
        // Fills the whole box and sits at its bottom edge, so with horizontal centering the status
        // text is drawn centered across the box.
        RelativeLayout.LayoutParams layoutParamsWhoText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsWhoText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whoPlayText.setLayoutParams(layoutParamsWhoText);
        whoPlayText.setTextColor(activity.getResources().getColor(R.color.white));
        whoPlayText.setTypeface(fakeFont);
        whoPlayText.setText(status);

        // Exact, case sensitive match on the server's status string; "Wygrana" turns green with a
        // white shadow offset by 5 px, "Przegrana" turns red.
        if(status.equals("Wygrana")) {

            whoPlayText.setTextColor(Color.GREEN);
            whoPlayText.setShadowLayer((float) 0.0,(float) 5.0,(float) 5.0, activity.getResources().getColor(R.color.white));//efekt rozmycia czcionki
        }
        else if(status.equals("Przegrana")){
            whoPlayText.setTextColor(activity.getResources().getColor(R.color.red));
        }
        else {
            // Every other status, including unknown ones, stays white.
            whoPlayText.setTextColor(Color.WHITE);
        }

        whoPlayText.setTextSize(12);
        whoPlayText.setGravity(Gravity.CENTER_HORIZONTAL);


        // Order of adding matters only for drawing: the status text, added last, draws over the
        // avatar and name.
        newLinear.addView(avatarImage);
        newLinear.addView(tv2);
        newLinear.addView(whoPlayText);
        // Appended at the end of the container; earlier boxes are never removed here.
        playerBoxFinishedLayout.addView(newLinear);
    }

    /**
     * Method to set a new box for player and him opponent
     * @param id
     * @param opponentId
     * @param login
     * @param avatarName
     * @param status
     */
    public void addNewBoxPlayerFinished(int id, int opponentId, String login, String avatarName, String status) {

        //dynamiczne tworzenie paska loginu
        RelativeLayout newLinear = new RelativeLayout(activity);
        // Default background, replaced below when the status says it is the user's turn.
        newLinear.setBackgroundResource(R.drawable.button_box_player);
        newLinear.setPadding(20, 20, 0, 5);
        // Same id reuse as in addNewBoxPlayer: box and avatar both get the battle id.
        newLinear.setId(id);
        newLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FightActivity.class);
                intent.putExtra(FIGHT_ID,id);
                intent.putExtra(OPPONENT_ID,opponentId);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        //avatar gracza
        NetworkImageView avatarImage = new NetworkImageView(activity);
        // Avatar from the mini directory, downloaded through the shared image loader.
        avatarImage.setImageUrl(AppConfig.URL_AVATARS_MINI_DIR + avatarName, imageLoader);
        avatarImage.setId(id);

        // Full width, height wrapping the avatar and texts.
        RelativeLayout.LayoutParams newLinearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        newLinear.setLayoutParams(newLinearLayoutParams);
        // Plain ViewGroup parameters; the RelativeLayout converts them when the avatar is added,
        // so the avatar gets no positioning rule and sits at the top left.
        avatarImage.setLayoutParams(new ViewGroup.LayoutParams(125, 125));


        //dynamiczne dodanie przeciwnika
        TextView tv2 = new TextView(activity);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsText.addRule(RelativeLayout.CENTER_VERTICAL);
        // Vertically centered to the right of the avatar, with a 20 px left margin.
        layoutParamsText.addRule(RelativeLayout.RIGHT_OF, avatarImage.getId()); // getId() is the id of image view
        layoutParamsText.setMargins(20, 0, 0, 0);
        tv2.setLayoutParams(layoutParamsText);
        tv2.setTextColor(activity.getResources().getColor(R.color.white));
        tv2.setTypeface(fakeFont);
        tv2.setText(login);
        tv2.setTextSize(16);
        tv2.setGravity(Gravity.CENTER_VERTICAL);


        //komu ruch?
        TextView whoPlayText = new TextView(activity);
        // Status text fills the box and is aligned to its bottom, centered horizontally.
        RelativeLayout.LayoutParams layoutParamsWhoText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsWhoText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whoPlayText.setLayoutParams(layoutParamsWhoText);
        whoPlayText.setTextColor(activity.getResources().getColor(R.color.white));
        whoPlayText.setTypeface(fakeFont);
        whoPlayText.setText(status);

        // Exact match on "Twój ruch" swaps the background; the text color stays white for every
        // status.
        if(status.equals("Twój ruch")) {
            newLinear.setBackgroundResource(R.drawable.button_panel_light);
        }

        whoPlayText.setTextSize(12);
        whoPlayText.setGravity(Gravity.CENTER_HORIZONTAL);


        newLinear.addView(avatarImage);
        newLinear.addView(tv2);
        newLinear.addView(whoPlayText);
        // Appended to playerBoxLayout, the container that receives the sorted "battles" entries.
        playerBoxLayout.addView(newLinear);
    }
}
