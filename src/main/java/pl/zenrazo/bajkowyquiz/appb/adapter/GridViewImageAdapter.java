/*
 * Builds the cells of a grid of avatars the player can pick. Each cell shows the image, its
 * multiplier and, when the player doesn't own it, a price. Ownership comes from the userAvatars
 * list, and the balance and current avatar come from a coins request started in the constructor.
 * That request's response refreshes the grid. Tapping an owned avatar sends a change request.
 * Tapping an affordable one re-reads the balance and then posts a purchase. A successful change or
 * purchase restarts the hosting activity so the screen reloads.
 */
package pl.zenrazo.bajkowyquiz.appb.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteSessionGame;
import pl.zenrazo.bajkowyquiz.appb.model.Player;

/**
 * The host activity must implement CoinsTextInterface, because the constructor casts it to that
 * type. Item ids are plain list positions.
 */
public class GridViewImageAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    public static final String URL_AVATARS = "http://api1.quizhost.example/avatars/";
    private Activity _activity;
    /**
     * Each Player is one avatar. Its image URL field holds the avatar name, which is compared with
     * the entries of userAvatars and with userAvatar.
     */
    private ArrayList<Player> allAvatars = new ArrayList<>();
    /**
     * Names of avatars the player already owns. A match makes a cell offer choosing instead of
     * buying.
     */
    private ArrayList<String> userAvatars = new ArrayList<>();
    private SQLiteSessionGame sqLiteSessionGame;
    private int imageWidth;
    private SQLiteHandler sqLiteHandler;
    /**
     * Replaced on every getView call. buyAvatar shows and hides whichever dialog the latest
     * getView created, so at least one row must have been built before a purchase starts.
     */
    private ProgressDialog pDialog;
    /**
     * Name of the avatar currently in use, as last reported by the server. It stays null until the
     * first coins response arrives.
     */
    private String userAvatar;
    /**
     * Player balance as a decimal string from the server. While it is null, every avatar that
     * isn't owned is drawn as locked.
     */
    private String userCoins;
    private CoinsTextInterface coinsTextInterface;
    private Typeface typeface;
    private Typeface panelFont;
    /**
     * Volley image loader shared through AppController, passed to each NetworkImageView to fetch
     * and cache thumbnails.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * The cast on the first line throws ClassCastException unless the activity implements
     * CoinsTextInterface. The constructor ends by starting the balance request. Its response sets
     * userCoins and userAvatar and calls notifyDataSetChanged, which redraws the cells with real
     * prices.
     */
    public GridViewImageAdapter(Activity _activity, ArrayList<Player> allAvatars,
                                ArrayList<String> userAvatars,
                                int imageWidth) {
        this.coinsTextInterface  = (CoinsTextInterface) _activity;
        this._activity = _activity;
        this.allAvatars = allAvatars;
        this.userAvatars = userAvatars;
        this.imageWidth = imageWidth;
        typeface = Typeface.createFromAsset(this._activity.getAssets(), "fonts/SHOWG.TTF");
        panelFont = Typeface.createFromAsset(this._activity.getAssets(), "fonts/Nie Zabawne Komik.ttf");
        sqLiteSessionGame = new SQLiteSessionGame(_activity);
        getUserCoins();
    }

    @Override
    public int getCount() {
        return allAvatars.size();
    }

    @Override
    public Object getItem(int position) {
        return allAvatars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one cell and is stored as the view's tag. Because rows are always
     * inflated fresh here, it is filled anew for each call.
     */
    static class MyHolder {
        Button takeButton;
        NetworkImageView imageItem;
        TextView price;
        TextView multipler;
        ImageView coinsImage;
        RelativeLayout rowLayout;
        ImageView imageLock;
    }


    /**
     * Picks one of three states per cell: owned, affordable or locked. It then marks the current
     * avatar. The checks run in that order, and the later ones read the button text the earlier
     * ones set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pDialog = new ProgressDialog(_activity);
        pDialog.setCancelable(false);
        View gridView = null;
        final MyHolder holder;

        // A fresh row is always inflated; convertView is not reused
        if (gridView == null) {
            gridView = new View(_activity);
            gridView = inflater.inflate(R.layout.grid_row, null);
            holder = new MyHolder();

            holder.takeButton = (Button)gridView.findViewById(R.id.item_text);
            holder.imageItem = (NetworkImageView)gridView.findViewById(R.id.item_image);
            holder.price = (TextView) gridView.findViewById(R.id.price);
            holder.coinsImage = (ImageView) gridView.findViewById(R.id.coins);
            holder.rowLayout = (RelativeLayout)gridView.findViewById(R.id.gridRelative);
            holder.multipler = (TextView) gridView.findViewById(R.id.multipler);
            holder.imageLock = (ImageView)gridView.findViewById(R.id.imageLock);
            holder.takeButton.setTypeface(typeface);

            gridView.setTag(holder);
        } else {
            holder = (MyHolder) gridView.getTag();
        }
            String avatar = allAvatars.get(position).getImageUrl();
            // The thumbnail URL is AppConfig.URL_AVATARS_MIN followed by the avatar name.
            holder.imageItem.setImageUrl(AppConfig.URL_AVATARS_MIN + avatar, imageLoader);
            holder.multipler.setText("x "+allAvatars.get(position).getMultipler());
            // When the name appears in the owned list, the button becomes "choose" and a tap sends
            // the name and multiplier to changeAvatar. A name listed twice just sets the same
            // label and listener again.
            for(String list : userAvatars) {
                if(avatar.equals(list)) {
                    holder.takeButton.setText(_activity.getString(R.string.choose));
                    holder.takeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                        changeAvatar(allAvatars.get(position).getImageUrl(),allAvatars.get(position).getMultipler());
                        }
                    });
                }
            }
            // The button starts with the layout's default text on a fresh row, so it reads
            // "choose" here only if the loop above found the avatar among the owned ones.
            if(!holder.takeButton.getText().equals(_activity.getString(R.string.choose))) {
                Log.d(TAG,"DEBUG "+allAvatars.get(position).getCoins());
                // Both coin strings must parse as integers. For example, with userCoins "120" a
                // price of "100" gives 100 <= 120, so the cell offers buying. A price of "150"
                // falls to the locked branch.
                if(userCoins != null && Integer.parseInt(allAvatars.get(position).getCoins()) <= Integer.parseInt(userCoins)){
                    holder.takeButton.setText(_activity.getString(R.string.buy));
                    holder.coinsImage.setVisibility(View.VISIBLE);
                    final String avatarPrice = allAvatars.get(position).getCoins();
                    holder.price.setText(allAvatars.get(position).getCoins());
                    holder.rowLayout.setBackgroundResource(R.drawable.avatar_selector);
                    holder.price.setTextColor(Color.WHITE);
                    holder.multipler.setTextColor(Color.WHITE);
                    holder.takeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The tap does not buy straight away. It fetches the balance again,
                            // and checkAndBuy compares against that fresh value.
                            getCoins(avatarPrice,position);

                       }
                    });
                }
                else{
                    // A locked cell hides the button entirely and shows the lock icon and the
                    // price.
                    holder.imageLock.setVisibility(View.VISIBLE);
                    holder.takeButton.setVisibility(View.GONE);
                    holder.coinsImage.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(allAvatars.get(position).getCoins());
                    holder.rowLayout.setBackgroundResource(R.drawable.avatar_selector);
                    holder.price.setTextColor(Color.WHITE);
                    holder.multipler.setTextColor(Color.WHITE);
                }
            }
            // The avatar now in use gets a disabled button with the "selected" background, so it
            // can't be re-chosen. Every other cell re-enables its button.
            if(userAvatar!=null && allAvatars.get(position).getImageUrl()!=null) {
                if (userAvatar.equals(allAvatars.get(position).getImageUrl())) {
                    this.userAvatar = allAvatars.get(position).getImageUrl();
                    holder.takeButton.setEnabled(false);
                    holder.takeButton.setBackgroundResource(R.drawable.avatar_selector_true);
                    holder.takeButton.setTextColor(Color.parseColor("#DCEDC8"));
                }
                else {
                    holder.takeButton.setEnabled(true);
                }
            }


        return gridView;
    }

    /**
     * Compares the balance from the server with the price, both parsed as integers. Coins "120"
     * against price "100" starts buyAvatar. Coins "80" against the same price shows the
     * tooLessCoins toast and sends nothing.
     */
    private void checkAndBuy(String avatarPrice, int position,String coinsUser) {
        if(Integer.parseInt(coinsUser)>=Integer.parseInt(avatarPrice)) {
            buyAvatar(avatarPrice,allAvatars.get(position).getImageUrl());
        }
        else {
            Toast.makeText(_activity,_activity.getString(R.string.tooLessCoins),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends a PUT with avatar_name to switch the player's avatar. The Authorization header carries
     * the user id read from the local SQLite user table. On success, the single-argument
     * setCoinsText receives the avatar name, and the session store saves the name with its
     * multiplier as rank. The activity then finishes and restarts with its own intent to reload
     * the screen. A failure only shows the connection toast.
     */
    public void changeAvatar(final String name,final String rank){
        String tag_string_req = "req_change_avatar";

        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.URL_CHANGE_AVATARS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The one-argument overload is passed the avatar name, not a coin count.
                coinsTextInterface.setCoinsText(name);
                sqLiteSessionGame.changeAvatar(name,rank);
                // Finishing and then starting the same intent recreates the screen, so the grid is
                // rebuilt with the new avatar state.
                _activity.finish();
                _activity.startActivity(_activity.getIntent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(_activity, _activity.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("avatar_name", name);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Posts avatarPrice and avatarName and shows a progress dialog until the response arrives. A
     * JSON body with "error" false confirms the purchase and restarts the activity. Otherwise the
     * server's error_msg is shown.
     */
    public void buyAvatar(final String avatarPrice,final String imageUrl){
        String tag_string_req = "req_change_avatar";
        pDialog.setMessage(_activity.getString(R.string.buyingAvatar));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_BUY_AVATAR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so a JSONException leaves it closed, with
                // only a stack trace printed.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(_activity,_activity.getString(R.string.youBoughtAvatarText),Toast.LENGTH_SHORT).show();
                        _activity.finish();
                        _activity.startActivity(_activity.getIntent());
                    } else {
                        Toast.makeText(_activity, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_activity, _activity.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("avatarPrice", avatarPrice);
                params.put("avatarName", imageUrl);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * The host activity's hook for updating its coin and avatar display. The two-argument form
     * receives balance and avatar name after a coins fetch. The one-argument form receives the new
     * avatar name after a change.
     */
    public interface CoinsTextInterface {
        void setCoinsText(String test);
        void setCoinsText(String coins,String avatarName);
    }
    /**
     * Refreshes the balance right before a purchase, using the same endpoint and header as
     * getUserCoins. On success it stores the new coins and avatar in the shared fields and pushes
     * them to the activity. It then calls checkAndBuy with the fresh balance. An error flag shows
     * the server's error_msg, and a network failure shows the connection toast.
     */
    private void getCoins(final String avatarPrice,final int position) {
        // Tag used to cancel the request
        String tag_string_req = "req_user_getCoins";


        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // These fields are shared with getView, but the grid is not redrawn here.
                        // A later redraw or the restart after a purchase picks them up.
                        userCoins = jObj.getString("coins");
                        userAvatar = jObj.getString("avatar_name");
                        coinsTextInterface.setCoinsText(userCoins, userAvatar);
                        checkAndBuy(avatarPrice,position,userCoins);
                    } else {
                        Toast.makeText(_activity, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(_activity, _activity.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Besides the tag, this request also adds the user id from the local user table as
                // a parameter.
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("tag", "getUserCoins");
                params.put("id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * The isShowing check lets repeated calls leave the dialog alone instead of showing it twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only an open dialog, so the error and success paths can both call it.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Fetches the balance and current avatar once, when the adapter is built. On success it
     * updates the host activity and calls notifyDataSetChanged. This redraws every cell, turning
     * the locked cells drawn while userCoins was null into affordable ones where the balance
     * allows. A network failure is only logged, so the grid stays in its locked state.
     */
    private void getUserCoins() {
        // Tag used to cancel the request
        String tag_string_req = "req_user_getCoins";


        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COINS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        userCoins = jObj.getString("coins");
                        userAvatar = jObj.getString("avatar_name");
                        coinsTextInterface.setCoinsText(userCoins,userAvatar);
                        notifyDataSetChanged();
                    } else {
                        // The error message is read but not used
                        jObj.getString("error_msg");
                    }
                } catch (JSONException e) {
                    // JSON error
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
                Map<String, String> params = new HashMap<String, String>();
                // A handler is created here, but only the tag is sent as a parameter. The user id
                // travels in the Authorization header built below.
                sqLiteHandler = new SQLiteHandler(_activity);
                params.put("tag", "getUserCoins");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(_activity);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                headers.put("Authorization", id);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
