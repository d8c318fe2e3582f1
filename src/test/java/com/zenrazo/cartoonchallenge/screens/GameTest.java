/*
 * Plays the single-player round reached from Home's start button. The answer helper looks up the
 * shown question in the server's bank to click a right or a wrong option. The tests follow the
 * lives down to zero and on to ResultActivity with the score. They also cover the no-lives panel
 * with its countdown and its 70-coin skip, a skip refused when coins are short, and toasts for a
 * failed question load and a failed skip.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.result.ResultActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends ScreenCase {

    /** Clicks the right answer of the shown question, or a wrong one. */
    private void answer(Activity game, boolean right) {
        String question = text(game, R.id.questionText);
        // Matches on the question text, so the shown question must exist in the bank; get() throws
        // if it does not. The answer is trimmed here and each option is trimmed below.
        String answer = server.questionBank().stream().filter(q -> q.question().equals(question))
                .findFirst().get().answer().trim();
        for (int id : new int[]{R.id.odpA, R.id.odpB, R.id.odpC, R.id.odpD}) {
            // Comparing the match against right picks the first correct option when right is true
            // and the first wrong one when it is false.
            if (text(game, id).trim().equals(answer) == right) {
                click(game, id);
                return;
            }
        }
    }

    @Test
    public void roundEndsInResultWhenTheLivesAreGone() {
        Activity game = go(Screen.signIn(NICK), R.id.startGame);
        assertEquals("5", text(game, R.id.lifeText));
        answer(game, true);
        assertEquals("1", text(game, R.id.goodAnswer));
        // After one right answer from five lives, LIFE_MAX wrong answers are expected to leave
        // lifeText at 0 on screen and on the server, with goodAnswer still 1.
        for (int i = 0; i < GameServer.LIFE_MAX; i++) {
            click(game, R.id.nextQuestion);
            answer(game, false);
        }
        assertEquals("0", text(game, R.id.lifeText));
        assertEquals(0, server.player(NICK).lives());

        // With no lives left, the next-question click starts ResultActivity instead, carrying the
        // single right answer as the score.
        click(game, R.id.nextQuestion);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("score", -1));
    }

    @Test
    public void withoutLivesCoinsSkipTheWait() {
        Activity main = Screen.signIn(NICK);
        server.player(NICK).life = 0;
        Activity game = go(main, R.id.startGame);
        assertEquals(View.VISIBLE, game.findViewById(R.id.noLifePanel).getVisibility());
        // The countdown is read just after opening, so it may already have ticked a few seconds
        // below 30:00.
        assertTrue(text(game, R.id.timeToLife).matches("30:00|29:5\\d"));
        assertEquals("70", text(game, R.id.skipLifeButton));

        click(game, R.id.skipLifeButton);
        // A new player's 100 coins minus the 70 on the button leave 30, and the game panel comes
        // back with five lives.
        assertEquals(30, server.player(NICK).coins);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gamePanel).getVisibility());
        assertEquals("5", text(game, R.id.lifeText));
    }

    @Test
    public void skipWithoutEnoughCoinsIsRefused() {
        Activity main = Screen.signIn(NICK);
        server.player(NICK).life = 0;
        // 10 coins are below the 70 the skip costs, so the refusal happens in the app and no skip
        // request is sent.
        server.player(NICK).coins = 10;
        Activity game = go(main, R.id.startGame);

        click(game, R.id.skipLifeButton);
        assertEquals("No coins", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("POST /v2/questionSkipLife"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.noLifePanel).getVisibility());
    }

    @Test
    public void failedQuestionLoadIsShown() {
        Activity main = Screen.signIn(NICK);
        // Only the question load fails; the progress view must still end up GONE.
        server.answer("GET /v2/question", 503, "");
        Activity game = go(main, R.id.startGame);
        assertEquals(main.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, game.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void failedSkipIsShown() {
        Activity main = Screen.signIn(NICK);
        server.player(NICK).life = 0;
        Activity game = go(main, R.id.startGame);
        server.answer("POST /v2/questionSkipLife", 503, "");
        click(game, R.id.skipLifeButton);
        assertEquals(game.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
    }
}
