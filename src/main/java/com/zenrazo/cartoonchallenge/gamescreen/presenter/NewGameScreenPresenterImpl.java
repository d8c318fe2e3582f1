/*
 * Presenter between a game screen view and a NewGameScreenInteractorImpl that it builds itself.
 * User actions go straight to the interactor, with this same object passed as the
 * OnFinishedListener. The interactor answers through the callbacks below, which forward results to
 * the view. The view reference is the only state the presenter keeps. onDestroy clears it, and
 * every callback checks for null, so results that arrive after that are dropped.
 */
package com.zenrazo.cartoonchallenge.gamescreen.presenter;

import android.content.Context;

import com.zenrazo.cartoonchallenge.gamescreen.interactor.NewGameScreenInteractor;
import com.zenrazo.cartoonchallenge.gamescreen.interactor.NewGameScreenInteractorImpl;
import com.zenrazo.cartoonchallenge.gamescreen.listener.OnFinishedListener;
import com.zenrazo.cartoonchallenge.gamescreen.view.NewGameScreenView;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.model.Question;

import java.util.List;

public class NewGameScreenPresenterImpl implements NewGameScreenPresenter,OnFinishedListener {

    private NewGameScreenView view;
    private NewGameScreenInteractor interactor;

    public NewGameScreenPresenterImpl(NewGameScreenView view) {
        this.view = view;
        // The view is cast to Context for the interactor, so the object passed in must be both the
        // view and a Context, such as an Activity. Anything else throws ClassCastException here.
        this.interactor = new NewGameScreenInteractorImpl((Context)view);
    }

    @Override
    public void onResume() {
        if(view!=null){
            // Only onLoadQuestion and onFailure hide the progress again; the other callbacks leave it as it is.
            view.showProgress();
        }
        // Passes this presenter as listener, so the results come back through the
        // OnFinishedListener methods of this class.
        interactor.loadQuestion(this);
    }

    @Override
    public void onDestroy() {
        // Callbacks that still arrive after this find view null and do nothing.
        view = null;
    }


    @Override
    public void enableQuestion(int idQuestion) {
        interactor.enableQuestion(idQuestion);
    }

    @Override
    public void loadMoreQuestion() {
        interactor.loadMoreQuestion(this);
    }

    @Override
    public void subLife() {
        interactor.subLife();
    }

    @Override
    public void skipLife(int priceForSkipLifes) {
        // The price is passed on unchanged, with this presenter as listener for the result.
        interactor.skipLifeAndGetQuestions(this,priceForSkipLifes);
    }



    @Override
    public void onLoadQuestion(List<Question> questionList,Player player) {
        if(view!=null){
            view.loadQuestion(questionList,player);
            view.hideProgress();
        }
    }

    @Override
    public void onFailure() {
        if(view!=null){
            view.hideProgress();
        }
    }

    @Override
    public void onLoadMoreQuestion(List<Question> moreQuestionList) {
        if(view!=null){
            view.loadMoreQuestion(moreQuestionList);
        }
    }

    @Override
    public void onLoadNoLifeScreen(Player player) {
        if(view!=null){
            view.onLoadNoLifeScreen(player);
        }
    }

    @Override
    public void onLoadQuestionAfterSkipMission(List<Question> questionList, Player player) {
        if(view!=null){
            view.onLoadQuestionAfterSkipMission(questionList,player);
        }
    }
}
