/*
 * Reports an achievement as completed to the server through a Volley POST, and passes newly earned
 * achievements to a listener. setComplete sends the achievement id as a form parameter and the
 * locally stored user id as the Authorization header, then queues the request on the app-wide
 * queue. The listener is called only when the response says there was no error and the achievement
 * did not already exist.
 */
package com.zenrazo.cartoonchallenge.utitles;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementService {
    public static final String TAG = AchievementService.class.getName();

    private OnMissionCompleteListener listener;
    private Context contex;

    public AchievementService(Context contex,OnMissionCompleteListener listener) {
        this.contex = contex;
        this.listener=listener;
    }

    /**
     * Returns at once. The listener runs later, and only for a fresh completion. Calling again
     * with an id the server already holds gives exist=true, so nothing fires.
     */
    public void setComplete(final int achievement_id)
    {
        String tag_string_req = "req_insert_achievement";
        StringRequest strReq = new StringRequest(Request.Method.POST,AppConfig.URL_SET_COMPLETE_ACHIEVEMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, response);
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing or not a boolean.
                    // The catch below takes it, so a malformed reply just skips the listener.
                    boolean error = jObj.getBoolean("error");
                    if(!error)
                    {

                        boolean exist = jObj.getBoolean("exist");

                        // exist=true means the achievement was recorded earlier, so the player is
                        // not told again.
                        if(!exist)
                        {
                            String description = jObj.getString("describe");
                            listener.onMissionComplete(description);
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Appending "" turns a null message into the text "null", so the log call always
                // gets a string.
                Log.d(TAG, error.getMessage() + "");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("achievement_id", String.valueOf(achievement_id));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                // The header value is the raw id from the locally stored user row, read from
                // SQLite each time Volley asks for headers.
                SQLiteHandler db = new SQLiteHandler(contex);
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                map.put("Authorization", id);
                return map;
            }
        };

        // The tag groups this request under a name in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }
}
