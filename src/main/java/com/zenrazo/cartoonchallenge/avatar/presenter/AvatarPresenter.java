/*
 * Actions an avatar screen forwards to its presenter: lifecycle events, item clicks, buying and
 * changing an avatar.
 */
package com.zenrazo.cartoonchallenge.avatar.presenter;

public interface AvatarPresenter {

    void onResume(long id);
    void onDestroy();
    void onItemClick(int position);
    void buyAvatar(int avatarId, int avatarPrice);
    void changeAvatar(int avatarId);

}
