/*
 * Holds the service endpoint addresses the app uses, as public static String fields read directly
 * by other classes. The fields are not final, so any code can reassign them at run time. Most
 * entries above the blank line point at two hosts, one serving versioned paths and one serving
 * multiplayer paths, while those below it point at a third host. Entries ending in a slash are
 * base paths, so anything appended forms a further path segment.
 */
package com.zenrazo.cartoonchallenge.app;

public class AppConfig {
    public static String URL_GET_USER_AVATARS="http://api1.quizgame.example/v1/userAvatars";
    public static String URL_GET_AVATARS="http://api1.quizgame.example/v1/avatars";
    public static String URL_QUESTION_V2="http://api2.quizgame.example/multiplayer/question";
    public static String URL_QUESTION_MULTIPLAYER="http://api2.quizgame.example/multiplayer/questions/";
    public static String URL_QUESTION_EN_MULTI="http://api2.quizgame.example/multiplayer/updatePointRound/";
    public static String URL_GET_COINS="http://api1.quizgame.example/v1/getCoins";
    public static String URL_GET_COUNT_QUESTIONS="http://api2.quizgame.example/multiplayer/checkNumberBattle/";
    public static String URL_CHECK_NEW_BATTLE="http://api2.quizgame.example/multiplayer/checkNewBattle/";
    /**
     * Although it sits in the first block, this entry targets the third host's v2 path, like the
     * entries below the blank line.
     */
    public static String URL_GET_QUESTION_MORE="http://api-en.quizgame.example/v2/moreQuestionTest";
    /**
     * Same string as URL_AVATARS_MINI_DIR, so reading either gives the same directory.
     */
    public static String URL_AVATARS_MIN="http://api1.quizgame.example/avatars_min/";
    public static String URL_GET_RANKING_MULTIPLAYER="http://api2.quizgame.example/multiplayer/getTopScoreMultiplayer";
    public static String URL_STATISTIC_USER="http://api2.quizgame.example/multiplayer/statisticUser";
    public static String URL_GET_OPPONENT="http://api2.quizgame.example/multiplayer/battles/";
    public static String URL_AVATARS_DIR="http://api1.quizgame.example/avatars/";
    public static String URL_AVATARS_MINI_DIR="http://api1.quizgame.example/avatars_min/";
    public static String URL_THROW_FIGHT="http://api2.quizgame.example/multiplayer/throwFight";
    public static String URL_USERS_AND_OPPONENT="http://api2.quizgame.example/multiplayer/statisticUserAndOpponent";
    public static String URL_GET_OPPONENT_ID="http://api2.quizgame.example/multiplayer/getOpponentId";
    public static String URL_GET_ROUND_INFO="http://api2.quizgame.example/multiplayer/roundpoints/";
    public static String URL_CANCEL_BATTLE="http://api2.quizgame.example/multiplayer/cancelBattle";
    /**
     * This and the next entry have no URL_ prefix, like GET_ALL_AVATAR below, so searching for
     * URL_ misses them.
     */
    public static String CHANGE_TO_VIEWED="http://api2.quizgame.example/multiplayer/changeToCompleteBattle/";
    public static String CHANGE_TO_COMPLETE_OPPPOPONENT__ANSWERED="http://api2.quizgame.example/multiplayer/changeToCompleteOpponentAnswered/";
    public static String URL_RESULT_MULTIPOINTS="http://api2.quizgame.example/multiplayer/points";
    public static String URL_IS_FINISH="http://api2.quizgame.example/multiplayer/endBattle/";
    /**
     * Like other entries without a trailing slash, this one is a complete path rather than a base.
     */
    public static String URL_CHANGE_VERSION="http://api2.quizgame.example/multiplayer/changeVersion";

    /**
     * Holds the same string as URL_QUESTION further down.
     */
    public static String URL_GET_QUESTION_TWO="http://api-en.quizgame.example/v2/question";
    /**
     * This entry and the three after it use https; every other entry uses http.
     */
    public static String URL_REGISTER = "https://api-en.quizgame.example/login/register";
    public static String URL_LOGIN= "https://api-en.quizgame.example/login/login";
    public static String URL_CHANGE_LOGIN="https://api-en.quizgame.example/v2/loginChange";
    public static String URL_LOGIN_FACEBOOK="https://api-en.quizgame.example/login/registerFacebook";
    public static String URL_GET_RANKING="http://api-en.quizgame.example/v2/getRanking";
    public static String GET_ALL_AVATAR="http://api-en.quizgame.example/v2/getAvatars";
    public static String URL_BUY_AVATAR="http://api-en.quizgame.example/v2/buyAvatar";
    public static String URL_GET_DATA_RESULT="http://api-en.quizgame.example/v2/getDataToResult";
    public static String URL_POINTS="http://api-en.quizgame.example/v2/points";
    public static String URL_QUESTION="http://api-en.quizgame.example/v2/question";
    public static String URL_QUESTIONEN="http://api-en.quizgame.example/v2/enQuestion";
    public static String URL_GET_ALL_ACHIEVEMENTS="http://api-en.quizgame.example/achievement/achievements";
    public static String URL_SET_COMPLETE_ACHIEVEMENT="http://api-en.quizgame.example/achievement/achievementUser";
    public static String URL_CHANGE_AVATARS="http://api-en.quizgame.example/v2/changeAvatar";
    public static String URL_CHANGE_LEVEL_UP="http://api-en.quizgame.example/achievement/changeLevelUp";
    public static String URL_SKIP_BLOCK_MISSION="http://api-en.quizgame.example/achievement/skipBlockMission";
    public static String URL_INSERT_COINS="http://api-en.quizgame.example/achievement/coins";
    /**
     * URL_GET_LIFE and URL_SUB_LIFE hold the identical string, so changing one does not change the
     * other even though they match now.
     */
    public static String URL_GET_LIFE="http://api-en.quizgame.example/v2/life";
    public static String URL_SUB_LIFE="http://api-en.quizgame.example/v2/life";
    public static String URL_GET_QUESTION_SKIP_LIFE="http://api-en.quizgame.example/v2/questionSkipLife";
    /**
     * Separate from URL_INSERT_COINS above, which uses the achievement path rather than the v2
     * path.
     */
    public static String URL_ADD_COINS="http://api-en.quizgame.example/v2/coins";


}
