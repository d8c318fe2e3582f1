/*
 * Contract for fetching the result screen's player data and for storing earned points and coins.
 */
package com.zenrazo.cartoonchallenge.result.interactor;

import com.zenrazo.cartoonchallenge.result.listener.OnFinishedListener;

public interface ResultInteractor {
    void loadData(OnFinishedListener onFinishedListener);
    void insertPoints(int points, int coins);
}
