/*
 * Credits bonus coins on the server: addCoins POSTs the amount as form field "coins" to
 * AppConfig.URL_ADD_COINS, with an Authorization header holding the stored user's id, on the
 * app-wide Volley queue. The reply and any failure are only logged, so the caller gets no result
 * back.
 */
package com.zenrazo.cartoonchallenge.bonus.interactor;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

import java.util.HashMap;
import java.util.Map;

public class BonusInteractorImpl implements BonusInteractor {

    public static final String TAG = BonusInteractorImpl.class.getName();
    private Context context;
    /**
     * Replaced by a new handler on every header build; only getHeaders uses it.
     */
    private SQLiteHandler sqLiteHandler;

    public BonusInteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public void addCoins(final int coins) {
        String tag_string_req = "req_add_coins";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is not parsed; success and error replies are logged alike.
                Log.d(TAG, "addCoins " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null; String.valueOf turns it into "null" so the log call gets
                // a message.
                Log.d(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("coins", String.valueOf(coins));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                // Null when the stored user has no "id" entry, and then sent as the header value.
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }
        };

        // No retry policy is set, so Volley's default one applies.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
