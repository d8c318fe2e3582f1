/*
 * Keeps two boolean flags, a login state and a mission block state, in one SharedPreferences file
 * that the constructor opens. Each setter writes through the shared editor and commits, and each
 * getter returns false for a key that was never written.
 */
package com.zenrazo.cartoonchallenge.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    private static final String PREF_NAME = "AndroidHiveLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_BLOCK_MISSION = "blok_mission";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made per instance and reused by both setters, and each setter commits its
        // own single put.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit() writes synchronously, so a read through pref right after this call sees the new
        // value.
        editor.commit();
    }


    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);

    }

    public void setBlockLevel(boolean isBlock) {
        Log.d(TAG, "lockLevel = " + isBlock);
        editor.putBoolean(KEY_BLOCK_MISSION, isBlock);
        editor.commit();
    }

    public boolean isBlockMission() {
        return pref.getBoolean(KEY_BLOCK_MISSION, false);
    }

}
