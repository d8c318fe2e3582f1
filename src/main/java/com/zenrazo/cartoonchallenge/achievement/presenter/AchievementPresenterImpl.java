/*
 * Each public method builds a Volley StringRequest against an AppConfig URL, attaches an
 * Authorization header from getAuthorizationHeader, and queues it on the app-wide AppController
 * queue under its own tag. onResume fetches the level, coins, unlock time and achievement list,
 * counts the completed entries, and hands all of it to the view. skipMissionForCoins and
 * changeLevelUp notify the view only when the reply's "error" flag is false, while insertCoins
 * only logs. Error replies, malformed JSON and network failures are logged and never reach the
 * view. The view is cast to Context at construction, and that Context is what the header lookup
 * opens the user database with.
 */
package com.zenrazo.cartoonchallenge.achievement.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.achievement.view.AchievementView;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the achievement requests itself and reports to the view. Every callback checks the view,
 * because a reply can arrive after onDestroy has cleared it.
 */
public class AchievementPresenterImpl implements AchievementPresenter {

    /**
     * Full class name, used as the log tag for every request and reply in this class.
     */
    public static final String TAG = AchievementPresenterImpl.class.getName();
    /**
     * Set to null by onDestroy, which is why each callback tests it before use.
     */
    private AchievementView view;
    private Context context;
    /**
     * Replaced by a new handler each time a header is built; nothing else reads it.
     */
    private SQLiteHandler sqLiteHandler;

    public AchievementPresenterImpl(AchievementView view) {
        this.view = view;
        // The view must also be a Context, as in the other presenters.
        this.context = (Context) view;
    }

    @Override
    public void onResume() {
        // hideProgress is called only after a successful parse below, so error replies and
        // failures leave the progress as it is.
        if (view != null) {
            view.showProgress();
        }

        // Tag given to the shared queue; Volley can cancel every request carrying it at once.
        String tag_string_req = "req_achievements";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_ALL_ACHIEVEMENTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    // getBoolean, getInt and getJSONArray throw JSONException when a key is
                    // missing or of the wrong type, which skips straight to the catch below.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        int level = jObj.getInt("level");
                        int coins = jObj.getInt("coins");
                        int timeToUnlock = jObj.getInt("time_to_unlock");
                        JSONArray jsonArray = jObj.getJSONArray("achievements");

                        List<Achievement> achievementList = new ArrayList<>();
                        // Counts entries whose "complete" is true; for example five achievements
                        // with three complete gives 3.
                        int completeNumber = 0;
                        // The list keeps the server's array order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            int mission = jsonObject.getInt("mission");
                            String describe = jsonObject.getString("describe");
                            boolean complete = jsonObject.getBoolean("complete");
                            if (complete) {
                                completeNumber++;
                            }
                            achievementList.add(new Achievement(id, mission, describe, complete));
                        }

                        if (view != null) {
                            // Hidden before the data is handed over: hideProgress shows the list,
                            // and loadAchviements hides it again while the level is locked.
                            view.hideProgress();
                            view.loadAchviements(achievementList, completeNumber, level, timeToUnlock, coins);
                        }
                    } else {
                        // The message is only logged; the view gets no callback for an error
                        // reply.
                        String errorMsg = jObj.getString("error_msg");
                        Log.d(TAG, errorMsg);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks a key, ends here and the view is not
                    // updated.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, and String.valueOf turns it into the text "null" so the
                // log call gets a message.
                Log.d(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeader();
            }
        };

        // 15 s timeout, zero retries and backoff multiplier 1: the request is tried exactly once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onDestroy() {
        // Requests already queued still complete; their callbacks simply skip the view from now
        // on.
        view = null;
    }

    @Override
    public void insertCoins(final int coins) {
        String tag_string_req = "req_insert_coins";

        // POST whose form body is the single field "coins".
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_INSERT_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is not parsed, so success and error replies look the same to the
                // caller.
                Log.d(TAG, "insertCoins " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body; 50 coins is sent as coins=50.
                Map<String, String> params = new HashMap<String, String>();
                params.put("coins", String.valueOf(coins));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeader();
            }
        };

        // No retry policy is set here, so Volley's default one applies.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void skipMissionForCoins(final int price) {
        String tag_string_req = "req_skip_block_mission";

        // POST whose form body is the single field "price".
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SKIP_BLOCK_MISSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "skipMissionForCoins " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        if (view != null) {
                            // The view is told only that the skip succeeded; nothing else in the
                            // reply is read.
                            view.onSkipBlockPanel();
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Log.d(TAG, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("price", String.valueOf(price));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeader();
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void changeLevelUp() {
        String tag_string_req = "req_change_level_up";

        // PUT with no parameters; the new level comes back in the reply.
        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.URL_CHANGE_LEVEL_UP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "changeLevelUp " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // The level the server reports after the change is passed on to the view.
                        int level = jObj.getInt("level");
                        if (view != null) {
                            view.onChangeLevel(level);
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Log.d(TAG, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeader();
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds the header map for every request above, opening a new SQLiteHandler on the view's
     * Context on each call.
     */
    private Map<String, String> getAuthorizationHeader() {
        Map<String, String> params = new HashMap<String, String>();
        sqLiteHandler = new SQLiteHandler(context);
        HashMap<String, String> user = sqLiteHandler.getUserDetails();
        // HashMap.get returns null when there is no "id" entry, and that null is then stored as
        // the Authorization value.
        String id = user.get("id");
        params.put("Authorization", id);
        return params;
    }
}
