/*
 * Records a number of earned coins for the player.
 */
package com.zenrazo.cartoonchallenge.bonus.interactor;

public interface BonusInteractor {
    void addCoins(int coins);
}
