/*
 * Screen contract: toggle a progress indicator and show a loaded player.
 */
package com.zenrazo.cartoonchallenge.result.view;

import com.zenrazo.cartoonchallenge.model.Player;

public interface ResultView {
    void showProgress();
    void hideProgress();
    void loadData(Player player);
}
