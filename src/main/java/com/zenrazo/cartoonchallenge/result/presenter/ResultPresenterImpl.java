/*
 * Connects a result view to its interactor. onResume shows a progress indicator and asks the
 * interactor for data, passing itself as the listener. The player comes back through
 * onLoadQuestion, which fills the view and hides the indicator. onDestroy clears the view so that
 * late callbacks change nothing.
 */
package com.zenrazo.cartoonchallenge.result.presenter;

import android.content.Context;

import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.result.interactor.ResultInteractor;
import com.zenrazo.cartoonchallenge.result.interactor.ResultInteractorImpl;
import com.zenrazo.cartoonchallenge.result.listener.OnFinishedListener;
import com.zenrazo.cartoonchallenge.result.view.ResultView;

public class ResultPresenterImpl implements ResultPresenter, OnFinishedListener{
    /**
     * Set to null by onDestroy, so every callback checks it before touching the screen.
     */
    private ResultView view;
    private ResultInteractor resultInteractor;

    public ResultPresenterImpl(ResultView view) {
        this.view = view;
        // The view object must itself be a Context, since it is cast and handed to the interactor;
        // any other ResultView throws ClassCastException here.
        this.resultInteractor = new ResultInteractorImpl((Context) view);
    }

    @Override
    public void onResume() {
        if (view != null){
            view.showProgress();
        }
        // Data is requested even when the view is gone; the result returns through onLoadQuestion.
        resultInteractor.loadData(this);
    }

    @Override
    public void onDestroy() {
        // Only detaches the view; a load already started still calls back, and onLoadQuestion then
        // does nothing.
        view = null;
    }

    @Override
    public void insertPoints(int points, int coins) {
        resultInteractor.insertPoints(points, coins);
    }

    @Override
    public void onLoadQuestion(Player player) {
        if(view != null){
            // Fills the screen before hiding the indicator started in onResume.
            view.loadData(player);
            view.hideProgress();
        }
    }
}
