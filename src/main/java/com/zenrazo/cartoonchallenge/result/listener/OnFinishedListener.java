/*
 * Callback that hands loaded player data back to whoever asked for it.
 */
package com.zenrazo.cartoonchallenge.result.listener;

import com.zenrazo.cartoonchallenge.model.Player;

public interface OnFinishedListener {
    void onLoadQuestion(Player player);
}
