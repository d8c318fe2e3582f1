/*
 * Tests the avatar screens through the test GameServer: buying and then selecting in the
 * AvatarUIAdapter list, the mission banner, the click of a recycled row, a failed avatar list, and
 * the older GridViewImageAdapter. Tests sign in, sometimes change the server's player record, act
 * through the price buttons, and check both the screen and the server's state. The grid tests host
 * the adapter in GridHost, whose callbacks do nothing, and fetch its rows by calling getView
 * directly.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.adapter.AvatarUIAdapter;
import com.zenrazo.cartoonchallenge.adapter.GridViewImageAdapter;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

public class AvatarTest extends ScreenCase {

    /** Lays every row out and clicks the price button of the avatar at the position. */
    private static void clickPrice(Activity avatars, int position) {
        RecyclerView list = avatars.findViewById(R.id.recycler_view);
        // Measured at 480 by 20000 pixels, tall enough for every row to be laid out, so
        // findViewHolderForAdapterPosition returns a holder for any position rather than null.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 480, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.priceText).performClick();
        Screen.settle();
    }

    /** A host of the old avatar grid. */
    public static class GridHost extends Activity implements GridViewImageAdapter.CoinsTextInterface {
        @Override
        public void setCoinsText(String coins) {
        }

        @Override
        public void setCoinsText(String coins, String image) {
        }
    }

    /** The old grid of avatars 1 and 2 (50 coins) in a new host, with the given avatars owned. */
    private static GridViewImageAdapter grid(GridHost host, String... owned) {
        // Avatar n costs (n - 1) * 50 coins: avatar1.png costs 0 and avatar2.png costs 50, each
        // with multiplier "1".
        ArrayList<Player> all = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            Player avatar = new Player();
            avatar.setImageUrl("avatar" + id + ".png");
            avatar.setCoins((id - 1) * 50);
            avatar.setMultipler("1");
            all.add(avatar);
        }
        // The owned names are copied into a mutable ArrayList for the adapter.
        return new GridViewImageAdapter(host, all, new ArrayList<>(List.of(owned)), 100);
    }

    private static Button gridButton(GridViewImageAdapter grid, int position) {
        // Each call asks the adapter for the row again, so the returned button shows the adapter's
        // state at that moment.
        return grid.getView(position, null, null).findViewById(R.id.item_text);
    }

    @Test
    public void buyAnAffordableAvatarThenSelectIt() {
        Activity avatars = go(Screen.signIn(NICK), R.id.avatarButton);
        // A new player starts with 100 coins and owns only avatar 1.
        assertEquals("100", text(avatars, R.id.coinsText));

        clickPrice(avatars, 1);  // avatar 2, 50 coins
        // The first click on an unowned avatar buys it: the owned set grows, and 100 - 50 leaves
        // 50 coins.
        assertEquals(Set.of(1, 2), server.player(NICK).ownedAvatars);
        assertEquals("50", text(avatars, R.id.coinsText));

        // A second click on the same avatar, now owned, selects it instead of buying it again.
        clickPrice(avatars, 1);
        assertEquals(2, server.player(NICK).avatarId);
    }

    @Test
    public void choosingTheMissionAvatarShowsTheMissionBanner() {
        Activity main = Screen.signIn(NICK);
        server.player(NICK).ownedAvatars.add(4);  // level 1 asks for avatar 4
        Activity avatars = go(main, R.id.avatarButton);

        // Position 3 is avatar 4. Selecting it completes mission 5, and the banner shows that
        // mission's text.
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
        // One holder is bound twice, first to a buyable row and then to a too-expensive one, as
        // recycling does, so the click must follow the second bind only.
        AvatarUIAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);  // avatar 2, 50 coins: buyable
        adapter.onBindViewHolder(holder, 3);  // avatar 4, 150 coins: too expensive

        holder.priceText.performClick();
        Screen.settle();
        // No buy request may be sent, and the owned avatars and the 100 coins stay as they were.
        assertFalse(sent("POST /v2/buyAvatar"));
        assertEquals(Set.of(1), server.player(NICK).ownedAvatars);
        assertEquals(100, server.player(NICK).coins);
    }

    @Test
    public void failedAvatarListIsTold() {
        Activity main = Screen.signIn(NICK);
        // The avatar list request gets a 500 with an empty body; the screen must show a toast and
        // hide its progress view.
        server.answer("GET /v2/getAvatars", 500, "");
        Activity avatars = go(main, R.id.avatarButton);

        assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, avatars.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void oldGridDrawnBeforeTheCoinsArriveOffersTheAvatarAfterwards() {
        Screen.signIn(NICK);
        GridViewImageAdapter grid = grid(Robolectric.buildActivity(GridHost.class).setup().get());
        // The row is drawn once before settle; after settle, the same position must offer Buy.
        gridButton(grid, 1);

        Screen.settle();
        assertEquals("Buy", gridButton(grid, 1).getText().toString());
    }

    @Test
    public void oldGridTellsABuyTheServerRefuses() {
        Screen.signIn(NICK);
        GridHost host = Robolectric.buildActivity(GridHost.class).setup().get();
        GridViewImageAdapter grid = grid(host);
        Screen.settle();
        server.player(NICK).ownedAvatars.add(2);  // bought meanwhile on another screen

        // The grid still treats avatar 2 as unowned, so the click tries a purchase. The server's
        // refusal must appear as a toast, and the host must stay open.
        gridButton(grid, 1).performClick();
        Screen.settle();
        assertEquals("Avatar already owned", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    @Test
    public void oldGridRestartsOnlyOnceTheServerChangedTheAvatar() {
        Screen.signIn(NICK);
        server.player(NICK).ownedAvatars.add(2);
        GridHost host = Robolectric.buildActivity(GridHost.class).setup().get();
        GridViewImageAdapter grid = grid(host, "avatar1.png", "avatar2.png");
        Screen.settle();

        // Both avatars are owned, so the click selects avatar 2. The host must not finish on the
        // click itself, only after settle, once the server has recorded avatarId 2.
        gridButton(grid, 1).performClick();
        assertFalse(host.isFinishing());
        Screen.settle();
        assertEquals(2, server.player(NICK).avatarId);
        assertTrue(host.isFinishing());
    }
}
