/*
 * Exercises the multiplayer screens with two players: ann, signed in through the app, and bob, who
 * exists only on the server. The tests cover the battle list with its win count, open and finished
 * boxes and its update service, and starting a new battle. They cover the fight overview with
 * nicknames, points, turn text, deadline and cancelling, a three-question turn, and answers
 * locking when time runs out. They end with the turn result, which sends points and coins and
 * returns to the fight.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.service.GameScreenMultiplayerService;
import com.zenrazo.cartoonchallenge.services.UpdateService;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.service.FightService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Battles: the list, the overview, a turn and its result (pl screens, com battle list). */
public class BattleTest extends ServerTest {

    /**
     * ann is the signed-in player; bob is registered straight on the server and becomes the
     * opponent of ann's battles.
     */
    private GameServer.Player ann, bob;

    @Before
    public void twoPlayers() {
        // Main is closed straight after sign-in; the stored session and the server player remain
        // for the screens opened later.
        Screen.signIn("ann").finish();
        ann = server.player("ann");
        bob = server.register("bob");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads one battle row of the given list as its second and third child texts, the opponent
     * nick and the status, joined by a space.
     */
    private static String box(Activity activity, int list, int index) {
        ViewGroup box = (ViewGroup) ((ViewGroup) activity.findViewById(list)).getChildAt(index);
        return ((TextView) box.getChildAt(1)).getText() + " " + ((TextView) box.getChildAt(2)).getText();
    }

    @Test
    public void battleListShowsStatisticsAndBattlesAndOpensTheFight() {
        // ann throws a battle that stays open. bob throws another and cancels it through the
        // server, so the list shows it as finished and counts one win for ann.
        GameServer.Battle open = server.throwFight("ann");
        GameServer.Battle won = server.throwFight("bob");
        server.handle("POST", "/multiplayer/cancelBattle", bob.apiKey, Map.of("battleId", String.valueOf(won.id)));
        MultiplayerGameActivity list = Screen.open(MultiplayerGameActivity.class, null);
        assertEquals("ann", text(list, R.id.nickText));
        assertEquals("1", text(list, R.id.winText));
        assertEquals("bob Twój ruch", box(list, R.id.playerBox, 0));
        assertEquals("bob Wygrana", box(list, R.id.playerBoxFinished, 0));
        // Opening the list also starts UpdateService, read from the application's started
        // services.
        assertEquals(UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ((ViewGroup) list.findViewById(R.id.playerBox)).getChildAt(0).performClick();
        Activity fight = Screen.next(list);
        assertTrue(fight instanceof FightActivity);
        assertEquals(open.id, fight.getIntent().getIntExtra("fight_id", 0));
    }

    @Test
    public void newBattleButtonThrowsAFightAndOpensIt() {
        MultiplayerGameActivity list = Screen.open(MultiplayerGameActivity.class, null);
        list.findViewById(R.id.newBattleButton).performClick();
        Screen.settle();
        Activity fight = Screen.next(list);
        assertTrue(fight instanceof FightActivity);
        // The battle is read back by the id the new fight screen received, showing ann as user1
        // and bob as user2 and as the opponent.
        GameServer.Battle battle = server.battle(fight.getIntent().getIntExtra("fight_id", 0));
        assertEquals(ann, battle.user1);
        assertEquals(bob, battle.user2);
        assertEquals(bob.id, fight.getIntent().getIntExtra("opponent_id", 0));
        assertEquals("bob", text(fight, R.id.opponentNickname));
    }

    @Test
    public void fightShowsBothPlayersAndTheTurnAndCancelsTheBattle() {
        GameServer.Battle battle = server.throwFight("bob");
        // bob answers two of three right, which the screen shows as his 2 points against ann's 0
        // with ann to move. playTurn's result is checked as 3.
        assertEquals(3, server.playTurn("bob", battle.id, true, true, false));
        FightActivity fight = Screen.open(FightActivity.class, new Intent().putExtra("fight_id", battle.id));
        assertEquals("ann", text(fight, R.id.myNickname));
        assertEquals("bob", text(fight, R.id.opponentNickname));
        assertEquals("0", text(fight, R.id.userPointsCurrent));
        assertEquals("2", text(fight, R.id.opponentPointsCurrent));
        assertEquals("Twój ruch", text(fight, R.id.whoTurn));
        assertTrue(fight.findViewById(R.id.playButton).isEnabled());
        // A fresh battle's deadline reads just under 24 hours.
        assertTrue(text(fight, R.id.timeToEnd).matches("23:59:\\d\\d"));
        fight.findViewById(R.id.cancelButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.settle();
        assertTrue(server.battle(battle.id).finished);
        assertEquals(bob, server.battle(battle.id).winner);
    }

    @Test
    public void backBeforeTheFirstRoundReplyOpensTheBattleList() {
        // With FightService's finished state cleared and no fight_id in the intent, back is
        // expected to start the battle list.
        FightService.setFinished(null);
        FightActivity fight = Robolectric.buildActivity(FightActivity.class).setup().get();
        fight.onBackPressed();
        assertEquals(MultiplayerGameActivity.class.getName(),
                shadowOf(fight).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turnOfThreeQuestionsIsRecordedAndShowsTheResult() {
        GameServer.Battle battle = server.throwFight("ann");
        GameScreenMultiplayerActivity turn = Screen.open(GameScreenMultiplayerActivity.class,
                new Intent().putExtra("battleId", battle.id));
        // Two of three right give 2 points and three done answers, after which the round label
        // shows the end text.
        boolean[] right = {true, false, true};
        for (boolean r : right) {
            answerCard(turn, r);
        }
        assertEquals("Koniec rundy", text(turn, R.id.round));
        assertEquals(3, server.battle(battle.id).done(ann));
        assertEquals(2, server.battle(battle.id).points(ann));
        // Tapping the card after the round opens ResultMultiplayerActivity with the battle id and
        // the score of 2.
        turn.findViewById(R.id.questionImage).performClick();
        Activity result = Screen.next(turn);
        assertTrue(result instanceof ResultMultiplayerActivity);
        assertEquals(battle.id, result.getIntent().getIntExtra("battle_id", 0));
        assertEquals(2, result.getIntent().getIntExtra("score", 0));
    }

    @Test
    public void answersAreLockedWhenTheTimeRunsOut() {
        GameServer.Battle battle = server.throwFight("ann");
        GameScreenMultiplayerActivity turn = Screen.open(GameScreenMultiplayerActivity.class,
                new Intent().putExtra("battleId", battle.id));
        // com's copy of the turn service, on the same layout
        GameScreenMultiplayerService service = new GameScreenMultiplayerService(turn);
        service.onCreate();
        service.getQuestions(battle.id);
        Screen.settle();
        turn.findViewById(R.id.questionImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameScreenMultiplayerService.MILLIS_IN_FUTURE));
        assertFalse(turn.findViewById(R.id.odpA).isEnabled());
    }

    @Test
    public void answersAreOffWhileTheRightOneShowsAfterTheTimeRunsOut() {
        GameServer.Battle battle = server.throwFight("ann");
        GameScreenMultiplayerActivity turn = Screen.open(GameScreenMultiplayerActivity.class,
                new Intent().putExtra("battleId", battle.id));
        turn.findViewById(R.id.questionImage).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Jumps 23 seconds, then steps one task at a time until any answer gets an animation. At
        // that moment all four answers must be disabled.
        main.idleFor(Duration.ofSeconds(23));
        int[] answers = {R.id.odpA, R.id.odpB, R.id.odpC, R.id.odpD};
        while (Arrays.stream(answers).allMatch(id -> turn.findViewById(id).getAnimation() == null)) {
            main.runOneTask();
        }
        for (int id : answers) {
            assertFalse(turn.findViewById(id).isEnabled());
        }
    }

    @Test
    public void turnResultSendsPointsAndCoinsAndGoesBackToTheFight() {
        GameServer.Battle battle = server.throwFight("ann");
        ResultMultiplayerActivity result = Screen.open(ResultMultiplayerActivity.class,
                new Intent().putExtra("battle_id", battle.id).putExtra("score", 2));
        // Five seconds of looper time pass before checking. A score of 2 gives 6 coins, and ann's
        // points go from zero to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("2", text(result, R.id.resultText));
        assertEquals("6", text(result, R.id.coinsResult));
        assertEquals(2, server.player("ann").points);
        assertEquals(GameServer.START_COINS + 6, server.player("ann").coins);
        // Back leads to FightActivity for the same battle, whose own nickname gets filled in.
        result.onBackPressed();
        Activity fight = Screen.next(result);
        assertTrue(fight instanceof FightActivity);
        assertEquals(battle.id, fight.getIntent().getIntExtra("fight_id", 0));
        assertFalse(text(fight, R.id.myNickname).isEmpty());
    }

    @Test
    public void turnResultTellsWhenThePointsCouldNotBeSent() {
        // The 500 is queued before the screen opens, so the first points request fails and the
        // failed-connect toast shows.
        server.answer("POST /v1/points", 500, "");
        GameServer.Battle battle = server.throwFight("ann");
        ResultMultiplayerActivity result = Screen.open(ResultMultiplayerActivity.class,
                new Intent().putExtra("battle_id", battle.id).putExtra("score", 2));
        assertEquals(result.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
    }
}
