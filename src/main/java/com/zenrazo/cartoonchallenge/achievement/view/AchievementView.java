/*
 * Contract for the achievements screen: loading achievements with completion, level, unlock-time
 * and coin counts, progress display, level changes and skipping the block panel.
 */
package com.zenrazo.cartoonchallenge.achievement.view;

import com.zenrazo.cartoonchallenge.model.Achievement;

import java.util.List;

public interface AchievementView {
    void loadAchviements(List<Achievement> achievementList,int completeNumber,int level,int timeToUnlock,int coins);

    void showProgress();

    void hideProgress();

    void onChangeLevel(int level);

    void onSkipBlockPanel();
}
