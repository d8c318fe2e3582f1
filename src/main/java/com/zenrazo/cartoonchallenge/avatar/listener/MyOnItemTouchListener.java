/*
 * Callbacks from avatar list items: a buy press carries id, price and name, while a selection
 * carries only the id.
 */
package com.zenrazo.cartoonchallenge.avatar.listener;

public interface MyOnItemTouchListener {

    void onButtonClick(int avatarId,int avatarPrice,String avatarName);
    void onButtonSelect(int avatarId);
}
