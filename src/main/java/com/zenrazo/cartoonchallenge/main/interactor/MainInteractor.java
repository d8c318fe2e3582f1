/*
 * Contract for loading the main screen's player data and updating lives, reporting through a
 * listener.
 */
package com.zenrazo.cartoonchallenge.main.interactor;

import com.zenrazo.cartoonchallenge.main.listener.OnFinishedMainData;

public interface MainInteractor {
    void loadData(OnFinishedMainData listener);
    void updateTimeLifes(OnFinishedMainData listener);
}
