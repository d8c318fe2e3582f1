/*
 * Mutable data holder for a player profile: identity and login, avatar details, scoring values,
 * coins, life counters, level and a finished flag. It is filled either through the two partial
 * constructors or field by field through setters. Several values that look numeric, such as
 * points, lp, multipler and lastAddLife, are kept as strings, while multiply, topScore, coins and
 * the life values are ints. The result screen reads multiply, topScore, level and avatarName from
 * it.
 */
package com.zenrazo.cartoonchallenge.model;

public class Player {
    private String imageUrl;
    private String login;
    private String points;
    private String lp;
    private String id;
    /**
     * The string multipler and the int multiply are separate fields, and setting one never changes
     * the other.
     */
    private String multipler;
    private int coins;
    private int life;
    private int lifeMax;
    private String lastAddLife;
    private int level;
    private boolean isFinished;


    /**
     * Package-private rather than private, so classes in the model package can read and write it
     * directly as well as through the accessors.
     */
    int avatarId;
    private int multiply;
    private int topScore;
    private String avatarName;

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * setIsFinished and setFinished both write the same flag, so either setter can be used.
     */
    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * Leaves every reference field null and every int 0 until setters are called.
     */
    public Player() {
    }

    /**
     * Sets only these four fields; avatarId and all other fields keep their defaults of null or 0.
     */
    public Player(String imageUrl, String login, String points, String multipler) {
        this.imageUrl = imageUrl;
        this.login = login;
        this.points = points;
        this.multipler = multipler;
    }

    /**
     * Same as the four-argument constructor, and also sets avatarId.
     */
    public Player(String imageUrl, String login, String points, String multipler, int avatarId) {
        this.imageUrl = imageUrl;
        this.login = login;
        this.points = points;
        this.multipler = multipler;
        this.avatarId = avatarId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public int getMultiply() {
        return multiply;
    }

    public void setMultiply(int multiply) {
        this.multiply = multiply;
    }

    public int getTopScore() {
        return topScore;
    }

    public void setTopScore(int topScore) {
        this.topScore = topScore;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatar_id) {
        this.avatarId = avatar_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getLp() {
        return lp;
    }

    public void setLp(String lp) {
        this.lp = lp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMultipler() {
        return multipler;
    }

    public void setMultipler(String multipler) {
        this.multipler = multipler;
    }


    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public int getLifeMax() {
        return lifeMax;
    }

    public void setLifeMax(int lifeMax) {
        this.lifeMax = lifeMax;
    }

    public String getLastAddLife() {
        return lastAddLife;
    }

    public void setLastAddLife(String lastAddLife) {
        this.lastAddLife = lastAddLife;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
