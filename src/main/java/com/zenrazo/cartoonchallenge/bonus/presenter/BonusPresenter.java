/*
 * Presenter contract for the bonus screen: lifecycle, crediting coins and turning a multiplier
 * into coins.
 */
package com.zenrazo.cartoonchallenge.bonus.presenter;

public interface BonusPresenter {
    void onResume();
    void onDestroy();
    void addCoins(int coins);
    int addCoinsByMultiplerInt(int multipler);

}
