/*
 * Declares fetching, buying and switching avatars, each reporting its result through an
 * OnFinishedListener.
 */
package com.zenrazo.cartoonchallenge.avatar.interactor;

import com.zenrazo.cartoonchallenge.avatar.listener.OnFinishedListener;

public interface AvatarInteractor {
    void fetchAvatar(OnFinishedListener listener);
    void buyAvatar(OnFinishedListener listener, int avatarPrice, int avatarId);
    void changeAvatar(OnFinishedListener listener, int avatarId);
}
