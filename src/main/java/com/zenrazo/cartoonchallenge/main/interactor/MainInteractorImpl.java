/*
 * Fetches the player's life state for the main screen and hands it to OnFinishedMainData as a
 * Player. loadData and updateTimeLifes differ only in the request tag; both run getLife, which
 * sends a GET to URL_GET_LIFE with the stored apiKey as the Authorization header. The listener is
 * called only for a success body that parses fully. An error flag, bad JSON or a network error is
 * only logged, so the caller then gets no callback.
 */
package com.zenrazo.cartoonchallenge.main.interactor;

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
import com.zenrazo.cartoonchallenge.main.listener.OnFinishedMainData;
import com.zenrazo.cartoonchallenge.model.Player;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainInteractorImpl implements MainInteractor {

    public static final String TAG = MainInteractorImpl.class.getName();
    private Context context;
    /**
     * Reassigned in every getHeaders call, so the stored user is read again for each request
     * rather than once in the constructor.
     */
    private SQLiteHandler sqLiteHandler;

    public MainInteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadData(OnFinishedMainData listener) {
        // The tag only names the request in the shared queue; the request itself is the same as
        // for updateTimeLifes.
        getLife(listener, "req_get_life");
    }

    @Override
    public void updateTimeLifes(OnFinishedMainData listener) {
        getLife(listener, "req_update_life");
    }

    /**
     * Both operations read the same state from the server, which regains the lives itself.
     * last_add_life is the number of seconds until the next life, "0" when the lives are full.
     */
    private void getLife(final OnFinishedMainData listener, String tag_string_req) {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_LIFE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        Player player = new Player();
                        player.setLife(jObj.getInt("life"));
                        player.setLifeMax(jObj.getInt("life_max"));
                        // last_add_life is kept as a string, unlike the other fields, which are
                        // read with getInt.
                        player.setLastAddLife(jObj.getString("last_add_life"));
                        player.setCoins(jObj.getInt("coins"));
                        player.setMultiply(jObj.getInt("multiply"));
                        player.setLevel(jObj.getInt("level"));
                        // Reached only when every key parsed; a missing or non-numeric key throws
                        // before the listener runs.
                        listener.onFinished(player);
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
                Map<String, String> params = new HashMap<String, String>();
                // getHeaders runs on Volley's thread, which is why getUserDetails is synchronized.
                // With no stored user the map is empty, so the Authorization value put here is
                // null.
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }
        };

        // A 15 s timeout and no retries, the same policy as the sign-in request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
