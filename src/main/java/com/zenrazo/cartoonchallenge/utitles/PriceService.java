/*
 * Fixed per-level coin tables. currentLevel is set once at construction, and each getter returns
 * the amount for that level, or 0 for any level it does not list. Every getter works the same way:
 * an if-else chain over currentLevel assigns one constant and returns it. The no-argument
 * constructor leaves currentLevel at 0, so all three getters then return 0.
 */
package com.zenrazo.cartoonchallenge.utitles;

public class PriceService {

    /**
     * Defaults to 0 when the no-argument constructor is used; nothing in this class changes it
     * afterwards.
     */
    private int currentLevel;

    public PriceService() {

    }

    public PriceService(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    /**
     * Starts at 70 for level 1 and rises by 50 per level, except for a 70 step from level 5 (270)
     * to level 6 (340). Example: level 9 returns 490. Levels 15, 16 and any unlisted level return
     * 0.
     */
    public int getPriceSkipLife()
    {
        int price = 0;
        if(currentLevel == 1)
        {
            price = 70;
        }else if(currentLevel == 2)
        {
            price = 120;
        }else if(currentLevel == 3)
        {
            price = 170;
        }else if(currentLevel == 4)
        {
            price = 220;
        }else if(currentLevel == 5)
        {
            price = 270;
        }else if(currentLevel == 6)
        {
            price = 340;
        }else if(currentLevel == 7)
        {
            price = 390;
        }else if(currentLevel == 8)
        {
            price = 440;
        }else if(currentLevel == 9)
        {
            price = 490;
        }else if(currentLevel == 10)
        {
            price = 540;
        }else if(currentLevel == 11)
        {
            price = 590;
        }else if(currentLevel == 12)
        {
            price = 640;
        }else if(currentLevel == 13)
        {
            price = 690;
        }else if(currentLevel == 14)
        {
            price = 740;
        }
        return  price;
    }

    /**
     * Equals 100 + 50 × level for levels 1–16. Example: level 7 gives 100 + 350 = 450. Any other
     * level returns 0.
     */
    public int getRewardCoins()
    {
        int price = 0;
        if(currentLevel == 1)
        {
            price = 150;
        }else if(currentLevel == 2)
        {
            price = 200;
        }else if(currentLevel == 3)
        {
            price = 250;
        }else if(currentLevel == 4)
        {
            price = 300;
        }else if(currentLevel == 5)
        {
            price = 350;
        }else if(currentLevel == 6)
        {
            price = 400;
        }else if(currentLevel == 7)
        {
            price = 450;
        }else if(currentLevel == 8)
        {
            price = 500;
        }else if(currentLevel == 9)
        {
            price = 550;
        }else if(currentLevel == 10)
        {
            price = 600;
        }else if(currentLevel == 11)
        {
            price = 650;
        }else if(currentLevel == 12)
        {
            price = 700;
        }else if(currentLevel == 13)
        {
            price = 750;
        }else if(currentLevel == 14)
        {
            price = 800;
        }else if(currentLevel == 15)
        {
            price = 850;
        }else if(currentLevel == 16)
        {
            price = 900;
        }
        return  price;
    }

    /**
     * Equals 50 + 50 × level for levels 2–16. Example: level 10 gives 50 + 500 = 550. Level 1 has
     * no entry and returns 0, as does any level outside 2–16.
     */
    public int getPriceToBuyLevel()
    {
        int price = 0;
        if(currentLevel == 2)
        {
            price = 150;
        }else if(currentLevel == 3)
        {
            price = 200;
        }else if(currentLevel == 4)
        {
            price = 250;
        }else if(currentLevel == 5)
        {
            price = 300;
        }else if(currentLevel == 6)
        {
            price = 350;
        }else if(currentLevel == 7)
        {
            price = 400;
        }else if(currentLevel == 8)
        {
            price = 450;
        }else if(currentLevel == 9)
        {
            price = 500;
        }else if(currentLevel == 10)
        {
            price = 550;
        }else if(currentLevel == 11)
        {
            price = 600;
        }else if(currentLevel == 12)
        {
            price = 650;
        }else if(currentLevel == 13)
        {
            price = 700;
        }else if(currentLevel == 14)
        {
            price = 750;
        }else if(currentLevel == 15)
        {
            price = 800;
        }else if(currentLevel == 16)
        {
            price = 850;
        }
        return  price;
    }

}
