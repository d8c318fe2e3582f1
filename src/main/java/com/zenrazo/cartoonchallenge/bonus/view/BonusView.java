package com.zenrazo.cartoonchallenge.bonus.view;

public interface BonusView {


    /**
     * Shows a progress dialog in the activity.
     */
    void showProgress();

    /**
     * Hides progress dialog from the activity.
     */
    void hideProgress();
}
