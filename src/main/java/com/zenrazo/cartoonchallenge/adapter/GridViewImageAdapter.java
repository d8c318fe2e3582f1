/*
 * Fills a grid with avatar cells that let the user switch to an owned avatar or buy one they can
 * afford, using the server's answer for coins and the current avatar. The constructor starts
 * getUserCoins. Until that response stores userCoins and userAvatar and calls
 * notifyDataSetChanged, every unowned cell shows as locked and no cell is marked current. A buy
 * click runs getCoins, which fetches the balance again, then checkAndBuy, then buyAvatar; a choose
 * click runs changeAvatar. A successful switch or purchase finishes the hosting activity and
 * starts it again with its own intent. Every request goes through AppController's shared Volley
 * queue, with the locally stored user id as the Authorization header.
 */
package com.zenrazo.cartoonchallenge.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.helpers.SQLiteSessionGame;
import com.zenrazo.cartoonchallenge.model.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GridViewImageAdapter extends BaseAdapter {

    // Declaring variables
    private Activity _activity;
    /**
     * Avatars in grid order. Each Player's image URL serves as the avatar's name, and its getCoins
     * value is the avatar's price.
     */
    private ArrayList<Player> allAvatars = new ArrayList<Player>();
    /**
     * Names of the avatars the user owns, matched with equals against each entry's image URL.
     */
    private ArrayList<String> userAvatars = new ArrayList<String>();
    private int imageWidth;
    /**
     * Current avatar name from the server. It stays null until a coins request succeeds.
     */
    private String userAvatar;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Coin balance as the server's string. It is parsed with Integer.parseInt at each comparison
     * and is null until the first successful response.
     */
    private String userCoins;
    public static final String URL_AVATARS = "http://api1.example/avatars/";
    private Typeface typeface;
    private Typeface panelFont;
    private final String TAG = this.getClass().getSimpleName();

    private SQLiteHandler sqLiteHandler;
    /**
     * Replaced on every getView call, so buyAvatar shows and hides the dialog made by the most
     * recent getView.
     */
    private ProgressDialog pDialog;
    private CoinsTextInterface coinsTextInterface;
    private SQLiteSessionGame sqLiteSessionGame;

    // Constructor

    public GridViewImageAdapter(Activity activity, ArrayList<Player> allAvatars, ArrayList<String> userAvatars, int imageWidth) {
        // The cast requires the activity to implement CoinsTextInterface. Any other activity
        // throws ClassCastException here.
        coinsTextInterface = (CoinsTextInterface) activity;
        this._activity = activity;
        this.allAvatars = allAvatars;
        this.userAvatars = userAvatars;
        this.imageWidth = imageWidth;
        typeface = Typeface.createFromAsset(_activity.getAssets(), "fonts/SHOWG.TTF");
        panelFont = Typeface.createFromAsset(_activity.getAssets(), "fonts/Nie Zabawne Komik.ttf");
        sqLiteSessionGame = new SQLiteSessionGame(activity);
        // Starts the asynchronous balance fetch. getView can run before it returns, which is why
        // the coin check below allows a null balance.
        getUserCoins();
    }

    @Override
    public int getCount() {
        return this.allAvatars.size();
    }

    @Override
    public Object getItem(int position) {
        return this.allAvatars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        pDialog = new ProgressDialog(_activity);
        pDialog.setCancelable(false);

        // Rows are not recycled; a fresh one is inflated on every call
        View row;
        row = null;
        MyHolder holder = null;
        if (row == null) {
            row = new View(_activity);
            row = inflater.inflate(R.layout.grid_row, null);
            holder = new MyHolder();

            holder.takeButton = (Button) row.findViewById(R.id.item_text);
            holder.imageItem = (NetworkImageView) row.findViewById(R.id.item_image);
            holder.price = (TextView) row.findViewById(R.id.price);
            holder.coinsImage = (ImageView) row.findViewById(R.id.coins);
            holder.rowLayout = (RelativeLayout) row.findViewById(R.id.gridRelative);
            holder.multipler = (TextView) row.findViewById(R.id.multipler);
            holder.imageLock = (ImageView) row.findViewById(R.id.imageLock);
            holder.takeButton.setTypeface(typeface);

            row.setTag(holder);
        } else {
            holder = (MyHolder) row.getTag();
        }

        // The image URL value is the avatar's name. It is appended to the minimal-avatar base for
        // the thumbnail and compared with the owned names.
        final String avatar = allAvatars.get(position).getImageUrl();
        holder.imageItem.setImageUrl(AppConfig.URL_AVATARS_MIN + avatar, imageLoader);
        holder.multipler.setText("x " + allAvatars.get(position).getMultipler());
        // Every owned name is compared. A match sets the choose label, which the check below uses
        // as the owned flag.
        for (final String list : userAvatars) {
            if (avatar.equals(list)) {
                holder.takeButton.setText(_activity.getString(R.string.choose));

                holder.takeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeAvatar(allAvatars.get(position).getImageUrl(), allAvatars.get(position).getMultipler());
                    }
                });
            }
        }

        // Owned status is read back from the button label. A cell counts as owned exactly when its
        // label equals the choose string set above.
        if (!holder.takeButton.getText().equals(_activity.getString(R.string.choose))) {
            Log.d(TAG, "DEBUG " + allAvatars.get(position).getCoins());
            // Example: with userCoins "120", a 100-coin avatar gets a buy button and a 150-coin
            // one is locked. An equal price and balance count as affordable, and a null balance
            // locks every unowned cell.
            if (userCoins != null && allAvatars.get(position).getCoins() <= Integer.parseInt(userCoins)) {
                holder.takeButton.setText(_activity.getString(R.string.buy));
                holder.coinsImage.setVisibility(View.VISIBLE);
                // The price is kept in a final local, so the click handler uses the value shown
                // when the cell was drawn.
                final int avatarPrice = allAvatars.get(position).getCoins();
                holder.price.setText(String.valueOf(allAvatars.get(position).getCoins()));
                holder.rowLayout.setBackgroundResource(R.drawable.avatar_selector);
                holder.price.setTextColor(Color.WHITE);
                holder.multipler.setTextColor(Color.WHITE);

                holder.takeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clicking does not buy directly. getCoins fetches the balance again
                        // first, so the final check uses the server's current number.
                        getCoins(avatarPrice, position);
                    }
                });
            } else {
                // Locked cells hide the button and show the lock, coin icon and price.
                holder.imageLock.setVisibility(View.VISIBLE);
                holder.takeButton.setVisibility(View.GONE);
                holder.coinsImage.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(String.valueOf(allAvatars.get(position).getCoins()));
                holder.rowLayout.setBackgroundResource(R.drawable.avatar_selector);
                holder.price.setTextColor(Color.WHITE);
                holder.multipler.setTextColor(Color.WHITE);
            }
        }

        // Marks the user's current avatar by disabling its button and restyling it. Every other
        // cell with a known avatar stays enabled.
        if (userAvatar != null && allAvatars.get(position).getImageUrl() != null)
            if (userAvatar.equals(allAvatars.get(position).getImageUrl())) {
                userAvatar = allAvatars.get(position).getImageUrl();
                holder.takeButton.setEnabled(false);
                holder.takeButton.setBackgroundResource(R.drawable.avatar_selector_true);
                holder.takeButton.setTextColor(Color.parseColor("#DCEDC8"));
            } else {
                holder.takeButton.setEnabled(true);
            }


        return row;
    }

    /**
     * Second affordability check, against the balance just fetched. A shortfall shows the
     * too-few-coins toast and sends no request.
     */
    private void checkAndBuy(int avatarPrice, int position, String coinsUser) {
        if (Integer.parseInt(coinsUser) >= avatarPrice) {
            buyAvatar(avatarPrice, allAvatars.get(position).getImageUrl());
        } else {
            Toast.makeText(_activity, _activity.getString(R.string.tooLessCoins), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a PUT that switches the current avatar to name. rank is not sent; it is only stored
     * locally with the name after success.
     */
    public void changeAvatar(final String name, final String rank) {
        // Tag used to cancel the request
        String tag_string_req = "req_change_avatar";
        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.URL_CHANGE_AVATARS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response body is not examined, so any Volley success counts. The
                // one-argument setCoinsText gets the avatar name, the session store records name
                // and multiplier, and the activity restarts to redraw from scratch.
                coinsTextInterface.setCoinsText(name);
                sqLiteSessionGame.changeAvatar(name, rank);
                _activity.finish();
                _activity.startActivity(_activity.getIntent());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(_activity,
                        _activity.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("avatar_name", name);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Headers are built when the request is prepared for sending. The user id is read
                // from the local SQLite user details at that point.
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");

                params.put("Authorization", id);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * POSTs the price and avatar name to the purchase endpoint while a non-cancelable progress
     * dialog covers the screen.
     */
    public void buyAvatar(final int avatarPrice, final String imageUrl) {
        String tag_string_req = "req_change_avatar";
        pDialog.setMessage(_activity.getString(R.string.buyingAvatar));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_BUY_AVATAR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the JSON is malformed.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports failures inside the body: error is true and error_msg
                    // holds the text, which is shown as a long toast.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(_activity, _activity.getString(R.string.youBoughtAvatarText), Toast.LENGTH_SHORT).show();
                        _activity.finish();
                        _activity.startActivity(_activity.getIntent());
                    } else {
                        Toast.makeText(_activity, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, so the user sees no message and no
                    // restart.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure: a connection-failed toast, then the dialog is closed.
                Toast.makeText(_activity,
                        _activity.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The price sent is the one captured when the cell was drawn, not the balance.
                params.put("avatarPrice", String.valueOf(avatarPrice));
                params.put("avatarName", imageUrl);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");

                params.put("Authorization", id);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches the balance and current avatar again and updates the activity's display. It then
     * passes the fresh balance to checkAndBuy. On a server-side error or a JSON failure, no
     * purchase is attempted.
     */
    private void getCoins(final int avatarPrice, final int position) {
        String tag_string_req = "req_user_getCoins";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // Overwrites the shared fields, so any later redraw of the grid uses this
                        // balance and avatar.
                        userCoins = jObj.getString("coins");
                        userAvatar = jObj.getString("avatar_name");
                        coinsTextInterface.setCoinsText(userCoins, userAvatar);
                        checkAndBuy(avatarPrice, position, userCoins);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, so the buy click appears to do nothing.
                Log.e(TAG, "Login Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The user id is sent both as a parameter and in the Authorization header.
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");

                params.put("tag", "getUserCoins");
                params.put("id", id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");

                params.put("Authorization", id);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Guarded so a second call doesn't show the dialog again.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded so a dialog that is already closed is not dismissed again.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Constructor-time fetch. On success it updates the activity's display and calls
     * notifyDataSetChanged, so the grid redraws with buy, lock and current-avatar states.
     */
    private void getUserCoins() {
        String tag_string_req = "req_user_getCoins";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        userCoins = jObj.getString("coins");
                        userAvatar = jObj.getString("avatar_name");
                        coinsTextInterface.setCoinsText(userCoins, userAvatar);
                        notifyDataSetChanged();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                sqLiteHandler = new SQLiteHandler(_activity);

                // Unlike getCoins, only the tag is sent here, and the user is identified by the
                // header alone.
                params.put("tag", "getUserCoins");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");

                params.put("Authorization", id);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Plain view references stored as the row's tag. Rows are always freshly inflated, so a new
     * holder is filled on every getView.
     */
    static class MyHolder {
        NetworkImageView imageItem;
        Button takeButton;
        TextView price;
        ImageView coinsImage;
        RelativeLayout rowLayout;
        ImageView imageLock;
        TextView multipler;
    }

    /**
     * Activity callback for the coin display. The one-argument form gets the new avatar name after
     * a switch, and the two-argument form gets the balance and avatar name after a fetch.
     */
    public interface CoinsTextInterface {
        void setCoinsText(String coins);

        void setCoinsText(String coins, String image);
    }

}
