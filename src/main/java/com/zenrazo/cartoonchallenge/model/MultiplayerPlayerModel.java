/*
 * Immutable row of the battle list whose natural order puts battles with the player's move ahead
 * of the rest, each group ordered by ascending battle id.
 */
package com.zenrazo.cartoonchallenge.model;

/**
 * One battle on the battle list. Sorted with the battles where it is the player's move first,
 * then by battle id.
 */
public class MultiplayerPlayerModel implements Comparable<MultiplayerPlayerModel> {

    /**
     * Compared exactly with status in compareTo; any other text, including null, sorts into the
     * second group.
     */
    public static final String STATUS_YOUR_MOVE = "Twój ruch";

    private int id;
    private int opponentId;
    private String opponentName;
    private String avatarName;
    private String status;

    public MultiplayerPlayerModel(int id, int opponentId, String opponentName, String avatarName, String status) {
        this.id = id;
        this.opponentId = opponentId;
        this.opponentName = opponentName;
        this.avatarName = avatarName;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getOpponentId() {
        return opponentId;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(MultiplayerPlayerModel other) {
        // equals is called on the constant, so a null status counts as not the player's move.
        // Example: battle 7 (player's move) and battle 3 (other) sort as 7, 3; two other battles 7
        // and 3 sort as 3, 7.
        boolean myMove = STATUS_YOUR_MOVE.equals(status);
        boolean otherMove = STATUS_YOUR_MOVE.equals(other.status);
        if (myMove != otherMove) {
            return myMove ? -1 : 1;
        }
        return Integer.compare(id, other.id);
    }
}
