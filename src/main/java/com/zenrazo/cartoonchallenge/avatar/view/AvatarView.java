package com.zenrazo.cartoonchallenge.avatar.view;

import com.zenrazo.cartoonchallenge.model.Avatar;

import java.util.List;

public interface AvatarView {

    /**
     * Shows a progress dialog in the activity.
     */
    void showProgress();

    /**
     * Hides progress dialog from the activity.
     */
    void hideProgress();


    void showItem(List<Avatar> avatarList, List<Avatar> userAvatarList,int coins,int mainAvatarId, int levels);

    void showMessage(int message);

}
