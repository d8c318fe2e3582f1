package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.adapter.AvatarUIAdapter;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;

import java.util.Set;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

public class AvatarTest extends ScreenCase {

    /** Lays every row out and clicks the price button of the avatar at the position. */
    private static void clickPrice(Activity avatars, int position) {
        RecyclerView list = avatars.findViewById(R.id.recycler_view);
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 480, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.priceText).performClick();
        Screen.settle();
    }

    @Test
    public void buyAnAffordableAvatarThenSelectIt() {
        Activity avatars = go(Screen.signIn(NICK), R.id.avatarButton);
        assertEquals("100", text(avatars, R.id.coinsText));

        clickPrice(avatars, 1);  // avatar 2, 50 coins
        assertEquals(Set.of(1, 2), server.player(NICK).ownedAvatars);
        assertEquals("50", text(avatars, R.id.coinsText));

        clickPrice(avatars, 1);
        assertEquals(2, server.player(NICK).avatarId);
    }

    @Test
    public void choosingTheMissionAvatarShowsTheMissionBanner() {
        Activity main = Screen.signIn(NICK);
        server.player(NICK).ownedAvatars.add(4);  // level 1 asks for avatar 4
        Activity avatars = go(main, R.id.avatarButton);

        clickPrice(avatars, 3);
        assertEquals(4, server.player(NICK).avatarId);
        assertTrue(server.player(NICK).achievements.contains(5));
        assertEquals(View.VISIBLE, avatars.findViewById(R.id.missionPanel).getVisibility());
        assertEquals("Choose the avatar Red Bear", text(avatars, R.id.describeTextOnBar));
    }

    @Test
    public void tooExpensiveRowDoesNotKeepARecycledRowsClick() {
        Activity avatars = go(Screen.signIn(NICK), R.id.avatarButton);
        RecyclerView list = avatars.findViewById(R.id.recycler_view);
        AvatarUIAdapter adapter = (AvatarUIAdapter) list.getAdapter();
        AvatarUIAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);  // avatar 2, 50 coins: buyable
        adapter.onBindViewHolder(holder, 3);  // avatar 4, 150 coins: too expensive

        holder.priceText.performClick();
        Screen.settle();
        assertFalse(sent("POST /v2/buyAvatar"));
        assertEquals(Set.of(1), server.player(NICK).ownedAvatars);
        assertEquals(100, server.player(NICK).coins);
    }
}
