/*
 * Keeps game session data in the table sessionGame of its own SQLite database: a multiplier value
 * (also written as rank), a top score, an avatar name and a question count. insertDataGame adds a
 * row, changeAvatar and changeNumberQuestion update only the row with id 1, and the getters read
 * the first row returned. deleteAll and refresh empty the table. Because id is an INTEGER PRIMARY
 * KEY without AUTOINCREMENT, the next insert into an empty table gets id 1 again, which is the row
 * the update methods target. The JSON methods read login fields and can pass them on to
 * SQLiteHandler.
 */
package com.zenrazo.cartoonchallenge.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteSessionGame extends SQLiteOpenHelper {

    public static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "android_api_session";

    // Login table name
    public static final String LOGIN_TABLE = "sessionGame";

    // Login Table Columns names
    public static final String KEY_ID = "id";
    /**
     * Each of these strings is both a column name and, for the first three, a key in the map
     * getUserDetails returns.
     */
    public static final String KEY_MULTIPLER = "multipler";
    public static final String KEY_TOP_SCORE = "topScore";
    public static final String KEY_AVATAR_NAME = "avatarName";
    public static final String KEY_NUMBER_QUESTION = "numberQuestion";

    public SQLiteSessionGame(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions getUserDetails reads: 1 multipler, 2 topScore, 3
        // avatarName. IF NOT EXISTS makes the call in refresh leave the existing table in place.
        String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS "+ LOGIN_TABLE +
                "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_MULTIPLER + " TEXT, "
                + KEY_TOP_SCORE + " TEXT,"
                + KEY_AVATAR_NAME + " TEXT, "
                + KEY_NUMBER_QUESTION + " INTEGER"
                + " );";


        db.execSQL(CREATE_LOGIN_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing game data in database
     * */
    public void insertDataGame(String multipler,String topScore, String avatarName) {
        // numberQuestion is not set here, so the new row holds NULL in that column until
        // changeNumberQuestion runs.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MULTIPLER, multipler);
        values.put(KEY_TOP_SCORE, topScore);
        values.put(KEY_AVATAR_NAME, avatarName);


        // Inserting Row
        db.insert(LOGIN_TABLE, null, values);
        db.close(); // Closing database connection

    }

    /**
     * Updating avatar and rank in database
     * */
    public void changeAvatar(String avatarName,String rank) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AVATAR_NAME, avatarName);
        // The rank argument is stored in the multipler column.
        values.put(KEY_MULTIPLER, rank);

        // Updating first row
        db.update(LOGIN_TABLE, values, "id = 1", null);
        db.close(); // Closing database connection

    }

    /**
     * Only the row with id 1 changes; if no such row exists, nothing is written.
     */
    public void changeNumberQuestion(int numberQuestion){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER_QUESTION, numberQuestion);

        // Updating first row
        db.update(LOGIN_TABLE, values, "id = 1", null);
        db.close(); // Closing database connection

    }

    /**
     * Reads numberQuestion from the first row returned. It needs at least one row, since on an
     * empty table getInt throws CursorIndexOutOfBoundsException.
     */
    public int getQuestionsNumber(){
        String selectQuery = "SELECT "+KEY_NUMBER_QUESTION+" FROM "+LOGIN_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        return id;
    }


    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + LOGIN_TABLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Move to first row
        cursor.moveToFirst();
        // With no rows the map is returned empty rather than holding null values.
        if (cursor.getCount() > 0) {
            user.put(KEY_MULTIPLER, cursor.getString(1));
            user.put(KEY_TOP_SCORE, cursor.getString(2));
            user.put(KEY_AVATAR_NAME, cursor.getString(3));
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }

        return user;
    }

    /**
     * Getting number of rows in table
     * */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + LOGIN_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count is read before the database and cursor are closed.
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }

    /**
     * Deleting all rows from table
     * */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(LOGIN_TABLE, null, null);
        db.close();
    }

    /**
     * Takes login and apiKey from jObj and stores them through SQLiteHandler.addUser. A missing
     * key throws JSONException before anything is written.
     */
    public void insertUserDetailIntoSQLite(JSONObject jObj, String response, SQLiteHandler db) throws JSONException {

        String login = jObj.getString("login");
        String id = jObj.getString("apiKey");

        // Inserting row in users table
        db.addUser(login, id);
    }

    public void insertUserDetailIntoSQLite(JSONObject jObj) throws JSONException {

        // Only checks that both fields are present
        jObj.getString("login");
        jObj.getString("apiKey");
    }

    /**
     * Empties the table like deleteAll but leaves the connection open. The onCreate call here
     * finds the table present and leaves it as it is.
     */
    public void refresh(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(LOGIN_TABLE, null, null);
        onCreate(db);
    }

}
