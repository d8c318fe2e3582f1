/*
 * Presenter contract tied to the screen lifecycle, plus forwarding of earned points and coins.
 */
package com.zenrazo.cartoonchallenge.result.presenter;

public interface ResultPresenter {

    void onResume();

    void onDestroy();

    void insertPoints(int points, int coins);

}
