package com.zenrazo.cartoonchallenge;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test of a subclass under Robolectric against a fresh game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start();
    }

    /**
     * On a question screen of the classic game: taps the card, answers the shown question right or
     * wrong, lets the answer animation end. Returns the question.
     */
    protected String answerCard(Activity screen, boolean right) {
        screen.findViewById(R.id.questionImage).performClick();
        String question = ((TextView) screen.findViewById(R.id.questionText)).getText().toString();
        String answer = server.questionBank().stream().filter(q -> q.question().equals(question)).findFirst().get().answer();
        for (int id : new int[]{R.id.odpA, R.id.odpB, R.id.odpC, R.id.odpD}) {
            Button button = screen.findViewById(id);
            if (button.getText().toString().equals(answer) == right) {
                button.performClick();
                break;
            }
        }
        Screen.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return question;
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
