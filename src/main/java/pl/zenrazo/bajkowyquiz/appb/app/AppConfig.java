/*
 * Holds the server endpoint addresses the app calls, as public static strings. Account, avatar,
 * single-player question, coin, points and ranking endpoints sit on the first API host. Battle and
 * multiplayer endpoints sit under the multiplayer path of the second host. The fields are not
 * final, so any code can reassign one at run time, and every later reader then sees the new value.
 */
package pl.zenrazo.bajkowyquiz.appb.app;

public class AppConfig {

    /**
     * Only the register, login-change, Facebook and plain login endpoints use https; every other
     * entry in this class uses http.
     */
    public static String URL_REGISTER = "https://api1.quizserver.example/v1/register";
    public static String URL_CHANGE_LOGIN = "https://api1.quizserver.example/v1/loginChange";
    public static String URL_LOGIN_FACEBOOK = "https://api1.quizserver.example/v1/registerFacebook";
    public static String URL_LOGIN = "https://api1.quizserver.example/v1/login";
    /**
     * Holds the same value as URL_AVATARS, so changing one without the other makes their callers
     * reach different places.
     */
    public static String URL_GET_USER_AVATARS = "http://api1.quizserver.example/v1/userAvatars";
    /**
     * Ends with a slash, so a caller appends the next path segment directly without adding another
     * slash; several entries below follow the same pattern.
     */
    public static String URL_FETCH_DATA = "http://api1.quizserver.example/v1/getData/";
    public static String URL_AVATARS = "http://api1.quizserver.example/v1/userAvatars";
    public static String URL_GET_AVATARS = "http://api1.quizserver.example/v1/avatars";
    public static String URL_QUESTION= "http://api1.quizserver.example/v1/question";
    /**
     * Unlike URL_QUESTION, this one points at the multiplayer path of the second host.
     */
    public static String URL_QUESTION_V2= "http://api2.quizserver.example/multiplayer/question";
    public static String URL_QUESTION_MULTIPLAYER= "http://api2.quizserver.example/multiplayer/questions/";
    public static String URL_ADD_QUESTION = "http://api1.quizserver.example/v1/addQuestion";
    public static String URL_QUESTIONEN = "http://api1.quizserver.example/v1/enQuestion";
    /**
     * Sits under the multiplayer path of the second host, although its name resembles the
     * first-host URL_QUESTIONEN.
     */
    public static String URL_QUESTION_EN_MULTI = "http://api2.quizserver.example/multiplayer/updatePointRound/";
    public static String URL_BUY_AVATAR = "http://api1.quizserver.example/v1/buyAvatar";
    public static String URL_GET_COINS = "http://api1.quizserver.example/v1/getCoins";
    public static String URL_CHANGE_AVATARS = "http://api1.quizserver.example/v1/changeAvatar";
    /**
     * Holds the same address as URL_GET_POINTS, so both names reach one endpoint.
     */
    public static String URL_POINTS = "http://api1.quizserver.example/v1/points";
    public static String URL_GET_POINTS = "http://api1.quizserver.example/v1/points";

    public static String URL_GET_COUNT_QUESTIONS= "http://api2.quizserver.example/multiplayer/checkNumberBattle/";

    public static String URL_CHECK_NEW_BATTLE= "http://api2.quizserver.example/multiplayer/checkNewBattle/";

    public static String URL_GET_QUESTION_TWO= "http://api2.quizserver.example/multiplayer/question_test";
    public static String URL_GET_QUESTION_MORE= "http://api2.quizserver.example/multiplayer/moreQuestionTest";
    public static String URL_GET_MULTIPLER= "http://api1.quizserver.example/v1/multipler";

    /**
     * Same directory as URL_AVATARS_MINI_DIR; a file name can be appended after the trailing
     * slash.
     */
    public static String URL_AVATARS_MIN = "http://api1.quizserver.example/avatars_min/";
    public static String URL_GET_TOP_PLAYERS = "http://api1.quizserver.example/v1/getTopPlayers";
    public static String URL_GET_RANKING = "http://api1.quizserver.example/v1/getTopScore";

    public static String URL_GET_RANKING_MULTIPLAYER = "http://api2.quizserver.example/multiplayer/getTopScoreMultiplayer";
    public static String URL_STATISTIC_USER = "http://api2.quizserver.example/multiplayer/statisticUser";
    public static String URL_GET_OPPONENT = "http://api2.quizserver.example/multiplayer/battles/";

    public static String URL_AVATARS_DIR = "http://api1.quizserver.example/avatars/";
    public static String URL_AVATARS_MINI_DIR = "http://api1.quizserver.example/avatars_min/";

    public static String URL_THROW_FIGHT = "http://api2.quizserver.example/multiplayer/throwFight";

    public static String URL_USERS_AND_OPPONENT = "http://api2.quizserver.example/multiplayer/statisticUserAndOpponent";

    public static String URL_GET_OPPONENT_ID = "http://api2.quizserver.example/multiplayer/getOpponentId";

    public static String URL_GET_ROUND_INFO = "http://api2.quizserver.example/multiplayer/roundpoints/";

    public static String URL_CANCEL_BATTLE = "http://api2.quizserver.example/multiplayer/cancelBattle";

    public static String CHANGE_TO_VIEWED = "http://api2.quizserver.example/multiplayer/changeToCompleteBattle/";

    public static String CHANGE_TO_COMPLETE_OPPPOPONENT__ANSWERED = "http://api2.quizserver.example/multiplayer/changeToCompleteOpponentAnswered/";

    public static String URL_RESULT_MULTIPOINTS = "http://api2.quizserver.example/multiplayer/points";

    public static String URL_IS_FINISH = "http://api2.quizserver.example/multiplayer/endBattle/";

    public static String URL_CHANGE_VERSION = "http://api2.quizserver.example/multiplayer/changeVersion";
}
