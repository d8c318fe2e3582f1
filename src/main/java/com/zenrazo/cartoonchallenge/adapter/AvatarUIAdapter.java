/*
 * Shows every avatar as a RecyclerView row with its name, multiplier and thumbnail, and puts its
 * price button in one of four states. onBindViewHolder checks the row's avatar against the owned
 * list by id. It then compares the coins with the price, or the id with userAvatarId, and sets the
 * text, background and click handler for that state. Clicks go to MyOnItemTouchListener:
 * onButtonClick for a purchase and onButtonSelect for a switch. The adapter changes no data
 * itself. Coins, owned avatars and the current id are read as given to the constructor, and
 * nothing here updates them.
 */
package com.zenrazo.cartoonchallenge.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.avatar.listener.MyOnItemTouchListener;
import com.zenrazo.cartoonchallenge.model.Avatar;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AvatarUIAdapter extends RecyclerView.Adapter<AvatarUIAdapter.MyViewHolder> {

    public static final String TAG = "Avatar adapter";
    private List<Avatar> allAvatar;
    private List<Avatar> userAvatar;
    private Activity activity;
    private Typeface carterOneFont;
    private Typeface avariaFont;
    /**
     * Coin balance compared with each avatar's price. A price equal to the balance still counts as
     * affordable.
     */
    private int coins;
    private int userAvatarId;

    private MyOnItemTouchListener onItemTouchListener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView levelText;
        public TextView priceText;
        private ImageView avatarImage;
        public TextView subText;
        private LinearLayout frameCoins;


        public MyViewHolder(View view) {
            super(view);
            levelText = (TextView) view.findViewById(R.id.level);
            subText = (TextView) view.findViewById(R.id.subText);
            priceText = (TextView) view.findViewById(R.id.priceText);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            frameCoins = (LinearLayout) view.findViewById(R.id.frameCoinsLinear);

            // Each new holder reloads both fonts into the adapter's shared fields, which
            // setTypeface reads when the holder is bound.
            carterOneFont = Typeface.createFromAsset(activity.getAssets(), "fonts/CarterOne.ttf");
            avariaFont = Typeface.createFromAsset(activity.getAssets(), "fonts/AveriaSansLibre-Light.ttf");
        }
    }


    public AvatarUIAdapter(List<Avatar> allAvatar, List<Avatar> userAvatar, int coins, int userAvatarId, Activity activity, MyOnItemTouchListener onItemTouchListener) {
        this.allAvatar = allAvatar;
        this.userAvatar = userAvatar;
        this.activity = activity;
        this.coins = coins;
        this.onItemTouchListener = onItemTouchListener;
        this.userAvatarId = userAvatarId;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_avatar_ui, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setTypeface(holder);

        final Avatar avatar = allAvatar.get(position);
        holder.levelText.setText(avatar.getAvatarFullname());
        holder.subText.setText("Multiplies x" + avatar.getMultipler());

        // Linear scan of the owned avatars by id. It does not stop at the first match, which
        // leaves the result unchanged.
        boolean found = false;
        for (Avatar r : userAvatar) {
            if (r.getId() == avatar.getId())
                found = true;
        }

        if (!found) {
            // Example: with 120 coins, an avatar priced 100 gets the buy background and a purchase
            // click, while one priced 150 gets the locked background and no click.
            if (coins >= avatar.getPrice()) {
                holder.priceText.setText("" + avatar.getPrice());
                holder.priceText.setBackgroundResource(R.drawable.newui_ranking_buy_on);
                holder.priceText.setPadding(30, 0, 0, 0);
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemTouchListener.onButtonClick(avatar.getId(), avatar.getPrice(), avatar.getName());
                    }
                });
            } else {
                holder.priceText.setText(String.valueOf(avatar.getPrice()));
                holder.priceText.setPadding(30, 20, 0, 0);
                holder.priceText.setBackgroundResource(R.drawable.avatar_locked_btn_v2);
                // Clearing the listener matters because holders are recycled. A row that once
                // showed an affordable avatar would otherwise keep its purchase callback.
                holder.priceText.setOnClickListener(null);
            }
        } else {

            // An owned avatar that is currently in use gets no text, no listener and no
            // clickability, so it can't be selected again.
            if(avatar.getId()==userAvatarId){
                holder.priceText.setText("");
                holder.priceText.setOnClickListener(null);
                holder.priceText.setClickable(false);
                holder.priceText.setBackgroundResource(R.drawable.avatar_currentbtn_off);
            }else {
                holder.priceText.setText("");
                holder.priceText.setBackgroundResource(R.drawable.avatar_set_button);
                // setOnClickListener also makes the view clickable again. This undoes the
                // setClickable(false) a recycled current-avatar row may carry.
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemTouchListener.onButtonSelect(avatar.getId());
                    }
                });
            }
        }

        // The thumbnail URL is the minimal-avatar base plus the avatar name. Picasso loads it,
        // scales it to 250 by 250 pixels and sets it on the row's image view.
        String url = AppConfig.URL_AVATARS_MIN + avatar.getName();
        Picasso.with(activity).load(url).resize(250, 250).into(holder.avatarImage);

    }

    /**
     * Fonts are applied on every bind because they are kept on the adapter, not on the holder.
     */
    private void setTypeface(MyViewHolder holder) {
        holder.levelText.setTypeface(carterOneFont);
        holder.subText.setTypeface(avariaFont);
        holder.priceText.setTypeface(carterOneFont);
    }

    @Override
    public int getItemCount() {
        return allAvatar.size();
    }
}
