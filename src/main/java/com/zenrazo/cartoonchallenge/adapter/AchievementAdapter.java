/*
 * Binds a list of Achievement objects to RecyclerView rows built from item_achievement. Each row
 * shows the entry's description and then one of two states: the mission value with an incomplete
 * badge, or an empty completed badge. onCreateViewHolder builds a MyViewHolder, which also loads
 * both fonts into adapter fields. onBindViewHolder then applies those fonts and the row's state.
 * The adapter keeps the caller's list by reference, so its size and contents at bind time decide
 * what is shown.
 */
package com.zenrazo.cartoonchallenge.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.model.Achievement;

import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.MyViewHolder> {

    public static final String TAG = "Avatar adapter";
    private List<Achievement> listMission;
    private Activity activity;
    private Typeface carterOneFont;
    private Typeface skranjiFont;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView describeText;
        public TextView missionText;
        public RelativeLayout itemPanelAch;

        public MyViewHolder(View view) {
            super(view);
            describeText = (TextView) view.findViewById(R.id.describeText);
            missionText = (TextView) view.findViewById(R.id.levelText);
            itemPanelAch = (RelativeLayout) view.findViewById(R.id.item_panel_ach);

            // Each holder creation reloads both fonts from assets into the adapter's shared
            // fields. Binding only runs on holders created here, so the fields are set by the time
            // setTypeface reads them.
            carterOneFont = Typeface.createFromAsset(activity.getAssets(), "fonts/CarterOne.ttf");
            skranjiFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Skranji-Regular.ttf");
        }
    }


    public AchievementAdapter(List<Achievement> achievementList, Activity activity) {
        this.listMission = achievementList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setTypeface(holder);

        final Achievement achievement = listMission.get(position);
        // Both branches set the text and both backgrounds, so a recycled holder carries nothing
        // over from the row it showed before.
        if (!achievement.isComplete()) {
            holder.missionText.setText(String.valueOf(achievement.getMission()));
            holder.missionText.setBackgroundResource(R.drawable.mission_incomplete_icon);
            holder.itemPanelAch.setBackgroundResource(R.drawable.mission_item_off);
        } else {

            // Completed rows clear the mission number, so the complete badge alone marks them.
            holder.missionText.setText("");
            holder.missionText.setBackgroundResource(R.drawable.mission_ocomplete_icon);
            holder.itemPanelAch.setBackgroundResource(R.drawable.mission_item_complete);
        }

        holder.describeText.setText(achievement.getDescribe());

    }

    private void setTypeface(MyViewHolder holder) {
        holder.missionText.setTypeface(skranjiFont);
        holder.describeText.setTypeface(carterOneFont);
    }

    @Override
    public int getItemCount() {
        return listMission.size();
    }
}
