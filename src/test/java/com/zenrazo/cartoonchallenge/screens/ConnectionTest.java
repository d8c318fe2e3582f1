/*
 * Drives the app with its active network set to null and checks the offline path from Home.
 * Opening the ranking leads to FailConnectionActivity with a toast. Each try-again hands a result
 * back to the ranking screen, which opens the fail screen again while still offline, with a
 * different toast text the second time. Once the saved network info is restored, the ranking
 * screen starts a RankingActivity and finishes itself.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import com.zenrazo.cartoonchallenge.activity.RankingActivity;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionTest extends ScreenCase {

    @Test
    public void offlineScreenSendsToFailConnectionUntilTheNetworkIsBack() {
        Activity main = Screen.signIn(NICK);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later; setting null on the next line is what
        // makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity ranking = go(main, R.id.rankingButton);
        Activity fail = Screen.next(ranking);
        assertTrue(fail instanceof FailConnectionActivity);
        assertEquals("Connect to the Internet", ShadowToast.getTextOfLatestToast());

        click(fail, R.id.try_again);
        assertTrue(fail.isFinishing());
        // receiveResult delivers the fail screen's own result code to the ranking screen, which
        // then checks the network again.
        shadowOf(ranking).receiveResult(fail.getIntent(), shadowOf(fail).getResultCode(), null);
        Activity again = Screen.next(ranking);
        assertTrue(again instanceof FailConnectionActivity);
        assertEquals("Połącz się z internetem", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, even a cancelled result is enough for the ranking screen to start
        // RankingActivity and finish.
        shadowOf(ranking).receiveResult(again.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(Screen.next(ranking) instanceof RankingActivity);
        assertTrue(ranking.isFinishing());
    }
}
