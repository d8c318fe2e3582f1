/*
 * Keeps a local SQLite copy of quiz questions in the database named questions. It uses one table
 * whose rows carry a local autoincrement id, the server-side idDb, the question text, the answer
 * and four options. Questions are inserted as a list through bound SQL, as a list through
 * ContentValues, or one at a time, and getAllQuestions reads them back as Question objects.
 * Callers step through them by local id: rowcount gives the size, hasNext tests whether id+1
 * exists, getIdQuestion maps a server id to a local one, and deleteQuestion removes a row. clear
 * and onUpgrade both drop the table and rebuild it through onCreate.
 */
package pl.zenrazo.bajkowyquiz.appb.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zenrazo.bajkowyquiz.appb.model.Question;

public class SQLiteQuestions extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 3;
    // Database Name
    private static final String DATABASE_NAME = "questions";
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
     * Set by onCreate and getAllQuestions; the other methods open their own local handle instead
     * of reading this field.
     */
    private SQLiteDatabase db;

    public SQLiteQuestions(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // Column order here fixes the indexes getAllQuestions reads: 0 id, 1 idDb, 2 question, 3
        // answer, 4 to 7 options A to D. Any new column must go last, or those indexes shift.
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

    public void clear (){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        // Dropping the table also removes its autoincrement counter, so rows inserted after clear
        // start again at id 1.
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

    /**
     * Bound parameters mean that quote characters in question texts need no escaping. An empty
     * list writes nothing, and a null list throws NullPointerException at isEmpty. No transaction
     * wraps the loop, so each row commits on its own and earlier rows stay stored if a later
     * insert throws.
     */
    public void addQuestion(List<Question> quest) {
                SQLiteDatabase db = this.getWritableDatabase();
                Log.d("FILLQUESTION SERVICE", "adQuestion");
                if (!quest.isEmpty()) {
                    Log.d("FILLQUESTION SERVICE", "isEmpty");
                    int i = 0;
                    for (Question questionss : quest) {
                        Log.d("FILLQUESTION SERVICE", "add to sqlite"+String.valueOf(i));
                        i++;
                        String sql = "INSERT INTO " + TABLE_QUEST + "("
                                + KEY_IDDB + ", "
                                + KEY_QUES + ", "
                                + KEY_ANSWER + ", "
                                + KEY_OPTA + ", "
                                + KEY_OPTB + ", "
                                + KEY_OPTC + ", "
                                + KEY_OPTD
                                + ") VALUES(?, ?, ?, ?, ?, ?, ?)";

                        // Values are bound in the same order as the column list above: idDb first,
                        // then question, answer and options A to D.
                        db.execSQL(sql, new Object[]{
                                questionss.getIdDb(),
                                questionss.getQuestion(),
                                questionss.getAnswer(),
                                questionss.getOdpA(),
                                questionss.getOdpB(),
                                questionss.getOdpC(),
                                questionss.getOdpD()});
                    }
                    Log.d("FILLQUESTION SERVICE", "PO FOREACH");
                }
    }

    /**
     * Gives the same result as addQuestion but goes through ContentValues; insert returns -1 for a
     * failed row instead of throwing, so the loop carries on to the next question.
     */
    public void addQuestion3(List<Question> quest) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("FILLQUESTION SERVICE", "adQuestion");
        if (!quest.isEmpty()) {
            Log.d("FILLQUESTION SERVICE", "isEmpty");
            ContentValues values = new ContentValues();

            int i = 0;

            for (Question questionss : quest) {
                Log.d("FILLQUESTION SERVICE", "insert "+ i);
                i++;
                values.put(KEY_QUES, questionss.getQuestion());
                values.put(KEY_IDDB, questionss.getIdDb());
                values.put(KEY_ANSWER, questionss.getAnswer());
                values.put(KEY_OPTA, questionss.getOdpA());
                values.put(KEY_OPTB,  questionss.getOdpB());
                values.put(KEY_OPTC, questionss.getOdpC());
                values.put(KEY_OPTD, questionss.getOdpD());
                Log.d("FILLQUESTION SERVICE", "Przed insert");
                db.insert(TABLE_QUEST, null, values);
                Log.d("FILLQUESTION SERVICE", "Po insert");
                // Clearing the reused ContentValues keeps a value from one question out of the
                // next row.
                values.clear();
            }

            Log.d("FILLQUESTION SERVICE", "PO FOREACH");
        }
    }

    public void addQuestion2(Question quest) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("FILLQUESTION SERVICE", "adQuestion");
            ContentValues values = new ContentValues();

            values.put(KEY_QUES, quest.getQuestion());
            values.put(KEY_IDDB, quest.getIdDb());
            values.put(KEY_ANSWER, quest.getAnswer());
            values.put(KEY_OPTA, quest.getOdpA());
            values.put(KEY_OPTB, quest.getOdpB());
            values.put(KEY_OPTC, quest.getOdpC());
            values.put(KEY_OPTD, quest.getOdpD());
            Log.d("FILLQUESTION SERVICE", "PRZED INSERT");
            db.insert(TABLE_QUEST, null, values);
            Log.d("FILLQUESTION SERVICE", "DODANO");
    }

    // Getting All Questions
    public List<Question> getAllQuestions() {
        // Builds one Question per row, reading columns by position; an empty table gives an empty
        // list, not null.
        List<Question> quesList = new ArrayList<Question>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_QUEST;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int i = 0;


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            do {
                Log.d("getQuestions", String.valueOf(i));
                i++;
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
        cursor.close();
        // return quest list
        return quesList;
    }

    public int rowcount() {
        int row = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Counts by loading every row into a cursor; the result is 0 on an empty table.
        row = cursor.getCount();
        return row;
    }

    public int hasNext(int id) {
        int row = 0;
        // Returns 1 if a row with the next local id exists, and 0 otherwise: hasNext(4) queries id
        // 5. AUTOINCREMENT never reuses ids freed by deleteQuestion, so after id 5 is deleted,
        // hasNext(4) returns 0 even if id 6 exists.
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST + " WHERE id = " + (id + 1);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        row = cursor.getCount();
        return row;
    }

    public int getIdQuestion(int idDb) {
        String selectQuery = "SELECT id FROM " + TABLE_QUEST + " WHERE idDb = " + idDb;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int id = 0;

        // Returns the local id of the first row the query yields for that server id; 0 means no
        // match, since AUTOINCREMENT ids start at 1.
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        return id;
    }

    public void deleteQuestion(int questionId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUEST, KEY_ID + "=" + questionId,null);
        // The next call to getWritableDatabase reopens the database closed here.
        db.close();
    }

}
