/*
 * Actions a game screen asks of its presenter: lifecycle hooks, loading questions, enabling
 * questions and spending lives.
 */
package com.zenrazo.cartoonchallenge.gamescreen.presenter;

public interface NewGameScreenPresenter {

    //clear memory of view
    void onDestroy();

    void onResume();

    void enableQuestion(int idQuestion);

    void loadMoreQuestion();

    void subLife();

    void skipLife(int priceForSkipLifes);

}
