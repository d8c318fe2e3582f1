/*
 * Plays the classic single-player screen for a signed-in player, one card at a time through
 * answerCard. One test checks that the third wrong answer ends the game and carries the score to
 * ResultActivity. Another checks that each card shows the head of the private questionList, read
 * by reflection. Others check that six answers lead to a request for more questions, that a failed
 * fetch leaves the card blank, and that the answers close when the timer runs out.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.result.ResultActivity;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classic single player with three hearts (pl GameScreenActivity). */
public class GameScreenActivityTest extends ServerTest {

    private GameScreenActivity game;

    @Before
    public void signInAndOpen() {
        Screen.signIn("ann").finish();
        game = Screen.open(GameScreenActivity.class, null);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void threeWrongAnswersEndTheGameInTheResult() {
        // One right answer and then three wrong ones: after two wrong answers the game goes on,
        // the third shows the game-over text, and the score stays 1.
        answerCard(game, true);
        answerCard(game, false);
        answerCard(game, false);
        assertEquals("1", text(R.id.goodAnswer));
        answerCard(game, false);
        assertEquals(game.getString(R.string.gameOverText), text(R.id.round));
        game.findViewById(R.id.questionImage).performClick();
        Activity result = Screen.next(game);
        assertTrue(result instanceof ResultActivity);
        assertEquals(1, result.getIntent().getIntExtra("score", -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void questionsAreShownInTheOrderOfTheList() throws Exception {
        // questionList is private, so reflection reads its head before each card. answerCard's
        // returned question text must match that head.
        Field field = GameScreenActivity.class.getDeclaredField("questionList");
        field.setAccessible(true);
        for (int round = 0; round < 4; round++) {
            String head = ((List<Question>) field.get(game)).get(0).getQuestion();
            assertEquals(head, answerCard(game, true));
        }
    }

    @Test
    public void moreQuestionsAreFetchedWhenFewerThanFifteenAreLeft() {
        // Six answers are expected to leave fewer than fifteen questions, triggering the extra
        // fetch; a further card tap still shows a question.
        for (int round = 0; round < 6; round++) {
            answerCard(game, true);
        }
        assertTrue(server.requests().contains("GET /multiplayer/moreQuestionTest"));
        game.findViewById(R.id.questionImage).performClick();
        assertFalse(text(R.id.questionText).isEmpty());
        assertEquals("6", text(R.id.goodAnswer));
    }

    @Test
    public void cardTapAfterAFailedQuestionFetchShowsNoQuestion() {
        // The 500 is set before a second screen is opened, because the one from setup had already
        // fetched its questions.
        server.answer("GET /multiplayer/question_test", 500, "");
        game = Screen.open(GameScreenActivity.class, null);
        game.findViewById(R.id.questionImage).performClick();
        assertTrue(text(R.id.questionText).isEmpty());
    }

    @Test
    public void answersCloseWhenTheTimeRunsOut() {
        game.findViewById(R.id.questionImage).performClick();
        // Half a second past MILLIS_IN_FUTURE lets the timer's finish run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameScreenActivity.MILLIS_IN_FUTURE + 500));
        assertFalse(game.findViewById(R.id.odpA).isEnabled());
    }
}
