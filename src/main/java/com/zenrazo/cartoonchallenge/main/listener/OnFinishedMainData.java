/*
 * Callback receiving the Player once main-screen data has been loaded.
 */
package com.zenrazo.cartoonchallenge.main.listener;

import com.zenrazo.cartoonchallenge.model.Player;

public interface OnFinishedMainData {
    void onFinished(Player player);
}
