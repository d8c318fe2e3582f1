package com.zenrazo.cartoonchallenge.model;

/**
 * One mission of a level as the server sends it: mission is the number shown on the item,
 * complete is true once the player has done it.
 */
public class Achievement {
    private int id;
    private int mission;
    private String describe;
    private boolean complete;

    public Achievement(int id, int mission, String describe, boolean complete) {
        this.id = id;
        this.mission = mission;
        this.describe = describe;
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getMission() {
        return mission;
    }

    public String getDescribe() {
        return describe;
    }
}
