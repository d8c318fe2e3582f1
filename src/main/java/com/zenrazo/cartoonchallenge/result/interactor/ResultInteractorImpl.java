/*
 * Server calls for the result screen. loadData fetches the player's multiplier, top score, level
 * and avatar name and passes them as a Player to OnFinishedListener.onLoadQuestion. insertPoints
 * posts the points and coins of the finished game. Both requests go through the shared Volley
 * queue and carry the stored apiKey, read in getHeaders, as the Authorization header. The reply to
 * insertPoints is only logged, so the caller is never told whether the score was saved.
 */
package com.zenrazo.cartoonchallenge.result.interactor;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.result.listener.OnFinishedListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInteractorImpl implements ResultInteractor {

    public static final String TAG = ResultInteractorImpl.class.getName();
    private Context context;
    /**
     * Reassigned on each getHeaders call of either request; the field only holds the handler of
     * the latest call.
     */
    private SQLiteHandler sqLiteHandler;

    public ResultInteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadData(final OnFinishedListener onFinishedListener) {
        String tag_string_req = "req_data_result";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_DATA_RESULT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // The listener runs only when error is false and all four keys parse;
                    // otherwise nothing reaches it and the screen keeps its current data.
                    if (!error) {
                        Player player = new Player();
                        player.setMultiply(jObj.getInt("multiply"));
                        player.setTopScore(jObj.getInt("top_score"));
                        player.setLevel(jObj.getInt("level"));
                        player.setAvatarName(jObj.getString("avatar_name"));
                        onFinishedListener.onLoadQuestion(player);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        // The server's error_msg is logged only, with nothing shown to the player.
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
                Map<String, String> params = new HashMap<String, String>();
                // Runs on Volley's thread. With no stored user, getUserDetails returns an empty
                // map and the header value is null.
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void insertPoints(final int points, final int coins) {
        String tag_string_req = "req_insert_points";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_POINTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The body is not parsed, so a reply with an error flag is treated like a success.
                Log.d(TAG, "insertPoints " + response);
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
                // Sent as form fields in decimal; for example points 120 and coins 15 become "120"
                // and "15".
                params.put("points", String.valueOf(points));
                params.put("coins", String.valueOf(coins));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }
        };

        // No retry policy is set here, unlike loadData, so Volley's default timeout and retry
        // count apply.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
