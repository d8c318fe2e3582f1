/*
 * Drives the achievements screen through the test GameServer: a full level moving up with its
 * reward, skipping a time lock for coins, refusing a skip without enough coins, and a countdown
 * that stops once its screen is destroyed. Every test signs in first and then edits the server's
 * Player record directly before opening the screen, so the screen's first load sees that state.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.achievement.AchievementActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

public class AchievementTest extends ScreenCase {

    /** Opens the achievements of a player on level 2, locked for another hour, with the coins. */
    private Activity lockedLevel(int coins) {
        Activity main = Screen.signIn(NICK);
        GameServer.Player player = server.player(NICK);
        // Level 2 with lockUntil an hour ahead of now, so the lock panel shows and its countdown
        // is running.
        player.level = 2;
        player.coins = coins;
        player.lockUntil = System.currentTimeMillis() + 3600_000;
        return go(main, R.id.achievementBtb);
    }

    @Test
    public void listShowsProgressAndAFullLevelMovesUp() {
        Activity main = Screen.signIn(NICK);
        // Five completed missions fill level 1, which the bar shows as 5/5.
        server.player(NICK).achievements.addAll(List.of(1, 2, 3, 4, 5));
        Activity achievements = go(main, R.id.achievementBtb);
        assertEquals("Level 1   5/5 DONE", text(achievements, R.id.textOnBar));
        assertEquals(5, ((RecyclerView) achievements.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // After later(5) the server is expected to have moved the player to level 2 and added the
        // 150-coin reward to START_COINS.
        later(5);
        assertEquals(2, server.player(NICK).level);
        assertEquals("Congratulation!\nLevel 1 completed!", text(achievements, R.id.rewardConText));
        assertEquals(GameServer.START_COINS + 150, server.player(NICK).coins);
    }

    @Test
    public void lockedLevelIsSkippedForCoins() {
        Activity achievements = lockedLevel(200);
        assertEquals(View.VISIBLE, achievements.findViewById(R.id.medLockPanelRelative).getVisibility());
        // The skip costs 150, as shown on the button. With 200 coins the purchase leaves 50 and
        // resets lockUntil to 0.
        assertEquals("150", text(achievements, R.id.skipTimeButton));

        click(achievements, R.id.skipTimeButton);
        assertEquals(50, server.player(NICK).coins);
        assertEquals(0, server.player(NICK).lockUntil);
        assertEquals(View.GONE, achievements.findViewById(R.id.medLockPanelRelative).getVisibility());
        assertEquals("Level 2   0/5 DONE", text(achievements, R.id.textOnBar));
    }

    @Test
    public void lockSkipWithoutEnoughCoinsIsRefused() {
        Activity achievements = lockedLevel(100);
        click(achievements, R.id.skipTimeButton);

        assertEquals("No coins", ShadowToast.getTextOfLatestToast());
        // The skip request must never be sent, so the refusal is decided on the client from the
        // coin count, 100 being below 150.
        assertFalse(sent("POST /achievement/skipBlockMission"));
        assertEquals(View.VISIBLE, achievements.findViewById(R.id.medLockPanelRelative).getVisibility());
    }

    @Test
    public void closedLockedLevelStopsItsCountdown() {
        lockedLevel(200);
        // Built directly rather than through go, so the test holds the controller and can destroy
        // this instance.
        ActivityController<AchievementActivity> achievements = Robolectric.buildActivity(AchievementActivity.class).setup();
        Screen.settle();
        achievements.pause().stop().destroy();
        // The countdown text read right after destroy must stay the same over later(2), so no
        // timer keeps writing to the destroyed screen.
        String shown = text(achievements.get(), R.id.timeToENd);
        later(2);
        assertEquals(shown, text(achievements.get(), R.id.timeToENd));
    }
}
