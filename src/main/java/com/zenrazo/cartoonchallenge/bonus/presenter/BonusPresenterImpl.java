/*
 * Turns a round multiplier into a coin reward and passes coin credits to a BonusInteractor. The
 * interactor is built from the view, which must therefore also be a Context. The view reference is
 * kept until onDestroy clears it.
 */
package com.zenrazo.cartoonchallenge.bonus.presenter;

import android.content.Context;

import com.zenrazo.cartoonchallenge.bonus.interactor.BonusInteractor;
import com.zenrazo.cartoonchallenge.bonus.interactor.BonusInteractorImpl;
import com.zenrazo.cartoonchallenge.bonus.view.BonusView;

public class BonusPresenterImpl implements BonusPresenter {
    private BonusView view;
    private BonusInteractor interactor;

    public BonusPresenterImpl(BonusView view) {
        this.view = view;
        // The cast throws ClassCastException if the view is not a Context.
        this.interactor = new BonusInteractorImpl((Context) view);
    }

    @Override
    public void onResume() {

        if (this.view != null) {

        }
    }

    @Override
    public void onDestroy() {
        this.view = null;
    }

    @Override
    public void addCoins(int coins) {
        this.interactor.addCoins(coins);

    }

    @Override
    public int addCoinsByMultiplerInt(int m) {
        int c = 0;

        if(m == 1)
            c =  20;
        else if (m==2 )
            c = 30;
        else if (m==3 )
            c = 40;
        else if (m==4 )
            c = 50;
        else if (m==5 )
            c = 60;
        else if (m==6 )
            c = 70;
        else if (m==7 )
            c = 80;
        else if (m==8 )
            c = 90;
        else if (m==9 )
            c = 100;
        else if (m==10 )
            c = 110;
        else if (m==11 )
            c = 120;
        else if (m==12 )
            c = 130;
        else if (m==13 )
            c = 140;
        else if (m==14 )
            c = 150;
        else if (m==15)
            c = 160;



        return c;

    }

}
