/*
 * Checks the first screens of the pl app under Robolectric, using the server object from
 * ServerTest: the splash screen, the home screen and the game-choice screen. Before each test, ann
 * signs in through Screen. Each test then opens one activity and follows the activity it starts
 * with Screen.next, which opens that intent and settles pending Volley replies. Two tests break
 * the server's question request, once with status 500 and once with a 200 reply that is not JSON,
 * and expect the no-connection screen in both cases.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.Activity;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteQuestions;
import pl.zenrazo.bajkowyquiz.appb.services.FillQuestionService;
import pl.zenrazo.bajkowyquiz.appb.services.QuestionsIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pl start: splash, home, choice of the game. */
public class HomeFlowTest extends ServerTest {

    /**
     * Signs ann in through the login screen before each test, then finishes the screen that the
     * sign-in opened.
     */
    @Before
    public void signIn() {
        Screen.signIn("ann").finish();
    }

    @Test
    public void splashLoadsTheQuestionsAndOpensHome() {
        SplashScreenActivity splash = Screen.open(SplashScreenActivity.class, null);
        // Screen.open has already settled the Volley replies, so the row count is final here: it
        // must equal the server's question bank, one stored row per question.
        assertEquals(server.questionBank().size(), new SQLiteQuestions(splash).rowcount());
        assertTrue(Screen.next(splash) instanceof HomeActivity);
    }

    @Test
    public void splashOpensTheNoConnectionScreenWhenTheServerFails() {
        // The question request gets status 500 with an empty body, so the splash must treat an
        // HTTP error as a lost connection.
        server.answer("GET /multiplayer/question", 500, "");
        SplashScreenActivity splash = Screen.open(SplashScreenActivity.class, null);
        assertTrue(Screen.next(splash) instanceof FailConnectionActivity);
    }

    @Test
    public void splashOpensTheNoConnectionScreenOnAReplyThatIsNotJson() {
        // The status is 200 but the body is plain text, so here the failure can only come from
        // reading the reply, not from its status.
        server.answer("GET /multiplayer/question", 200, "Service Unavailable");
        SplashScreenActivity splash = Screen.open(SplashScreenActivity.class, null);
        assertTrue(Screen.next(splash) instanceof FailConnectionActivity);
    }

    @Test
    public void homeStartsTheQuestionServicesAndOpensTheGameChoice() {
        HomeActivity home = Screen.open(HomeActivity.class, null);
        // The home screen starts two services. getNextStartedService takes them off the shadow's
        // queue one at a time, so the two checks below also fix their order:
        // QuestionsIntentService first.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(QuestionsIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(FillQuestionService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.playButton).performClick();
        assertTrue(Screen.next(home) instanceof SelectGameActivity);
    }

    @Test
    public void gameChoiceOpensSingleAndMultiplayer() {
        SelectGameActivity select = Screen.open(SelectGameActivity.class, null);
        // Both buttons are clicked on the same activity. Each Screen.next takes one started intent
        // off the queue, so the second check reads the intent from the multiplayer click.
        select.findViewById(R.id.singleGameButoon).performClick();
        Activity single = Screen.next(select);
        assertTrue(single instanceof GameScreenActivity);
        select.findViewById(R.id.multiplayesGameButoon).performClick();
        Activity multi = Screen.next(select);
        assertTrue(multi instanceof MultiplayerGameActivity);
    }
}
