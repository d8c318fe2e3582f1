/*
 * Checks Home for a new player: five lives, Full, 100 coins, and each button starting its own
 * screen. The countdown tests move the server clock and the main looper by the same interval, so
 * the server holds the new life when Home's timer refreshes. They also check that the timer stops
 * at full lives and once Home is destroyed. The coins-ad button leads to the bonus screen, whose
 * 20 coins must be credited only once, even when the screen is recreated.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.achievement.AchievementActivity;
import com.zenrazo.cartoonchallenge.activity.CreatorQuestionActivity;
import com.zenrazo.cartoonchallenge.activity.OptionsActivity;
import com.zenrazo.cartoonchallenge.activity.RankingActivity;
import com.zenrazo.cartoonchallenge.avatar.AvatarUIActivity;
import com.zenrazo.cartoonchallenge.bonus.BonusActivity;
import com.zenrazo.cartoonchallenge.gamescreen.NewGameScreenActivity;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ScreenCase {

    @Test
    public void showsLivesAndCoinsAndEveryButtonOpensItsScreen() {
        Activity main = Screen.signIn(NICK);
        assertEquals("5", text(main, R.id.lifeTimesNumber));
        assertEquals("Full", text(main, R.id.lifeTimesLeft));
        assertEquals("100", text(main, R.id.coinsMain));

        int[] buttons = {R.id.startGame, R.id.rankingButton, R.id.creator_questions, R.id.avatarButton,
                R.id.settingBtn, R.id.achievementBtb};
        Class<?>[] screens = {NewGameScreenActivity.class, RankingActivity.class, CreatorQuestionActivity.class,
                AvatarUIActivity.class, OptionsActivity.class, AchievementActivity.class};
        // buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void countsDownToTheNextLife() {
        // The player is created on the server first, so logIn uses the login button rather than
        // Screen.signIn, which sends the register request.
        server.register(NICK).life = 3;
        Activity main = logIn(NICK);
        assertEquals("3", text(main, R.id.lifeTimesNumber));
        assertTrue(text(main, R.id.lifeTimesLeft).matches("30:00|29:5\\d"));

        // Both clocks move one life interval, so Home's timer fires after the server has granted
        // life 4.
        server.advanceSeconds(GameServer.LIFE_SECONDS);
        later(GameServer.LIFE_SECONDS);
        assertEquals("4", text(main, R.id.lifeTimesNumber));
    }

    @Test
    public void countdownStopsWhenTheLivesAreFull() {
        server.register(NICK).life = GameServer.LIFE_MAX - 1;
        Activity main = logIn(NICK);
        server.advanceSeconds(GameServer.LIFE_SECONDS);
        later(GameServer.LIFE_SECONDS);
        // One extra second gives the timer a tick at LIFE_MAX, where the label is expected to read
        // Full.
        later(1);
        assertEquals(String.valueOf(GameServer.LIFE_MAX), text(main, R.id.lifeTimesNumber));
        assertEquals("Full", text(main, R.id.lifeTimesLeft));
    }

    @Test
    public void closedHomeStopsItsCountdown() {
        Screen.signIn(NICK);
        server.player(NICK).life = 3;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling lets Home finish starting before it is paused, stopped and destroyed. A full
        // life interval afterwards must leave the shown count at 3.
        Screen.settle();
        home.pause().stop().destroy();
        later(GameServer.LIFE_SECONDS);
        assertEquals("3", text(home.get(), R.id.lifeTimesNumber));
    }

    @Test
    public void coinsAdRewardsBonusCoins() {
        Activity main = Screen.signIn(NICK);
        click(main, R.id.coinsAdButton);
        Activity bonus = Screen.next(main);

        assertTrue(bonus instanceof BonusActivity);
        later(1);
        assertEquals("20 coins", text(bonus, R.id.coinsText));
        assertEquals(120, server.player(NICK).coins);
    }

    @Test
    public void bonusIsCreditedOnceWhenTheScreenIsRecreated() {
        Activity main = Screen.signIn(NICK);
        click(main, R.id.coinsAdButton);
        // The bonus screen is built from the intent Home started, so recreate() rebuilds that same
        // activity. Coins of 120 afterwards mean 100 + 20 was credited once, not twice.
        ActivityController<BonusActivity> bonus = Robolectric.buildActivity(BonusActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Screen.settle();

        bonus.recreate();
        Screen.settle();
        assertEquals(120, server.player(NICK).coins);
    }
}
