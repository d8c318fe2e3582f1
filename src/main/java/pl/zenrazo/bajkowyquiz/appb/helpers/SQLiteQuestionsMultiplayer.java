/*
 * Keeps the multiplayer question set in its own database, questionsMultiplayer, with the same
 * quest table layout as the single-player store, so the two sets stay separate. Questions are
 * added one at a time through addQuestion and read back in bulk by getAllQuestions. rowcount and
 * hasNext let callers step through the questions by local id. clear and onUpgrade drop the table
 * and rebuild it through onCreate.
 */
package pl.zenrazo.bajkowyquiz.appb.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import pl.zenrazo.bajkowyquiz.appb.model.Question;

public class SQLiteQuestionsMultiplayer extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 3;
    // Database Name
    private static final String DATABASE_NAME = "questionsMultiplayer";
    // Questions table name
    private static final String TABLE_QUEST = "quest";
    // Questions Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_QUES = "question";
    private static final String KEY_ANSWER = "answer";
    private static final String KEY_OPTA = "opta";
    private static final String KEY_OPTB = "optb";
    private static final String KEY_OPTC = "optc";
    private static final String KEY_OPTD = "optd";
    private static final String KEY_IDDB = "idDb";
    /**
     * Shared handle: onCreate, clear, addQuestion and getAllQuestions all assign it, so it holds
     * whichever database handle was set last.
     */
    private SQLiteDatabase db;

    public SQLiteQuestionsMultiplayer(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        String CREATE_QUESTIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEST + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_IDDB + " INTEGER, "
                + KEY_QUES + " TEXT, "
                + KEY_ANSWER + " TEXT, "
                + KEY_OPTA + " TEXT, "
                + KEY_OPTB + " TEXT, "
                + KEY_OPTC + " TEXT, " + KEY_OPTD + " TEXT)";
        db.execSQL(CREATE_QUESTIONS_TABLE);
    }

    /**
     * Opening the writable database can itself run onCreate or onUpgrade first; the drop and the
     * rebuild still follow.
     */
    public void clear (){
        db = this.getWritableDatabase();
        this.db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        onCreate(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        // Create tables again
        onCreate(db);
    }

    // Inserts a row
    public void addQuestion(Question quest) {

        // The local id column is left out, so AUTOINCREMENT assigns it on insert.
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

    // Getting All Questions
    public List<Question> getAllQuestions() {
        // Reads columns by position in the order of the create statement: 0 id, 1 idDb, 2
        // question, 3 answer, 4 to 7 options. An empty table yields an empty list.
        List<Question> quesList = new ArrayList<Question>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_QUEST;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Question quest = new Question();
                quest.setId(cursor.getInt(0));
                quest.setIdDb(cursor.getInt(1));
                quest.setQuestion(cursor.getString(2));
                quest.setAnswer(cursor.getString(3));
                quest.setOdpA(cursor.getString(4));
                quest.setOdpB(cursor.getString(5));
                quest.setOdpC(cursor.getString(6));
                quest.setOdpD(cursor.getString(7));

                quesList.add(quest);
            } while (cursor.moveToNext());
        }
        // return quest list
        return quesList;
    }

    /**
     * Returns the number of rows, or 0 on an empty table, by loading every row into a cursor.
     */
    public int rowcount() {
        int row = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        row = cursor.getCount();
        return row;
    }

    /**
     * Tests only the id one above the given one: hasNext(2) queries id 3 and returns 1 or 0. A gap
     * in the ids therefore ends a walk early.
     */
    public int hasNext(int id) {
        int row = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST + " WHERE id = " + (id + 1);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        row = cursor.getCount();
        return row;
    }
}
