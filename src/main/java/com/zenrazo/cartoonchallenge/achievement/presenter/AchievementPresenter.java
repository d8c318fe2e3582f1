/*
 * Operations a presenter offers: lifecycle hooks, plus coin, mission-skip and level-up requests.
 */
package com.zenrazo.cartoonchallenge.achievement.presenter;

public interface AchievementPresenter {
    void onResume();
    void onDestroy();
    void insertCoins(int coins);
    void skipMissionForCoins(int price);
    void changeLevelUp();
}
