package com.zenrazo.cartoonchallenge.achievement.view;

import com.zenrazo.cartoonchallenge.model.Achievement;

import java.util.List;

public interface AchievementView {
    void loadAchviements(List<Achievement> achievementList,int layout,int percent,int got,int need);

    void showProgress();

    void hideProgress();

    void onChangeLevel(int level);

    void onSkipBlockPanel();
}
