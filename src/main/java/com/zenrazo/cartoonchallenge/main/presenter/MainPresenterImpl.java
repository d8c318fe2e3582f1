/*
 * Presenter for the main screen. It forwards view lifecycle calls to a MainInteractorImpl and acts
 * as that interactor's listener, handing each loaded Player to the view. The view reference is
 * cleared in onDestroy, so results that arrive afterwards are dropped.
 */
package com.zenrazo.cartoonchallenge.main.presenter;

import android.content.Context;

import com.zenrazo.cartoonchallenge.main.interactor.MainInteractor;
import com.zenrazo.cartoonchallenge.main.interactor.MainInteractorImpl;
import com.zenrazo.cartoonchallenge.main.listener.OnFinishedMainData;
import com.zenrazo.cartoonchallenge.main.view.MainView;
import com.zenrazo.cartoonchallenge.model.Player;

public class MainPresenterImpl implements MainPreseter, OnFinishedMainData {
    private MainView view;
    private MainInteractor interactor;

    public MainPresenterImpl(MainView view) {
        this.view = view;
        // The view must also be a Context (an Activity); otherwise this cast throws
        // ClassCastException.
        this.interactor = new MainInteractorImpl((Context) view);
    }

    @Override
    public void onResume() {
        if (view != null) {
            // Progress is shown before the load starts; this presenter itself never hides it.
            view.showProgress();
        }

        interactor.loadData(this);
    }

    @Override
    public void onDestroy() {
        this.view = null;
    }

    @Override
    public void updateTimeLifes() {
        interactor.updateTimeLifes(this);
    }


    @Override
    public void onFinished(Player player) {
        // The null check covers callbacks that complete after onDestroy has cleared the view.
        if (view != null) {
            view.loadData(player);
        }
    }

}
