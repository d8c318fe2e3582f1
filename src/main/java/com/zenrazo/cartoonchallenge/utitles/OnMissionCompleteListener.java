/*
 * Callback that receives the server's description text when an achievement is newly completed.
 */
package com.zenrazo.cartoonchallenge.utitles;

public interface OnMissionCompleteListener {
    public void onMissionComplete(String message);
}
