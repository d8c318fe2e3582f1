/*
 * Plain mutable holder for one player's data, filled through one of two value constructors or
 * field by field through setters. No method does more than read or write a single field, and every
 * field except avatarId and isFinished is kept as a String.
 */
package pl.zenrazo.bajkowyquiz.appb.model;

//model dla poszczególnego gracza
public class Player {
    /**
     * Package-private, unlike the other fields, so classes in the same package can read and write
     * it directly. It stays 0 unless the five-argument constructor or setAvatarId sets it.
     */
    int avatarId;
    private String imageUrl;
    private String login;
    private String points;
    /**
     * lp, id and coins are never set by a constructor; they stay null until their setters are
     * called.
     */
    private String lp;
    private String id;
    private boolean isFinished;
    private String coins;
    private String multipler;

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public Player() {

    }
    /**
     * Leaves avatarId at 0, isFinished at false, and lp, id and coins at null.
     */
    public Player(String imageUrl, String login, String points, String multipler) {
        this.imageUrl = imageUrl;
        this.login = login;
        this.points = points;
        this.multipler = multipler;
    }

    /**
     * Same as the four-argument constructor, but also stores the avatar number.
     */
    public Player(String imageUrl, String login, String points, String multipler,int avatarId) {
        this.imageUrl = imageUrl;
        this.login = login;
        this.points = points;
        this.multipler = multipler;
        this.avatarId = avatarId;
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

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }
    public String getMultipler() {
        return multipler;
    }

    public void setMultipler(String multipler) {
        this.multipler = multipler;
    }
}
