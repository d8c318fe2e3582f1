/*
 * Stores a local copy of quiz questions in the table quest of the SQLite database named questions.
 * Each row holds an autoincrement local id beside the question's idDb, its text, the answer and
 * four options. Lists go in through addQuestion or addQuestion3, and single questions through
 * addQuestion2. getAllQuestions rebuilds Question objects by column position, while rowcount,
 * hasNext and getIdQuestion look rows up by local id or idDb. SQLiteQuestionsMultiplayer uses the
 * same file name, version and table, so both helpers read and write the same rows.
 */
package com.zenrazo.cartoonchallenge.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrazo.cartoonchallenge.model.Question;

import java.util.ArrayList;
import java.util.List;

public class SQLiteQuestions extends SQLiteOpenHelper {

    /**
     * Shared with SQLiteQuestionsMultiplayer; raising it makes onUpgrade drop all stored
     * questions.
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

    /**
     * Set by onCreate and getAllQuestions; the other methods use a local handle instead.
     */
    private SQLiteDatabase db;

    public SQLiteQuestions(Context context) {
        super(context, DATABASE_NAME,  null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // This column order fixes the positions getAllQuestions reads: 0 id, 1 idDb, 2 question, 3
        // answer, 4 to 7 options A to D.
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
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        // Recreates the table straight after the drop, so later inserts and reads find an empty
        // table rather than none.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        onCreate(db);
    }

    public void addQuestion(List<Question> questions){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("FILLQUESTION SERVICE","adQuestion");
        // An empty list writes nothing. Otherwise each question becomes one INSERT with bound
        // parameters, so its text is stored as given.
        if (!questions.isEmpty()) {
            Log.d("FILLQUESTION SERVICE","isEmpty");
            int index = 0;
            for(Question quest : questions){
                Log.d("FILLQUESTION SERVICE","add to sqlite" + String.valueOf(index++));

                // The columns are named here, so this order need not match the table order; id is
                // filled by AUTOINCREMENT.
                String query = "INSERT INTO quest(idDb, question, answer, opta, optb, optc, optd) VALUES(?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(query, new Object[]{
                        quest.getIdDb(),
                        quest.getQuestion(),
                        quest.getAnswer(),
                        quest.getOdpA(),
                        quest.getOdpB(),
                        quest.getOdpC(),
                        quest.getOdpD()});
            }
            Log.d("FILLQUESTION SERVICE","PO FOREACH");

        }
    }

    public void addQuestion3(List<Question> questions){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("FILLQUESTION SERVICE","adQuestion");
        if (!questions.isEmpty()) {
            Log.d("FILLQUESTION SERVICE","isEmpty");
            int index = 0;
            // One ContentValues is reused across the loop. It is cleared after each insert, so
            // every row is built from its own question only.
            ContentValues values = new ContentValues();
            for(Question quest : questions){
                Log.d("FILLQUESTION SERVICE","insert " + index);
                values.put(KEY_QUES, quest.getQuestion());
                values.put(KEY_IDDB, quest.getIdDb());
                values.put(KEY_ANSWER, quest.getAnswer());
                values.put(KEY_OPTA, quest.getOdpA());
                values.put(KEY_OPTB, quest.getOdpB());
                values.put(KEY_OPTC, quest.getOdpC());
                values.put(KEY_OPTD, quest.getOdpD());
                Log.d("FILLQUESTION SERVICE","Przed insert");
                db.insert(TABLE_QUEST, null, values);
                Log.d("FILLQUESTION SERVICE","Po insert");
                values.clear();
                index++;
            }
            Log.d("FILLQUESTION SERVICE","PO FOREACH");

        }
    }


    /**
     * Inserts one question the same way addQuestion3 does for each list element.
     */
    public void addQuestion2(Question quest){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("FILLQUESTION SERVICE","adQuestion");



        ContentValues values = new ContentValues();
        values.put(KEY_QUES, quest.getQuestion());
        values.put(KEY_IDDB, quest.getIdDb());
        values.put(KEY_ANSWER, quest.getAnswer());
        values.put(KEY_OPTA, quest.getOdpA());
        values.put(KEY_OPTB, quest.getOdpB());
        values.put(KEY_OPTC, quest.getOdpC());
        values.put(KEY_OPTD, quest.getOdpD());
        Log.d("FILLQUESTION SERVICE","PRZED INSERT");
        db.insert(TABLE_QUEST, null, values);
        Log.d("FILLQUESTION SERVICE","DODANO");



    }

    public List<Question> getAllQuestions() {
        List<Question> quesList = new ArrayList<Question>();
        String selectQuery = "SELECT * FROM quest";
        // Stores the readable handle in the db field, replacing the one kept from onCreate.
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int index = 0;
        // moveToFirst returns false on an empty table, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                Log.d("getQuestions",String.valueOf(index++));
                Question question = new Question();
                // The indices follow the CREATE TABLE order, not the INSERT order used in
                // addQuestion.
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


        // return quest list
        return quesList;
    }

    public int rowcount()
    {
        int row=0;
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Counts by loading every row and reading the cursor size; the result is 0 for an empty
        // table.
        row=cursor.getCount();
        cursor.close();
        return row;
    }


    public int hasNext(int id)
    {
        // Looks only at id + 1 and returns 1 if that row exists, 0 otherwise. Ids are not refilled
        // after deleteQuestion, so with rows 1, 2 and 4, hasNext(2) is 0 even though row 4
        // follows.
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST + " WHERE id = " + ( id + 1 );
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the local id of the first row with this idDb, or 0 when none matches. AUTOINCREMENT
     * ids start at 1, so 0 never names a real row.
     */
    public int getIdQuestion(int idDb){
        int id = 0;
        String selectQuery = "SELECT "
                + KEY_ID + " FROM " + TABLE_QUEST + " WHERE "
                + KEY_IDDB + " = " + idDb;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    public void deleteQuestion(int questionId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes by local id, not idDb; getIdQuestion maps an idDb to the local id.
        db.delete(TABLE_QUEST,KEY_ID + "=" + questionId,null);
        // Closes the connection; the next getWritableDatabase or getReadableDatabase call opens it
        // again.
        db.close();
    }


}
