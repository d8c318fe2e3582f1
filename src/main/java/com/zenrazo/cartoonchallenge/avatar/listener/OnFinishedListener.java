/*
 * Callbacks through which avatar loading, buying, changing and failure results are reported back
 * to the caller.
 */
package com.zenrazo.cartoonchallenge.avatar.listener;

import com.zenrazo.cartoonchallenge.model.Avatar;

import java.util.List;

public interface OnFinishedListener {

    void onFinished(List<Avatar> itemList, List <Avatar> userAvatarList, int coins, int userAvatarId, int levels);

    void onBuyAvatarFinished(String message);

    void onChangeAvatar();

    void onFailure();

}
