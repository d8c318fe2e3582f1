/*
 * Maps gameplay events to fixed achievement ids and asks AchievementService to record them. Each
 * check method takes the level plus an event value: games played, coins in one round, total coins,
 * round reached without losing a life, chosen avatar, question number, or a top score. It compares
 * that value with a per-level threshold or an exact value and calls setComplete with a hard-coded
 * id. Levels that are not listed do nothing. The block flag is read from SessionManager once, in
 * the constructor. While it is set, every check returns before any request is sent. Repeat
 * completions are filtered by the server's exist flag, not here.
 */
package com.zenrazo.cartoonchallenge.utitles;

import android.content.Context;
import android.util.Log;

import com.zenrazo.cartoonchallenge.helpers.MissionHandler;
import com.zenrazo.cartoonchallenge.helpers.SessionManager;

public class CheckerMission {

    public static final String TAG = CheckerMission.class.getName();

    /**
     * Avatar ids compared against idAvatar in checkMissionAvatarByLevel. The values are not
     * unique: PINKY and JAKE are both 13, and OCTAVIUS and TIMON are both 17. A match on one of
     * these names therefore also matches its twin.
     */
    public static final int LEONARDO = 4;
    public static final int BOB = 6;
    public static final int PINKY = 13;
    public static final int MCART = 12;
    public static final int JAKE = 13;
    public static final int MARTIN = 14;
    public static final int OCTAVIUS = 17;
    public static final int TIMON = 17;
    public static final int GARRY = 18;
    public static final int NINJAGO = 19;
    public static final int FRANKY = 28;
    public static final int RAPHAEL = 29;
    public static final int MARLIN = 30;

    private Context context;
    private AchievementService achievementService;
    private MissionHandler missionHandler;
    private SessionManager sessionManager;
    /**
     * Snapshot of the session's block flag. Later changes in SessionManager are not seen by this
     * instance.
     */
    private boolean isBlockLevel = false;

    public CheckerMission(Context context, OnMissionCompleteListener onMissionCompleteListener) {
        this.context = context;
        this.missionHandler = new MissionHandler(context);
        this.achievementService = new AchievementService(context,onMissionCompleteListener);
        this.sessionManager = new SessionManager(context);
        // Read only here, so a new CheckerMission is needed to pick up a changed flag.
        isBlockLevel = sessionManager.isBlockMission();
    }


    /**
     * The game count comes from MissionHandler, not from the caller. Thresholds rise by one per
     * listed level, from 3 at level 1 to 13 at level 16. Example: level 4 with 6 stored games
     * sends id 18, while 5 games sends nothing. Levels 7–9, 11, 15 and anything above 16 have no
     * mission. Because the test is >=, every later call resends the request, and
     * AchievementService suppresses the repeat notice.
     */
    public void checkMissionGameByLevel(int level)
    {

        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }
        // Read only after the block check, so a blocked session never touches MissionHandler here.
        int game = missionHandler.getNumberLevelGame();
        Log.d(TAG,"level "+level+" game "+game);
        if(level == 1)
        {
            if(game >= 3)
            {
                achievementService.setComplete(1);
            }
        }else if(level == 2)
        {
            if(game >= 4)
            {
                achievementService.setComplete(9);
            }
        }else if(level == 3)
        {
            if(game >= 5)
            {
                achievementService.setComplete(12);
            }
        }else if(level == 4)
        {
            if(game >= 6)
            {
                achievementService.setComplete(18);
            }
        }else if(level == 5)
        {
            if(game >= 7)
            {
                achievementService.setComplete(21);
            }
        }else if(level == 6)
        {
            if(game >= 8)
            {
                achievementService.setComplete(29);
            }
        }else if(level == 10)
        {
            if(game >= 9)
            {
                achievementService.setComplete(50);
            }
        }else if(level == 12)
        {
            if(game >= 10)
            {
                achievementService.setComplete(60);
            }
        }else if(level == 13)
        {
            if(game >= 11)
            {
                achievementService.setComplete(64);
            }
        }else if(level == 14)
        {
            if(game >= 12)
            {
                achievementService.setComplete(67);
            }
        }else if(level == 16)
        {
            if(game >= 13)
            {
                achievementService.setComplete(83);
            }
        }
    }


    /**
     * coins is the amount from a single round, supplied by the caller. Example: level 3 needs at
     * least 25, so 30 coins sends id 15. Level 13 has no entry. Values beyond the threshold keep
     * qualifying on each call.
     */
    public void checkMissionCoinsOneRoundByLevel(int level, int coins)
    {
        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }

        if(level == 1)
        {
            if(coins >= 10)
            {
                achievementService.setComplete(4);
            }
        }else if(level == 2)
        {
            if(coins >= 15)
            {
                achievementService.setComplete(8);
            }
        }else if(level == 3)
        {
            if(coins >= 25)
            {
                achievementService.setComplete(15);
            }
        }else if(level == 4)
        {
            if(coins >= 40)
            {
                achievementService.setComplete(19);
            }
        }else if(level == 5)
        {
            if(coins >= 50)
            {
                achievementService.setComplete(25);
            }
        }else if(level == 6)
        {
            if(coins >= 60)
            {
                achievementService.setComplete(30);
            }
        }else if(level == 7)
        {
            if(coins >= 70)
            {
                achievementService.setComplete(35);
            }
        }else if(level == 8)
        {
            if(coins >= 80)
            {
                achievementService.setComplete(37);
            }
        }else if(level == 9)
        {
            if(coins >= 90)
            {
                achievementService.setComplete(44);
            }
        }else if(level == 10)
        {
            if(coins >= 100)
            {
                achievementService.setComplete(47);
            }
        }else if(level == 11)
        {
            if(coins >= 110)
            {
                achievementService.setComplete(55);
            }
        }else if(level == 12)
        {
            if(coins >= 120)
            {
                achievementService.setComplete(56);
            }
        }else if(level == 14)
        {
            if(coins >= 130)
            {
                achievementService.setComplete(70);
            }
        }else if(level == 15)
        {
            if(coins >= 140)
            {
                achievementService.setComplete(72);
            }
        }else if(level == 16)
        {
            if(coins >= 160)
            {
                achievementService.setComplete(82);
            }
        }
    }


    /**
     * Unlike the other checks, this one reads the stored level total from MissionHandler before
     * the block test, so the lookup runs even when blocked. Example: level 8 with 175 coins meets
     * the 170 threshold and sends id 39. Levels 10 and 15 have no entry.
     */
    public void checkMissionAllCoinsByLevel(int level)
    {
        int coins = missionHandler.getCoinsLevel();

        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }


        if(level == 1)
        {
            if(coins >= 25)
            {
                achievementService.setComplete(2);
            }
        }else if(level == 2)
        {
            if(coins >= 50)
            {
                achievementService.setComplete(6);
            }
        }else if(level == 3)
        {
            if(coins >= 80)
            {
                achievementService.setComplete(13);
            }
        }else if(level == 4)
        {
            if(coins >= 100)
            {
                achievementService.setComplete(17);
            }
        }else if(level == 5)
        {
            if(coins >= 120)
            {
                achievementService.setComplete(22);
            }
        }else if(level == 6)
        {
            if(coins >= 140)
            {
                achievementService.setComplete(28);
            }
        }else if(level == 7)
        {
            if(coins >= 160)
            {
                achievementService.setComplete(34);
            }
        }else if(level == 8)
        {
            if(coins >= 170)
            {
                achievementService.setComplete(39);
            }
        }else if(level == 9)
        {
            if(coins >= 180)
            {
                achievementService.setComplete(41);
            }
        }else if(level == 11)
        {
            if(coins >= 200)
            {
                achievementService.setComplete(53);
            }
        }else if(level == 12)
        {
            if(coins >= 210)
            {
                achievementService.setComplete(58);
            }
        }else if(level == 13)
        {
            if(coins >= 220)
            {
                achievementService.setComplete(65);
            }
        }else if(level == 14)
        {
            if(coins >= 230)
            {
                achievementService.setComplete(68);
            }
        }else if(level == 16)
        {
            if(coins >= 240)
            {
                achievementService.setComplete(84);
            }
        }
    }


    /**
     * Uses exact equality, so the mission fires only on that one round number and not on later
     * rounds. Levels 1–4 need round level+2, levels 7–12 need round equal to the level, and levels
     * 14–16 need round level−1. Example: level 2 with round 4 sends id 7, but round 5 sends
     * nothing. Levels 5, 6 and 13 have no entry.
     */
    public void checkRoundWithoutLostLife(int level, int roundNumber)
    {
        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }


        if(level == 1)
        {
            if(roundNumber == 3)
            {
                achievementService.setComplete(3);
            }
        }else if(level == 2)
        {

            if(roundNumber == 4)
            {
                achievementService.setComplete(7);
            }
        }else if(level == 3)
        {

            if(roundNumber == 5)
            {
                achievementService.setComplete(14);
            }
        }else if(level == 4)
        {

            if(roundNumber == 6)
            {
                achievementService.setComplete(20);
            }
        }else if(level == 7)
        {

            if(roundNumber == 7)
            {
                achievementService.setComplete(32);
            }
        }else if(level == 8)
        {

            if(roundNumber == 8)
            {
                achievementService.setComplete(40);
            }
        }else if(level == 9)
        {

            if(roundNumber == 9)
            {
                achievementService.setComplete(43);
            }
        }else if(level == 10)
        {

            if(roundNumber == 10)
            {
                achievementService.setComplete(49);
            }
        }else if(level == 11)
        {

            if(roundNumber == 11)
            {
                achievementService.setComplete(54);
            }
        }else if(level == 12)
        {

            if(roundNumber == 12)
            {
                achievementService.setComplete(59);
            }
        }else if(level == 14)
        {

            if(roundNumber == 13)
            {
                achievementService.setComplete(66);
            }
        }else if(level == 15)
        {

            if(roundNumber == 14)
            {
                achievementService.setComplete(73);
            }
        }else if(level == 16)
        {

            if(roundNumber == 15)
            {
                achievementService.setComplete(80);
            }
        }


    }


    /**
     * Only odd levels have an avatar mission. Example: level 7 with idAvatar 13 sends id 31,
     * whichever of the two constants equal to 13 the caller had in mind.
     */
    public void checkMissionAvatarByLevel(int level, int idAvatar)
    {
        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }
        Log.d(TAG,"check mission level "+level+"id avatar "+idAvatar);

        if(level == 1)
        {
            if(idAvatar == LEONARDO)
            {
                achievementService.setComplete(5);
            }
        }else if(level == 3)
        {
            if(idAvatar == MARTIN)
            {
                achievementService.setComplete(11);
            }
        }else if(level == 5)
        {
            if(idAvatar == GARRY)
            {
                achievementService.setComplete(23);
            }
        }else if(level == 7)
        {
            if(idAvatar == JAKE)
            {
                achievementService.setComplete(31);
            }
        }else if(level == 9)
        {
            if(idAvatar == MCART)
            {
                achievementService.setComplete(42);
            }
        }else if(level == 11)
        {
            if(idAvatar == FRANKY)
            {
                achievementService.setComplete(51);
            }
        }else if(level == 13)
        {
            if(idAvatar == PINKY)
            {
                achievementService.setComplete(62);
            }
        }else if(level == 15)
        {
            if(idAvatar == OCTAVIUS)
            {
                achievementService.setComplete(71);
            }
        }
    }

    /**
     * Level 2 expects question 1, and every other listed level expects question 2. Levels 1 and 3
     * have no entry.
     */
    public void checkQuestionLevel(int level, int question)
    {
        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }

        if(level == 2)
        {
            if(question == 1)
            {
                achievementService.setComplete(10);
            }
        }else if(level == 4)
        {
            if(question == 2)
            {
                achievementService.setComplete(16);
            }
        }else if(level == 5)
        {
            if(question == 2)
            {
                achievementService.setComplete(24);
            }
        }else if(level == 6)
        {
            if(question == 2)
            {
                achievementService.setComplete(26);
            }
        }else if(level == 7)
        {
            if(question == 2)
            {
                achievementService.setComplete(33);
            }
        }else if(level == 8)
        {
            if(question == 2)
            {
                achievementService.setComplete(36);
            }
        }else if(level == 9)
        {
            if(question == 2)
            {
                achievementService.setComplete(45);
            }
        }else if(level == 10)
        {
            if(question == 2)
            {
                achievementService.setComplete(46);
            }
        }else if(level == 11)
        {
            if(question == 2)
            {
                achievementService.setComplete(52);
            }
        }else if(level == 12)
        {
            if(question == 2)
            {
                achievementService.setComplete(57);
            }
        }
        else if(level == 13)
        {
            if(question == 2)
            {
                achievementService.setComplete(63);
            }
        }else if(level == 14)
        {
            if(question == 2)
            {
                achievementService.setComplete(69);
            }
        }else if(level == 15)
        {
            if(question == 2)
            {
                achievementService.setComplete(74);
            }
        }else if(level == 16)
        {
            if(question == 2)
            {
                achievementService.setComplete(81);
            }
        }
    }

    /**
     * There is no condition beyond the level, so the caller must already have established the top
     * score. Only levels 6, 8, 10, 13 and 15 send an id.
     */
    public void checkMissionTopScore(int level)
    {
        if(isBlockLevel)
        {
            Log.d(TAG,"isBlock");
            return;
        }

        if(level == 6)
        {
            achievementService.setComplete(27);
        }else if(level == 8)
        {
            achievementService.setComplete(38);
        }else if(level == 10)
        {
            achievementService.setComplete(48);
        }else if(level == 13)
        {
            achievementService.setComplete(61);
        }else if(level == 15)
        {
            achievementService.setComplete(75);
        }
    }

}
