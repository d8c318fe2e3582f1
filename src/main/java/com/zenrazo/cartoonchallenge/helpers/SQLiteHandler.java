package com.zenrazo.cartoonchallenge.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * The signed-in user, kept in the user table: the login and the apiKey that every request sends as
 * its Authorization header. getUserDetails gives them under the keys "login" and "id".
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    public static final String TAG = SQLiteHandler.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "android_api";

    public static final String USER_TABLE = "user";

    public static final String KEY_ID = "id";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_API_KEY = "apiKey";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE +
                "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_LOGIN + " TEXT, "
                + KEY_API_KEY + " TEXT"
                + " );";

        db.execSQL(CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);

        onCreate(db);
    }

    /**
     * Storing the signed-in user in database
     * */
    public void addUser(String login, String apiKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOGIN, login);
        values.put(KEY_API_KEY, apiKey);

        long id = db.insert(USER_TABLE, null, values);
        db.close();

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * The first stored user: "login" and "id" (the apiKey). Empty when no user is stored.
     * Synchronized: services share one handler between Volley's threads and the main thread, and
     * each call closes the database.
     * */
    public synchronized HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT " + KEY_LOGIN + ", " + KEY_API_KEY + " FROM " + USER_TABLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("login", cursor.getString(0));
            user.put("id", cursor.getString(1));
        }
        cursor.close();
        db.close();

        return user;
    }

    /**
     * Deleting the stored users (log out)
     * */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(USER_TABLE, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }
}
