/*
 * Fills the question-creator form opened from Home and checks what reaches GameServer. A complete
 * form lands in the waiting list, with option A stored as the answer. An empty question is refused
 * before any POST is sent. A server error leaves the mission counter at zero and the typed
 * question in its field.
 */
package com.zenrazo.cartoonchallenge.screens;

import android.app.Activity;

import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

public class CreatorTest extends ScreenCase {

    private static Activity fill(String question) {
        return fill(go(Screen.signIn(NICK), R.id.creator_questions), question);
    }

    /**
     * Types into all five fields and submits. Option A is always "Blue", which the first test
     * reads back as the answer.
     */
    private static Activity fill(Activity creator, String question) {
        type(creator, R.id.questionCreatorText, question);
        type(creator, R.id.odpACreator, "Blue");
        type(creator, R.id.odpBCreator, "Red");
        type(creator, R.id.odpCCreator, "Green");
        type(creator, R.id.odpDCreator, "Pink");
        click(creator, R.id.submit_question);
        return creator;
    }

    @Test
    public void newQuestionGoesToTheWaitingRoom() {
        fill("What colour is the sky?");

        List<GameServer.Question> waiting = server.waitingQuestions();
        assertEquals(1, waiting.size());
        assertEquals("What colour is the sky?", waiting.get(0).question());
        assertEquals("Pink", waiting.get(0).odpD());
        assertEquals("Blue", waiting.get(0).answer());
        assertEquals("Added the question to waiting room!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldIsRefused() {
        fill("");

        assertEquals("Fill all the gaps!", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("POST /v2/question"));
        assertTrue(server.waitingQuestions().isEmpty());
    }

    @Test
    public void failedInsertIsNotCountedNorCleared() {
        Activity creator = go(Screen.signIn(NICK), R.id.creator_questions);
        // The 500 is queued before the form is filled, so the insert made on submit is the request
        // that fails.
        server.answer("POST /v2/question", 500, "");
        fill(creator, "What colour is the sky?");

        assertEquals(0, new MissionHandler(creator).getAddQuestion());
        assertEquals("What colour is the sky?", text(creator, R.id.questionCreatorText));
    }
}
