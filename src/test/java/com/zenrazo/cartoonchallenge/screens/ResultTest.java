/*
 * Opens the result screen with a score of 4. It checks the shown score and coins, the points, top
 * score and coins stored on the server, and that sharing posts a title ending in the score.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.widget.ShareDialog;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.result.ResultActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResultTest extends ScreenCase {

    @Test
    public void scoreGoesToTheServerAndCanBeShared() {
        Activity main = Screen.signIn(NICK);
        ShareDialog.lastShared = null;
        Activity result = Screen.open(ResultActivity.class, new Intent(main, ResultActivity.class).putExtra("score", 4));
        later(2);
        assertEquals("4", text(result, R.id.scoreResult));
        // 8 coins for a score of 4, added to START_COINS. Points and top score both go from zero
        // to 4.
        assertEquals("8", text(result, R.id.coinsResult));
        GameServer.Player player = server.player(NICK);
        assertEquals(4, player.points);
        assertEquals(4, player.topScore);
        assertEquals(GameServer.START_COINS + 8, player.coins);

        click(result, R.id.shareBtn);
        assertTrue(ShareDialog.lastShared.getContentTitle().endsWith(": 4"));
    }
}
