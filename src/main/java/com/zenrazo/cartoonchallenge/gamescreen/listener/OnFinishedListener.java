/*
 * Callback contract through which question-loading work reports back: first questions with the
 * player, more questions, the no-life case, questions after a skip, or failure.
 */
package com.zenrazo.cartoonchallenge.gamescreen.listener;

import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.model.Question;

import java.util.List;

public interface OnFinishedListener {

    void onLoadQuestion(List<Question> questionList,Player player);
    void onLoadMoreQuestion(List<Question> questionList);
    void onLoadNoLifeScreen(Player player);
    void onLoadQuestionAfterSkipMission(List<Question> questionList,Player player);
    void onFailure();
}
