/*
 * Checks both ranking tabs against two server players. The first tab ranks by top score, and the
 * bestGamePlayerButton tab ranks by total points. Each tab shows the signed-in player's own value
 * for that measure in pointsText.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.widget.ListView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;

import static org.junit.Assert.*;

public class RankingTest extends ScreenCase {

    /**
     * Reads the first adapter row as login plus getPoints(), which holds whichever value the
     * current tab ranks by.
     */
    private static String first(Activity ranking) {
        Player top = (Player) ((ListView) ranking.findViewById(R.id.list)).getAdapter().getItem(0);
        return top.getLogin() + " " + top.getPoints();
    }

    @Test
    public void bothTabsRankThePlayers() {
        server.register("Ann").points = 50;
        server.player("Ann").topScore = 7;
        Activity main = Screen.signIn(NICK);
        // Tom leads the first tab with 9 against Ann's 7, and Ann leads the second with 50 against
        // 10.
        server.player(NICK).points = 10;
        server.player(NICK).topScore = 9;

        Activity ranking = go(main, R.id.rankingButton);
        assertEquals("9", text(ranking, R.id.pointsText));
        assertEquals(NICK + " Punkty 9", first(ranking));

        click(ranking, R.id.bestGamePlayerButton);
        assertEquals("10", text(ranking, R.id.pointsText));
        assertEquals("Ann Punkty 50", first(ranking));
    }
}
