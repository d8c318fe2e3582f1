/*
 * Exercises the options screen opened from Home. A changed login renames the server player and
 * returns to Main. An empty login sends no PUT. Logging out empties the stored user, clears the
 * session and opens the login screen with its nickname field.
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

import static org.junit.Assert.*;

public class OptionsTest extends ScreenCase {

    @Test
    public void changedLoginReachesTheServer() {
        Activity options = go(Screen.signIn(NICK), R.id.settingBtn);
        type(options, R.id.loginInput, "Jerry");
        click(options, R.id.changeLogin);

        // The old nick is gone and the new one exists, so the change renames the player rather
        // than adding a second one.
        assertNull(server.player(NICK));
        assertNotNull(server.player("Jerry"));
        assertEquals("Login changed", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.next(options) instanceof MainActivity);
    }

    @Test
    public void emptyLoginIsRefused() {
        Activity options = go(Screen.signIn(NICK), R.id.settingBtn);
        // Nothing is typed, so the login field is empty when the button is pressed.
        click(options, R.id.changeLogin);

        assertEquals("Enter a new login", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("PUT /v2/loginChange"));
        assertNotNull(server.player(NICK));
    }

    @Test
    public void logOutForgetsThePlayer() {
        Activity options = go(Screen.signIn(NICK), R.id.settingBtn);
        click(options, R.id.logoutButton);

        assertTrue(new SQLiteHandler(options).getUserDetails().isEmpty());
        assertFalse(new SessionManager(options).isLoggedIn());
        Activity login = Screen.next(options);
        assertTrue(login instanceof LoginActivity);
        assertNotNull(login.findViewById(R.id.nickname));
    }
}
