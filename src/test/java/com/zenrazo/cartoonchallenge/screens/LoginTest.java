/*
 * Covers registering by nickname. It checks the session flag, the stored login and API key, and
 * that the register call is the only secure request. It also checks that reopening the login
 * screen with a session jumps straight to Main, and that a blank nickname is refused without any
 * request.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.helpers.SessionManager;
import com.zenrazo.cartoonchallenge.login.LoginActivity;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class LoginTest extends ScreenCase {

    @Test
    public void newPlayerSignsInAndComesBackStraightToMain() {
        Activity main = Screen.signIn(NICK);

        assertTrue(main instanceof MainActivity);
        assertTrue(new SessionManager(main).isLoggedIn());
        Map<String, String> user = new SQLiteHandler(main).getUserDetails();
        assertEquals(NICK, user.get("login"));
        assertEquals(server.player(NICK).apiKey, user.get("id"));
        assertEquals(List.of("POST /login/register"), server.secureRequests());

        // With a live session, the login screen finishes at once and starts Main.
        LoginActivity again = Screen.open(LoginActivity.class, null);
        assertTrue(again.isFinishing());
        assertTrue(Screen.next(again) instanceof MainActivity);
    }

    @Test
    public void emptyNicknameSendsNothing() {
        LoginActivity login = Screen.open(LoginActivity.class, null);
        // Two spaces count as empty, so the nickname is trimmed before the check.
        type(login, R.id.nickname, "  ");
        click(login, R.id.registerButton);

        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
        assertNull(Screen.next(login));
    }
}
