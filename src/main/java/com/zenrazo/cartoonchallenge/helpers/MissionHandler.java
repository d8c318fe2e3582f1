/*
 * Keeps mission progress counters in a one-table SQLite database. onCreate makes the table and
 * seeds a single row of zeros. None of the update statements has a WHERE clause, so each changes
 * all rows, which with the seeded row means one set of counters. Increment methods add to the
 * counters and the getters read the first row back as an int. clearLevelItems resets the per-level
 * columns but leaves number_game running. Each method opens the database itself, so callers only
 * need to construct the helper first.
 */
package com.zenrazo.cartoonchallenge.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MissionHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop the table, which loses all stored counters and reseeds
     * zeros.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "missionDatabase";

    private static final String TABLE_MISSION = "missions";

    private static final String KEY_ID = "id";
    private static final String KEY_NUMBER_GAME = "number_game";

    private static final String KEY_NUMBER_GAME_LEVEL = "number_game_level";


    private static final String KEY_COINS_LEVEL = "coins_level";

    private static final String KEY_ADD_QUESTION_LEVEL = "add_question_level";




    public MissionHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_MISSION + "(" + KEY_ID
                + " INTEGER PRIMARY KEY, " + KEY_NUMBER_GAME + " INTEGER, " +KEY_NUMBER_GAME_LEVEL +" INTEGER, " +KEY_COINS_LEVEL +" INTEGER, "+ KEY_ADD_QUESTION_LEVEL + " INTEGER" +")";
        db.execSQL(CREATE_TABLE);
        // Uses the db handed in rather than getWritableDatabase, which would call back into the
        // helper while it is still opening the database.
        addNumberGame(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION);

        // Create tables again
        onCreate(db);
    }

    /**
     * Adds the starting row, with id assigned by SQLite. A second call would add another row;
     * updates would then change both rows alike, while the getters read only the first.
     */
    public void addNumberGame(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER_GAME, 0);
        values.put(KEY_NUMBER_GAME_LEVEL,0);
        values.put(KEY_COINS_LEVEL, 0);
        values.put(KEY_ADD_QUESTION_LEVEL, 0);
        db.insert(TABLE_MISSION, null, values);

    }


    public void updateNumberGame() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Increments the lifetime count and the per-level count in one statement; for example, 4
        // and 1 become 5 and 2.
        String query = "UPDATE " + TABLE_MISSION + " SET " + KEY_NUMBER_GAME + " = " + KEY_NUMBER_GAME + "+ 1" +", " + KEY_NUMBER_GAME_LEVEL + " = " + KEY_NUMBER_GAME_LEVEL + "+ 1";
        db.execSQL(query);
    }

    public void updateQuestionAddLevel() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_MISSION + " SET " + KEY_ADD_QUESTION_LEVEL + " = " + KEY_ADD_QUESTION_LEVEL + "+ 1";
        db.execSQL(query);
    }

    /**
     * keyRow is joined into the SQL as a column name, so it must be one of the column constants;
     * clearLevelItems passes the three level columns.
     */
    public void clearNumberGameLevelKey(String keyRow) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_MISSION + " SET " + keyRow + " = 0;";
        db.execSQL(query);
    }

    public void updateCoins(int coins) {
        SQLiteDatabase db = this.getWritableDatabase();
        // coins is added as a literal, so a negative value subtracts; for example, 10 plus -3
        // leaves 7.
        String query = "UPDATE " + TABLE_MISSION + " SET " + KEY_COINS_LEVEL + " = " + KEY_COINS_LEVEL + "+ "+coins + ";";
        db.execSQL(query);
    }

    /**
     * Reads number_game from the first row as a string and parses it; with the one seeded row this
     * is the lifetime game count.
     */
    public int getNumberGame() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String numberGame = "";
        try {
            cursor = db.rawQuery("SELECT number_game FROM missions", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                numberGame = cursor.getString(cursor.getColumnIndex(KEY_NUMBER_GAME));

            }
            return Integer.parseInt(numberGame);
        } finally {
            // The cursor is closed even when parsing throws.
            cursor.close();
        }
    }

    /**
     * Same pattern as getNumberGame but for add_question_level; the local variable numberGame
     * holds that column's value here.
     */
    public int getAddQuestion() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String numberGame = "";
        try {
            cursor = db.rawQuery("SELECT add_question_level FROM missions", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                numberGame = cursor.getString(cursor.getColumnIndex(KEY_ADD_QUESTION_LEVEL));

            }
            return Integer.parseInt(numberGame);
        } finally {
            cursor.close();
        }

    }

    /**
     * Same pattern for number_game_level, the count that clearLevelItems resets.
     */
    public int getNumberLevelGame() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String numberGame = "";
        try {
            cursor = db.rawQuery("SELECT number_game_level FROM missions", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                numberGame = cursor.getString(cursor.getColumnIndex(KEY_NUMBER_GAME_LEVEL));

            }
            return Integer.parseInt(numberGame);
        } finally {
            cursor.close();
        }
    }

    /**
     * Same pattern for coins_level, the running total built by updateCoins.
     */
    public int getCoinsLevel() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String numberGame = "";
        try {
            cursor = db.rawQuery("SELECT coins_level FROM missions", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                numberGame = cursor.getString(cursor.getColumnIndex(KEY_COINS_LEVEL));

            }
            return Integer.parseInt(numberGame);
        } finally {
            cursor.close();
        }
    }

    /**
     * Resets number_game_level, coins_level and add_question_level to 0 in three separate
     * statements, keeping number_game. After three updateNumberGame calls and this method,
     * number_game is 3 and number_game_level is 0.
     */
    public void clearLevelItems() {
        clearNumberGameLevelKey(KEY_NUMBER_GAME_LEVEL);
        clearNumberGameLevelKey(KEY_COINS_LEVEL);
        clearNumberGameLevelKey(KEY_ADD_QUESTION_LEVEL);
        Log.d("NewGameScreenActivity","Clear all");
    }

}
