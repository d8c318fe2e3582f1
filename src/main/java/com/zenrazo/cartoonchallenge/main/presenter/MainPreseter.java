/*
 * Lifecycle and action hooks that the main screen calls on its presenter.
 */
package com.zenrazo.cartoonchallenge.main.presenter;

public interface MainPreseter {
    void onResume();

    void onDestroy();

    void updateTimeLifes();
}
