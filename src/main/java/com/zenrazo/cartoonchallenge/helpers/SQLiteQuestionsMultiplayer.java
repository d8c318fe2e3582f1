/*
 * A second helper over the same questions database file, version and quest table as
 * SQLiteQuestions, so rows written by either one are seen by both. It offers a single-row insert,
 * a bulk read into Question objects, a row count, a next-id check, and clear, which drops and
 * recreates the table. Each method that opens the database stores the handle in the db field,
 * except rowcount and hasNext, which use a local one.
 */
package com.zenrazo.cartoonchallenge.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrazo.cartoonchallenge.model.Question;

import java.util.ArrayList;
import java.util.List;

public class SQLiteQuestionsMultiplayer extends SQLiteOpenHelper {

    /**
     * Matches SQLiteQuestions, which opens the same file; raising it makes onUpgrade drop all
     * stored questions.
     */
    private static final int DATABASE_VERSION = 3 ;
    private static final String DATABASE_NAME = "questions";

    private static final String TABLE_QUEST = "quest";

    private static final String KEY_ID = "id";
    private static final String KEY_QUES = "question";
    private static final String KEY_IDDB = "idDb";
    private static final String KEY_ANSWER = "answer";
    private static final String KEY_OPTA = "opta";
    private static final String KEY_OPTB = "optb";
    private static final String KEY_OPTC = "optc";
    private static final String KEY_OPTD = "optd";

    private SQLiteDatabase db;

    public SQLiteQuestionsMultiplayer(Context context) {
        super(context, DATABASE_NAME,  null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // This column order fixes the positions getAllQuestions reads.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEST
                +" ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_IDDB + " INTEGER, "
                + KEY_QUES + " TEXT, "
                + KEY_ANSWER + " TEXT, "
                + KEY_OPTA + " TEXT, "
                + KEY_OPTB + " TEXT, "
                + KEY_OPTC + " TEXT, "
                + KEY_OPTD + " TEXT)";
        db.execSQL(sql);


    }

    public void clear(){
        db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        // The table is recreated at once, so its rows are gone but inserts keep working.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        onCreate(db);
    }

    /**
     * The values are built before the database is opened, and id comes from AUTOINCREMENT.
     */
    public void addQuestion(Question quest){

        ContentValues values = new ContentValues();
        values.put(KEY_QUES, quest.getQuestion());
        values.put(KEY_IDDB, quest.getIdDb());
        values.put(KEY_ANSWER, quest.getAnswer());
        values.put(KEY_OPTA, quest.getOdpA());
        values.put(KEY_OPTB, quest.getOdpB());
        values.put(KEY_OPTC, quest.getOdpC());
        values.put(KEY_OPTD, quest.getOdpD());

        db = this.getWritableDatabase();
        db.insert(TABLE_QUEST, null, values);

    }
    public List<Question> getAllQuestions() {
        List<Question> quesList = new ArrayList<Question>();
        String selectQuery = "SELECT * FROM quest";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                // Positions follow the CREATE TABLE order: 0 id, 1 idDb, 2 question, 3 answer, 4
                // to 7 options A to D.
                question.setId(cursor.getInt(0));
                question.setIdDb(cursor.getInt(1));
                question.setQuestion(cursor.getString(2));
                question.setAnswer(cursor.getString(3));
                question.setOdpA(cursor.getString(4));
                question.setOdpB(cursor.getString(5));
                question.setOdpC(cursor.getString(6));
                question.setOdpD(cursor.getString(7));
                // Adding question to list
                quesList.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return quesList;
    }


    public int rowcount()
    {
        int row=0;
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Row count from the cursor size, 0 for an empty table.
        row=cursor.getCount();
        cursor.close();
        return row;
    }

    public int hasNext(int id)
    {
        // Checks only the id right after the given one and returns 1 if present, 0 otherwise; with
        // ids 1 and 3, hasNext(1) is 0.
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST + " WHERE id = " + ( id + 1 );
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
