/*
 * Checks how the two question services refill the local SQLite question table from the server.
 * Before each test, ann signs in and one row "Old 0" with id 1000 is stored, so the old rows can
 * be told apart from the server's. The services return before their AsyncTask and Volley work
 * ends, so each test polls with until(). The cases are: a replaced table from either service, a
 * full table kept when the server count is lower, a table kept when offline, and a battle table
 * kept apart from the cache.
 */
package pl.zenrazo.bajkowyquiz.appb.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteQuestions;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteQuestionsMultiplayer;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteSessionGame;
import pl.zenrazo.bajkowyquiz.appb.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question-cache refresh: QuestionsIntentService and FillQuestionService. */
public class QuestionCacheTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SQLiteQuestions questions;

    @Before
    public void signInWithOneStaleQuestion() {
        Screen.signIn("ann").finish();
        questions = new SQLiteQuestions(app);
        store(1);
    }

    /**
     * Adds count rows with ids from 1000 up and texts "Old 0" to "Old count-1". For example,
     * store(249) adds ids 1000 to 1248.
     */
    private void store(int count) {
        List<Question> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Question(1000 + i, "Old " + i, "a", "b", "c", "d", "a"));
        }
        questions.addQuestion3(list);
    }

    /** The services work through AsyncTasks and Volley: settle until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Screen.settle returns once the looper is quiet, so 50 rounds bound the wait. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Screen.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void intentServiceReplacesTheTableWithTheServersQuestions() {
        Robolectric.buildIntentService(QuestionsIntentService.class, new Intent()).create().handleIntent();
        until(() -> questions.rowcount() == server.questionBank().size());
        // The row count already matches the bank, and no "Old" text may remain, so the table was
        // replaced, not appended to.
        assertFalse(questions.getAllQuestions().stream().anyMatch(q -> q.getQuestion().startsWith("Old")));
        // The service must also write the new question count into the session table.
        assertEquals(server.questionBank().size(), new SQLiteSessionGame(app).getQuestionsNumber());
    }

    @Test
    public void fillServiceReplacesTheTableWhenTheServerHasOtherQuestions() {
        Robolectric.buildService(FillQuestionService.class).create().startCommand(0, 1);
        until(() -> questions.rowcount() == server.questionBank().size());
        assertFalse(questions.getAllQuestions().stream().anyMatch(q -> q.getQuestion().startsWith("Old")));
        assertEquals(server.questionBank().size(), new SQLiteSessionGame(app).getQuestionsNumber());
    }

    @Test
    public void intentServiceKeepsAFullTableWhenTheServerCountIsLower() {
        // With the setup's row, the table now has 250 rows, and the session's question number is
        // set to 300. The test expects the service to call checkNumberBattle and then to send no
        // question request.
        store(249);
        new SQLiteSessionGame(app).changeNumberQuestion(300);
        Robolectric.buildIntentService(QuestionsIntentService.class, new Intent()).create().handleIntent();
        until(() -> server.requests().contains("GET /multiplayer/checkNumberBattle/"));
        // One more settle after the check request, so a question request queued by its reply would
        // show up before the asserts.
        Screen.settle();
        assertFalse(server.requests().contains("GET /multiplayer/question"));
        assertEquals(250, questions.rowcount());
    }

    @Test
    public void intentServiceKeepsTheTableWhenOfflineAtTheReply() {
        // No active network, so the app sees itself as offline. The test waits until the question
        // request is sent, then expects the old first row to be kept when the reply comes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildIntentService(QuestionsIntentService.class, new Intent()).create().handleIntent();
        until(() -> server.requests().contains("GET /multiplayer/question"));
        Screen.settle();
        assertEquals("Old 0", questions.getAllQuestions().get(0).getQuestion());
    }

    @Test
    public void battleQuestionsLeaveTheCacheAlone() {
        // The battle table is cleared and gets one row. The cache's "Old 0" row must stay as it
        // was, which shows the two tables are separate.
        new SQLiteQuestionsMultiplayer(app).clear();
        new SQLiteQuestionsMultiplayer(app).addQuestion(new Question(1, "Battle", "a", "b", "c", "d", "a"));
        assertEquals(1, new SQLiteQuestionsMultiplayer(app).getAllQuestions().size());
        assertEquals("Old 0", questions.getAllQuestions().get(0).getQuestion());
    }
}
