package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.login.LoginActivity;
import com.zenrazo.cartoonchallenge.start.Screen;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the com screen tests share: reading, typing and clicking as a person does. */
abstract class ScreenCase extends ServerTest {

    static final String NICK = "Tom";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screen.settle();
    }

    /** Clicks the button and opens the screen it starts. */
    static Activity go(Activity a, int id) {
        click(a, id);
        return Screen.next(a);
    }

    static void later(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Screen.settle();
    }

    boolean sent(String request) {
        return server.requests().contains(request);
    }

    /** Signs the player the server already holds in with the login button; returns MainActivity. */
    static Activity logIn(String nick) {
        Activity login = Screen.open(LoginActivity.class, null);
        type(login, R.id.nickname, nick);
        click(login, R.id.loginButton);
        return Screen.next(login);
    }
}
