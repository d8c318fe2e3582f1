/*
 * Fetches the signed-in user's multiplayer statistics and battle list from the server with Volley,
 * then turns them into views inside the hosting Activity. The constructor looks up the two
 * container layouts and loads the shared font, so it must run after the Activity's content view is
 * set. setStatisticUser fills views the caller passes in from a single GET request.
 * setOpponentList splits its response into two arrays: the sorted "battles" entries become rows in
 * playerBox, and the "battlesFinished" entries become rows in playerBoxFinished, in server order.
 * Both requests send the locally stored user id as the Authorization header, and every row built
 * here opens FightActivity for its battle when tapped.
 */
package pl.zenrazo.bajkowyquiz.appb.service;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.activity.FightActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.MultiplayerPlayerModel;

public class MultiPlayerGameService {

    /**
     * Host screen that supplies the views, resources, assets and the context for starting
     * FightActivity.
     */
    private Activity activity;
    /**
     * Loaded once in initView and reused by every text view the two row builders create.
     */
    private Typeface fakeFont;
    /**
     * Shared Volley image loader from the app singleton, used for the statistics avatar and for
     * every row's avatar.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Replaced with a fresh SQLiteHandler by setStatisticUser and setOpponentList before each
     * request is built.
     */
    private SQLiteHandler db;
    private final String TAG = getClass().getSimpleName();
    /**
     * Intent extra keys under which a row's battle id and opponent id are passed to FightActivity.
     */
    public static final String FIGHT_ID = "fight_id";
    /**
     * The only flag value addListToView acts on; with any other flag it adds nothing.
     */
    public static final int FLAG_FINISHED = 1;
    public static final String OPPONENT_ID = "opponent_id";


    /**
     * Container for rows built by addNewBoxPlayerFinished, which receives the sorted "battles"
     * entries.
     */
    private LinearLayout playerBoxLayout;
    /**
     * Container for rows built by addNewBoxPlayer, which receives the "battlesFinished" entries.
     */
    private LinearLayout playerBoxFinishedLayout;

    public MultiPlayerGameService(Activity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * findViewById returns null if the content view is not yet set or lacks these ids, and the row
     * builders would then fail on addView.
     */
    private void initView() {
        playerBoxLayout = this.activity.findViewById(R.id.playerBox);
        playerBoxFinishedLayout = this.activity.findViewById(R.id.playerBoxFinished);

        fakeFont = Typeface.createFromAsset(
                this.activity.getAssets(), "fonts/expressway.ttf");
    }

    /**
     * Fills the five given views once the response arrives; the method itself returns as soon as
     * the request is queued.
     */
    public void setStatisticUser(final TextView winText, final TextView loseText, final TextView rawText, final TextView nickUserText, final NetworkImageView avatarImage) {
        db = new SQLiteHandler(this.activity);
        // Tag used to cancel the request
        String tag_string_req = "req_statistic_user";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_STATISTIC_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key throws JSONException, which is only printed, so the
                    // views are left unchanged.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        String wins = jObj.getString("win");
                        String loses = jObj.getString("lose");
                        String raws = jObj.getString("raw");
                        String nickUser = jObj.getString("login");
                        String avatarName = jObj.getString("avatarName");

                        winText.setText(wins);
                        loseText.setText(loses);
                        rawText.setText(raws);
                        nickUserText.setText(nickUser);
                        // The server's file name is appended to the avatar directory URL, and the
                        // image loads asynchronously through the shared loader.
                        avatarImage.setImageUrl(AppConfig.URL_AVATARS_DIR + avatarName, imageLoader);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        // Restart the current activity
                        Intent intent = new Intent(activity.getIntent());
                        // Copying the launching intent keeps its extras, so the relaunched screen
                        // gets the same input; finishing afterwards removes the current instance
                        // from the back stack.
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
                // Volley reports timeouts and non-2xx responses here; the only effect is a toast,
                // and the views keep whatever they already show.
                String msgError = activity.getString(R.string.failed_connect);
                Toast.makeText(activity.getApplicationContext(), msgError, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // An empty map, so no form parameters are sent with the GET.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                db = new SQLiteHandler(activity);
                // The header value is the "id" entry of the user row stored in SQLite, read again
                // each time Volley asks for headers.
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);

                return params;

            }

        };
        // A 15-second timeout with zero retries and a backoff multiplier of 1, so a timed-out
        // request fails once and goes straight to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Requests can be cancelled by this tag; setOpponentList queues under the same tag string,
        // so cancelling by it affects both requests.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds both battle lists from one GET request. Rows are only ever appended, so a second call
     * without clearing the containers adds a second set.
     */
    public void setOpponentList() {
        db = new SQLiteHandler(this.activity);
        // Collects the "battles" entries so they can be sorted before any row is added.
        List<MultiplayerPlayerModel> finishedPLayerList = new ArrayList<>();
        // Tag used to cancel the request
        String tag_string_req = "req_statistic_user";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_OPPONENT, new Response.Listener<String>() {

            // Runs when the listener object is created inside setOpponentList, so db must already
            // be assigned on the line that precedes the request.
            HashMap<String, String> user = db.getUserDetails();
            String userLogin = user.get("login");


            // Volley delivers responses on the main thread, which is why rows can be added to the
            // layouts directly here.
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both arrays are read before anything is drawn; if either key is missing, the
                    // JSONException skips every row.
                    JSONArray battles = jObj.getJSONArray("battles");
                    JSONArray battlesFinished = jObj.getJSONArray("battlesFinished");

                    if (battles.length() > 0) {
                        for (int i = 0; i < battles.length(); i++) {
                            JSONObject battleObject = battles.getJSONObject(i);
                            int id = battleObject.getInt("id");
                            int opponentId = battleObject.getInt("opponent_id");
                            String userPoints = battleObject.getString("user_points");
                            String opponentName = battleObject.getString("opponent_name");
                            String avatarName = battleObject.getString("opponent_avatar_name");
                            String opponentPoints = battleObject.getString("opponent_points");
                            String status = battleObject.getString("status");

                            // Only the id, opponent id, name, avatar and status are kept; the
                            // point fields read above are not passed on.
                            finishedPLayerList.add(new MultiplayerPlayerModel(id, opponentId, opponentName, avatarName, status));

                        }

                        // Called once after the loop finishes, so a JSONException in any "battles"
                        // entry leaves none of them shown and also stops the "battlesFinished"
                        // processing.
                        addListToView(finishedPLayerList, FLAG_FINISHED);
                    }

                    if (battlesFinished.length() > 0) {
                        for (int i = 0; i < battlesFinished.length(); i++) {
                            JSONObject battleObject = battlesFinished.getJSONObject(i);
                            int id = battleObject.getInt("id");
                            String userPoints = battleObject.getString("user_points");
                            int opponentId = battleObject.getInt("opponent_id");
                            String opponentName = battleObject.getString("opponent_name");
                            String avatarName = battleObject.getString("opponent_avatar_name");
                            String opponentPoints = battleObject.getString("opponent_points");
                            String status = battleObject.getString("status");
                            String opponentAndUser = opponentName;

                            // One row is added per entry in server order, so a malformed entry
                            // stops the loop but the rows already added stay visible.
                            addNewBoxPlayer(id, opponentId, opponentAndUser, avatarName, status);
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
                HashMap<String, String> params = new HashMap<String, String>();
                // Uses its own SQLiteHandler rather than the db field to read the stored user
                // "id".
                SQLiteHandler sqLiteHandler = new SQLiteHandler(activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);

                return params;

            }

        };
        // Uses the same single-attempt, 15-second policy as the statistics request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * With FLAG_FINISHED, sorts the list in place by MultiplayerPlayerModel's natural order and
     * adds one row per model to playerBox; for example, three models give three rows in sorted
     * order.
     */
    private void addListToView(List<MultiplayerPlayerModel> list, int flag) {
        if (flag == FLAG_FINISHED) {
            Collections.sort(list);
            for (MultiplayerPlayerModel model : list) {
                addNewBoxPlayerFinished(model.getId(), model.getOpponentId(), model.getOpponentName(), model.getAvatarName(), model.getStatus());
            }
        }
    }

    /**
     * Builds one row with a 125×125 avatar, the name to its right and the status along the bottom,
     * then appends it to playerBoxFinished; the status value sets the text colour.
     */
    public void addNewBoxPlayer(int id, int opponentId, String login, String avatarName, String status) {
        final RelativeLayout newLinear = new RelativeLayout(this.activity);
        newLinear.setBackgroundResource(R.drawable.finished_battles);
        newLinear.setPadding(20, 20, 0, 5);
        // The battle id also serves as the view id of the row and of its avatar.
        newLinear.setId(id);

        newLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FightActivity with the battle and opponent ids, then finishes this
                // screen, so pressing back does not return to it.
                Intent intent = new Intent(activity, FightActivity.class);
                intent.putExtra(MultiPlayerGameService.FIGHT_ID, id);
                intent.putExtra(MultiPlayerGameService.OPPONENT_ID, opponentId);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // The row fills the width and wraps its height; the padding set above is in pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        newLinear.setLayoutParams(layoutParams);


        NetworkImageView avatarImage = new NetworkImageView(this.activity);
        avatarImage.setImageUrl(AppConfig.URL_AVATARS_MINI_DIR + avatarName, imageLoader);
        avatarImage.setId(id);
        // The avatar is a fixed 125 by 125 pixels, with no density scaling.
        ViewGroup.LayoutParams imageRelative = new ViewGroup.LayoutParams(125, 125);
        avatarImage.setLayoutParams(imageRelative);

        final TextView tv2 = new TextView(this.activity);

        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT);
        // RIGHT_OF takes the avatar's id as a plain int, so the setId call above must come before
        // this rule.
        layoutParamsText.addRule(RelativeLayout.RIGHT_OF, avatarImage.getId());

        layoutParamsText.setMargins(20, 0, 0, 0);
        tv2.setLayoutParams(layoutParamsText);
        tv2.setTextColor(this.activity.getResources().getColor(R.color.white));
        tv2.setTypeface(fakeFont);
        tv2.setText(login);
        // The unit defaults to scaled pixels.
        tv2.setTextSize(16);
        tv2.setGravity(Gravity.CENTER_VERTICAL);


        final TextView whoPlayText = new TextView(this.activity);

        RelativeLayout.LayoutParams layoutParamsWhoText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The status view spans the row and sits at its bottom, centred horizontally by the
        // gravity set below.
        layoutParamsWhoText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whoPlayText.setLayoutParams(layoutParamsWhoText);
        whoPlayText.setTextColor(this.activity.getResources().getColor(R.color.white));
        whoPlayText.setTypeface(fakeFont);
        whoPlayText.setText(status);

        // The match is exact and case-sensitive: "Wygrana" turns the status green, "Przegrana" red
        // and any other value white, overriding the white set above.
        if (status.equals("Wygrana")) {
            whoPlayText.setTextColor(Color.GREEN);
            whoPlayText.setShadowLayer(0, 5, 5, this.activity.getResources().getColor(R.color.white));
        } else if (status.equals("Przegrana")) {
            whoPlayText.setTextColor(this.activity.getResources().getColor(R.color.red));
        }else{
            whoPlayText.setTextColor(Color.WHITE);
        }


        whoPlayText.setTextSize(12);
        whoPlayText.setGravity(Gravity.CENTER_HORIZONTAL);

        newLinear.addView(avatarImage);
        newLinear.addView(tv2);
        newLinear.addView(whoPlayText);
        // Appended at the end of playerBoxFinished; existing rows are never removed.
        playerBoxFinishedLayout.addView(newLinear);


    }

    /**
     * Uses the same row layout as addNewBoxPlayer, but with the button_box_player background, a
     * vertically centred name and no status colouring, and it appends to playerBox.
     */
    public void addNewBoxPlayerFinished(int id, int opponentId, String login, String avatarName, String status) {
        final RelativeLayout newLinear = new RelativeLayout(this.activity);
        newLinear.setBackgroundResource(R.drawable.button_box_player);
        newLinear.setPadding(20, 20, 0, 5);
        newLinear.setId(id);

        newLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FightActivity.class);
                intent.putExtra(MultiPlayerGameService.FIGHT_ID, id);
                intent.putExtra(MultiPlayerGameService.OPPONENT_ID, opponentId);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        NetworkImageView avatarImage = new NetworkImageView(this.activity);
        avatarImage.setImageUrl(AppConfig.URL_AVATARS_MINI_DIR + avatarName, imageLoader);
        avatarImage.setId(id);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The row's layout params are applied here, after the avatar is created, with the same
        // full-width, wrap-height size as in the other builder.
        newLinear.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageRelative = new ViewGroup.LayoutParams(125, 125);
        avatarImage.setLayoutParams(imageRelative);

        final TextView tv2 = new TextView(this.activity);

        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_VERTICAL centres the name only vertically, unlike the CENTER_IN_PARENT rule in
        // addNewBoxPlayer.
        layoutParamsText.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsText.addRule(RelativeLayout.RIGHT_OF, avatarImage.getId());

        layoutParamsText.setMargins(20, 0, 0, 0);
        tv2.setLayoutParams(layoutParamsText);
        tv2.setTextColor(this.activity.getResources().getColor(R.color.white));
        tv2.setTypeface(fakeFont);
        tv2.setText(login);
        tv2.setTextSize(16);
        tv2.setGravity(Gravity.CENTER_VERTICAL);


        final TextView whoPlayText = new TextView(this.activity);

        RelativeLayout.LayoutParams layoutParamsWhoText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsWhoText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whoPlayText.setLayoutParams(layoutParamsWhoText);
        whoPlayText.setTextColor(this.activity.getResources().getColor(R.color.white));
        whoPlayText.setTypeface(fakeFont);
        whoPlayText.setText(status);

        // Only an exact "Twój ruch" status swaps in the light panel background; the status text
        // stays white for every value.
        if (status.equals("Twój ruch")) {
            newLinear.setBackgroundResource(R.drawable.button_panel_light);
        }


        whoPlayText.setTextSize(12);
        whoPlayText.setGravity(Gravity.CENTER_HORIZONTAL);

        newLinear.addView(avatarImage);
        newLinear.addView(tv2);
        newLinear.addView(whoPlayText);
        // Appended to playerBox, the container fed by the sorted "battles" list.
        playerBoxLayout.addView(newLinear);


    }

}
