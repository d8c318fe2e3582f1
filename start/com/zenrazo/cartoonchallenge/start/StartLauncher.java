package com.zenrazo.cartoonchallenge.start;

import android.app.Activity;

import com.zenrazo.cartoonchallenge.login.LoginActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zenrazo.bajkowyquiz.appb.activity.SplashScreenActivity;

/**
 * The start command (see README): starts the game server stand-in, opens the launcher named by
 * -Dlauncher (login: the app's sign-in launcher; splash: the classic launcher), follows the screens it
 * opens until one settles, and prints what that screen shows. With -Dnickname, a player of that name
 * signs in through the app's launcher first (the classic screens use the player signed in there).
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() {
        GameServer server = GameServer.start();
        try {
            if (System.getProperty("nickname") != null) {
                Screen.signIn(System.getProperty("nickname")).finish();
            }
            Class<? extends Activity> launcher =
                    "splash".equals(System.getProperty("launcher")) ? SplashScreenActivity.class : LoginActivity.class;
            System.out.println(Screen.describe(Screen.follow(Screen.open(launcher, null))));
        } finally {
            server.stop();
        }
    }
}
