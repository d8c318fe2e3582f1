/*
 * Contract for fetching questions, flagging a question by id, removing a life, and fetching
 * questions again for a coin price; results go to the listener.
 */
package com.zenrazo.cartoonchallenge.gamescreen.interactor;

import com.zenrazo.cartoonchallenge.gamescreen.listener.OnFinishedListener;

public interface NewGameScreenInteractor {
    void loadQuestion(final OnFinishedListener listener);
    void enableQuestion(final int question);
    void loadMoreQuestion(final OnFinishedListener listener);
    void subLife();
    void skipLifeAndGetQuestions(final OnFinishedListener listener,int priceForSkipLifes);
}
