/*
 * Runs the avatar operations as Volley string requests on AppController's shared queue, and each
 * request sends an Authorization header holding the id from SQLiteHandler's user details.
 * fetchAvatar parses the JSON reply into two reused list fields plus coins, main avatar id and
 * level, then hands them to listener.onFinished. buyAvatar and changeAvatar send their values as
 * form parameters and call the listener on any successful reply without reading its body. Volley
 * delivers these callbacks on the main thread, so the toasts and listener calls can touch the UI.
 */
package com.zenrazo.cartoonchallenge.avatar.interactor;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.avatar.listener.OnFinishedListener;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.Avatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarInteractorImpl implements AvatarInteractor {

    public static final String TAG = AvatarInteractor.class.getName();
    private Context context;
    private SQLiteHandler sqLiteHandler;
    /**
     * Both lists are created once and reused by every fetch; they are cleared at the start of each
     * response, so list references handed to the listener earlier change on the next fetch.
     */
    private List<Avatar> allAvatarList;
    private List<Avatar> userAvatarList;
    /**
     * The last values parsed by fetchAvatar; they are kept as fields only between parsing and the
     * onFinished call.
     */
    private int userCoins;
    private int mainAvatarId;
    private int level;


    /**
     * The context is used for toasts, string lookup and opening SQLiteHandler in each request's
     * headers.
     */
    public AvatarInteractorImpl(Context context) {
        this.context = context;
        allAvatarList = new ArrayList<>();
        userAvatarList = new ArrayList<>();
    }

    @Override
    public void fetchAvatar(final OnFinishedListener listener) {
        // Tag used to cancel the request
        String tag_string_req = "req_user_avatars";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.GET_ALL_AVATAR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Clearing first keeps repeated fetches from duplicating entries.
                clearLists(allAvatarList);
                clearLists(userAvatarList);

                try {

                    JSONObject jObj = new JSONObject(response);
                    // A missing key throws JSONException; when error is true the reply is dropped
                    // and no listener method runs.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        userCoins = jObj.getInt("user_coins");
                        mainAvatarId = jObj.getInt("user_avatar_id");
                        level = jObj.getInt("level");

                        JSONArray userAvatarArray = jObj.getJSONArray("user_avatar");


                        if (userAvatarArray.length() > 0) {
                            for (int i = 0; i < userAvatarArray.length(); i++) {
                                JSONObject jsonObject = userAvatarArray.getJSONObject(i);
                                // user_avatar entries carry only id and avatar_name, which is
                                // stored as the name; all_avatar entries below store name as the
                                // name and avatar_name as the full name.
                                int id = jsonObject.getInt("id");
                                String avatarName = jsonObject.getString("avatar_name");

                                Avatar avatar = new Avatar();
                                avatar.setId(id);
                                avatar.setName(avatarName);
                                userAvatarList.add(avatar);
                            }

                        }


                        JSONArray allAvatarArray = jObj.getJSONArray("all_avatar");

                        for (int i = 0; i < allAvatarArray.length(); i++) {

                            JSONObject jsonObject = allAvatarArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String avatarName = jsonObject.getString("name");
                            String avatarFullName = jsonObject.getString("avatar_name");
                            int price = jsonObject.getInt("price");
                            int multipler = jsonObject.getInt("multipler");

                            Avatar avatar = new Avatar();
                            avatar.setId(id);
                            avatar.setName(avatarName);
                            avatar.setAvatarFullname(avatarFullName);
                            avatar.setPrice(price);
                            avatar.setMultipler(multipler);
                            allAvatarList.add(avatar);
                        }

                        // Reached only after both arrays parse; a JSONException partway through
                        // leaves the lists partly filled and skips this call.
                        listener.onFinished(allAvatarList, userAvatarList, userCoins, mainAvatarId, level);
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the listener gets neither onFinished nor
                    // onFailure.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a toast and then report onFailure.
                Toast.makeText(context, context.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                listener.onFailure();
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();
                sqLiteHandler = new SQLiteHandler(context);
                // The header value is the stored user id itself, read fresh from SQLiteHandler
                // each time headers are built.
                String id = sqLiteHandler.getUserDetails().get("id");
                map.put("Authorization", id);

                return map;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Queued under req_user_avatars so it can be cancelled by tag; with the policy set just
        // above (15000 ms timeout, 0 retries, multiplier 1.0), a silent server fails once after 15
        // s and reaches onErrorResponse.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Clears in place rather than replacing the list, so the field keeps the same object; null or
     * empty lists are left alone.
     */
    private void clearLists(List<? extends Avatar> list) {
        if (list != null && list.size() > 0) {
            list.clear();
        }
    }

    /**
     * POSTs avatarPrice and avatarId as form fields; any successful HTTP reply counts, so the
     * listener gets "Success" whatever the body says.
     */
    @Override
    public void buyAvatar(final OnFinishedListener listener, final int avatarPrice, final int avatarId) {
        // Same tag as changeAvatar, so cancelling req_change_avatar cancels both kinds of request.
        String tag_string_req = "req_change_avatar";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_BUY_AVATAR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onBuyAvatarFinished("Success");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only a toast is shown; the listener is not called.
                Toast.makeText(context, context.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("avatarPrice", String.valueOf(avatarPrice));
                params.put("avatarId", String.valueOf(avatarId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                sqLiteHandler = new SQLiteHandler(context);
                String id = sqLiteHandler.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }
        };

        // No retry policy is set here, so Volley's default applies, unlike fetchAvatar.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Sends avatarId with PUT; the reply body is only logged before onChangeAvatar runs.
     */
    @Override
    public void changeAvatar(final OnFinishedListener listener, final int avatarId) {

        String tag_string_req = "req_change_avatar";

        StringRequest strReq = new StringRequest(Request.Method.PUT, AppConfig.URL_CHANGE_AVATARS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                listener.onChangeAvatar();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // Errors are logged and shown as a toast; the listener is not told.
                Toast.makeText(context, context.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("avatarId", String.valueOf(avatarId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                sqLiteHandler = new SQLiteHandler(context);
                String id = sqLiteHandler.getUserDetails().get("id");
                map.put("Authorization", id);
                return map;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
