/*
 * Operations a game screen offers its presenter: showing and hiding progress, taking loaded
 * questions and player data, showing messages, setting a progress bar from remaining time, and
 * handling the no-life and skip outcomes.
 */
package com.zenrazo.cartoonchallenge.gamescreen.view;

import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.model.Question;

import java.util.List;

public interface NewGameScreenView {

    void hideProgress();
    void showProgress();
    void loadQuestion(List<Question> questionList,Player player);
    void checkTrueOnEnd();
    void showMessage(String result);
    void setProgressLoadingBar(long remainingTime);
    void loadMoreQuestion(List<Question> questionList);
    void onLoadQuestionAfterSkipMission(List<Question> questionList,Player player);
    void onLoadNoLifeScreen(Player player);
}
