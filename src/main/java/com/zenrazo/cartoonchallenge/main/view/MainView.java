/*
 * Callbacks the main presenter uses to toggle progress and show player data.
 */
package com.zenrazo.cartoonchallenge.main.view;

import com.zenrazo.cartoonchallenge.model.Player;

public interface MainView {
    void showProgress();

    void hideProgress();

    void loadData(Player player);
}
