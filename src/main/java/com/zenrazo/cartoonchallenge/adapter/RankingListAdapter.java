/*
 * Binds a list of Player objects to rows of a ListView for a ranking screen. getView reuses or
 * inflates the list_item layout and loads each player's thumbnail through the Volley ImageLoader
 * held by AppController. It fills the login, points and lp text views using two fonts that the
 * constructor loads from assets once per adapter. The row whose player id equals the stored user
 * id gets a yellow background, and every other row has its background cleared, which matters
 * because rows are recycled.
 */
package com.zenrazo.cartoonchallenge.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.Player;

import java.util.List;

public class RankingListAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<Player> playerList;
    private SQLiteHandler sqLiteHandler;
    /**
     * Id of the user whose row is highlighted; it stays 0 when the two-argument constructor is
     * used, so then only a player with id "0" would be highlighted.
     */
    private int idUser;
    public static final String TAG=RankingListAdapter.class.getName();

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public RankingListAdapter(Activity activity, List<Player> playerList) {
        this.activity = activity;
        this.playerList = playerList;
        sqLiteHandler=new SQLiteHandler(activity);
        carterOne = Typeface.createFromAsset(activity.getAssets(),"fonts/CarterOne.ttf");
        averiaSans=Typeface.createFromAsset(activity.getAssets(),"fonts/AveriaSansLibre-Light.ttf");
    }

    public RankingListAdapter(Activity activity, List<Player> playerList, int idUser) {
        this.activity = activity;
        this.playerList = playerList;
        this.idUser=idUser;
        sqLiteHandler=new SQLiteHandler(activity);
        carterOne = Typeface.createFromAsset(activity.getAssets(),"fonts/CarterOne.ttf");
        averiaSans=Typeface.createFromAsset(activity.getAssets(),"fonts/AveriaSansLibre-Light.ttf");
    }

    @Override
    public int getCount() {
        return playerList.size();
    }

    @Override
    public Object getItem(int location) {
        return playerList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id.
        return position;
    }
    private Typeface averiaSans;
    private Typeface carterOne;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched on the first call only and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row still carries the previous player's text and background, so every field
        // below must be set again.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView login = (TextView) convertView.findViewById(R.id.title);
        TextView points = (TextView) convertView.findViewById(R.id.rating);


        TextView lp = (TextView) convertView.findViewById(R.id.lp);
        ImageView cupGold= (ImageView) convertView.findViewById(R.id.cupGold);
        View rankLayout= convertView.findViewById(R.id.rankLauoutItem);

        lp.setTypeface(carterOne);
        login.setTypeface(carterOne);
        points.setTypeface(averiaSans);


        Player player=playerList.get(position);

        thumbNail.setImageUrl(player.getImageUrl(), imageLoader);
        login.setText(player.getLogin());
        points.setText(player.getPoints());
        lp.setText(player.getLp());
        // The id check below compares strings: idUser 42 becomes "42" and matches only a player
        // whose getId returns exactly "42".
        Log.d(TAG,"player get id "+player.getId());
        // highlight the row of the current user
        if(player.getId().equals(String.valueOf(idUser))){
            rankLayout.setBackgroundColor(Color.parseColor("#FFE472"));
        }else{
            // Clears the highlight a recycled row may still show from an earlier position; the
            // highlighted branch does not touch the lp background.
            lp.setBackgroundResource(0);
            rankLayout.setBackgroundColor(0);
        }

        return convertView;
    }
}
