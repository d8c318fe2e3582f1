/*
 * Sits between an avatar screen and an AvatarInteractor. View actions (resume, buy, change) go to
 * the interactor with this presenter as the callback. The interactor's results come back through
 * the OnFinishedListener methods, which update the view. The view reference is the only state both
 * directions share: onDestroy clears it, and every callback checks it first, so results that
 * arrive after destruction are dropped.
 */
package com.zenrazo.cartoonchallenge.avatar.presenter;

import android.content.Context;

import com.zenrazo.cartoonchallenge.avatar.AvatarUIActivity;
import com.zenrazo.cartoonchallenge.avatar.interactor.AvatarInteractor;
import com.zenrazo.cartoonchallenge.avatar.interactor.AvatarInteractorImpl;
import com.zenrazo.cartoonchallenge.avatar.listener.OnFinishedListener;
import com.zenrazo.cartoonchallenge.avatar.view.AvatarView;
import com.zenrazo.cartoonchallenge.model.Avatar;

import java.util.List;

public class AvatarPresenterImpl  implements AvatarPresenter, OnFinishedListener {


    public static final String CHANGE_FLAG = "change";

     private AvatarView view;
     private AvatarInteractor interactor;

    /**
     * The view must also be a Context, because it is cast to one to build the interactor; any
     * other AvatarView fails here with a ClassCastException.
     */
    public AvatarPresenterImpl(AvatarView view) {
        this.view = view;
        this.interactor = new AvatarInteractorImpl((Context)view);
    }

    @Override
    public void onResume(long id) {
        if (this.view != null) {
            this.view.showProgress();
        }
        // The fetch is issued even when the view is already null; its result is then dropped by
        // the null check in onFinished.
        this.interactor.fetchAvatar(this);
    }

    @Override
    public void onDestroy() {
        this.view = null;
    }
    @Override
    public void onItemClick(int position) {
        if (this.view != null) {
        }
    }

    @Override
    public void buyAvatar(int avatarId, int avatarPrice) {
        // The interactor call takes price before id, the reverse of this method's parameter order.
        this.interactor.buyAvatar(this,avatarPrice,avatarId);
    }

    @Override
    public void changeAvatar(int avatarId) {
        this.interactor.changeAvatar(this,avatarId);
    }

    @Override
    public void onFinished(List<Avatar> allAvatar, List<Avatar> userAvatar, int coins, int mainAvatarId, int levels) {
        // The data is shown before the progress is hidden, so the progress indicator stays up
        // until the list is in place.
        if (view != null) {
            this.view.showItem(allAvatar, userAvatar,coins,mainAvatarId,levels);
            this.view.hideProgress();
        }
    }

    @Override
    public void onFailure() {
        if (view != null) {
            this.view.hideProgress();
        }
    }

    @Override
    public void onBuyAvatarFinished(String message) {
        if(view != null){

            // The view gets the fixed BUY_AVATAR code, not the message text passed in.
            this.view.showMessage(AvatarUIActivity.BUY_AVATAR);

        }
    }

    @Override
    public void onChangeAvatar() {
        if(view != null){

            this.view.showMessage(AvatarUIActivity.CHANGE_AVATAR);

        }

    }
}
