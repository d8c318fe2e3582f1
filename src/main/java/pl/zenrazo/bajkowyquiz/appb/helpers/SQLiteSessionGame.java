/*
 * Keeps a game-session record of multiplier, top score, avatar name and question count in the
 * sessionGame table of the android_api_session database. insertDataGame creates the record, and
 * changeAvatar and changeNumberQuestion update the row whose id is 1. getUserDetails and
 * getQuestionsNumber read the record back, while deleteAll and refresh empty the table. One
 * overload of insertUserDetailIntoSQLite passes login and apiKey from a JSON reply to a
 * SQLiteHandler instead of writing to this table.
 */
package pl.zenrazo.bajkowyquiz.appb.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

/**
 * Przechowuje dane gry takie jak aktualny avatar, obecny ranking, ostatni mnoznik
 */
public class SQLiteSessionGame extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "android_api_session";
    public static final String LOGIN_TABLE = "sessionGame";
    public static final String KEY_ID = "id";
    public static final String KEY_MULTIPLER = "multipler";
    public static final String KEY_TOP_SCORE = "topScore";
    public static final String KEY_AVATAR_NAME = "avatarName";
    public static final String KEY_NUMBER_QUESTION = "numberQuestion";
    public static final String TAG = SQLiteHandler.class.getSimpleName();

    public SQLiteSessionGame(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert into an empty table gets
        // id 1, including after deleteAll; the updates that target id 1 rely on this.
        String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_MULTIPLER + " TEXT, "
                + KEY_TOP_SCORE + " TEXT,"  + KEY_AVATAR_NAME + " TEXT, "
                + KEY_NUMBER_QUESTION + " INTEGER );";
        db.execSQL(CREATE_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE );
        onCreate(db);
    }

    /**
     * Leaves numberQuestion unset, so it stays NULL until changeNumberQuestion runs. A second call
     * adds a second row with id 2, which the id-1 updates never touch.
     */
    public void insertDataGame(String multipler, String topScore, String avatarName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MULTIPLER, multipler);
        values.put(KEY_TOP_SCORE, topScore);
        values.put(KEY_AVATAR_NAME, avatarName);
        db.insert(LOGIN_TABLE, null, values);
        db.close();

    }

    /**
     * The rank argument is written into the multipler column. If no row has id 1, the update
     * matches nothing and no error is raised.
     */
    public void changeAvatar(String avatarName, String rank) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_AVATAR_NAME, avatarName);
        values.put(KEY_MULTIPLER, rank);
        db.update(LOGIN_TABLE, values, KEY_ID + " = " + 1, null);
        db.close();
    }

    public void changeNumberQuestion(int numberQuestion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER_QUESTION, numberQuestion);
        db.update(LOGIN_TABLE, values, KEY_ID + " = " + 1, null);
        db.close();
    }

    /**
     * Reads the first row returned. The table needs at least one row, otherwise getInt fails
     * because the cursor has no current row.
     */
    public int getQuestionsNumber() {
        String selectQuery = "SELECT " + KEY_NUMBER_QUESTION + " FROM " + LOGIN_TABLE;
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }


    /**
     * Column positions 1 to 3 follow the order of the create statement; an empty table gives an
     * empty map rather than null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " +  LOGIN_TABLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("multipler", cursor.getString(1));
            user.put("topScore", cursor.getString(2));
            user.put("avatarName", cursor.getString(3));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return user;
    }


    /**
     * Get a row count of the game session table
     * @return  - Number of rows in the table
     */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + LOGIN_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();
        return rowCount;
    }

    /**
     * Removes all the game session data from the SQL Lite database
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(LOGIN_TABLE, null, null);
        db.close();
    }


    /**
     * getString throws JSONException if login or apiKey is missing, before anything reaches the
     * SQLiteHandler.
     */
    public void insertUserDetailIntoSQLite(JSONObject jObj, String response, SQLiteHandler db) throws JSONException {
        String login = jObj.getString("login");
        String id = jObj.getString("apiKey");
        db.addUser(login, id);
    }

    public void insertUserDetailIntoSQLite(JSONObject jObj) throws JSONException {
        jObj.getString("login");
        jObj.getString("apiKey");
    }

    /**
     * Unlike deleteAll, leaves the connection open. The table survives the delete, so the CREATE
     * TABLE IF NOT EXISTS in onCreate changes nothing here.
     */
    public void refresh (){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(LOGIN_TABLE, null, null);
        onCreate(db);
    }
}
