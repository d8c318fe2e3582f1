/*
 * Updates the stored question count and, when needed, the question table through two chained
 * server requests. onHandleIntent starts a task that queues the count request. If the server's
 * count is at least the stored one, or fewer than 250 questions are stored, the new count is saved
 * and a second task queues the question download. The download's listener then replaces the table
 * directly. Both requests send the same Authorization header and use the SQLite helpers from
 * onCreate. Failed or error replies leave the stored data unchanged.
 */
package pl.zenrazo.bajkowyquiz.appb.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteQuestions;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteSessionGame;
import pl.zenrazo.bajkowyquiz.appb.model.Question;

public class QuestionsIntentService extends IntentService {

    /**
     * Passed to IntentService, which uses it to name its worker thread.
     */
    public static final String SERVICE_NAME = "pl.zenrazo.bajkowy.app.updateQuestion";

    /**
     * Opened in onCreate, which runs before onHandleIntent, so both helpers are ready when the
     * first task starts.
     */
    private SQLiteSessionGame sqLiteSessionGame;
    private SQLiteQuestions sqLiteQuestions;

    public QuestionsIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sqLiteSessionGame = new SQLiteSessionGame(getApplicationContext());
        sqLiteQuestions = new SQLiteQuestions(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("SERVICE", "START");

        // onHandleIntent returns right after starting the task, and the network work continues in
        // the Volley callbacks rather than on the worker thread.
        new QuestionTask().execute();
        // Logs the stored count at the moment the task is started, not the value the reply may
        // later store.
        Log.d("INTENT SERVICE", String.valueOf(sqLiteSessionGame.getQuestionsNumber()));
    }

    private class QuestionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getCountQuestion();
            return null;
        }
    }

    /**
     * Started only from the count reply once its check passes, so the download always follows a
     * count request.
     */
    private class QuestionGetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getQuestions();
            return null;
        }

    }

    /**
     * Unlike the request in FillQuestionService, this one sends no stored count, so the client
     * makes the decision by comparing numbers itself.
     */
    private void getCountQuestion(){

        String tag_string_req = "req_count_question";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COUNT_QUESTIONS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    int newNumbers = jObj.getInt("number_question");
                    int oldNumbers = sqLiteSessionGame.getQuestionsNumber();
                    Log.d("SERVICE", "OLD " + oldNumbers + " NEW "+ newNumbers);
                    // Server 300 and stored 280 passes on the first test. Server 240, stored 280
                    // with 260 rows fails both tests and nothing is downloaded. The same counts
                    // with 100 rows pass through the row check.
                    if(newNumbers >= oldNumbers || sqLiteQuestions.rowcount() < 250) {
                        // The count is saved before the download starts, so a download that fails
                        // still leaves the new count stored.
                        sqLiteSessionGame.changeNumberQuestion(newNumbers);
                        new QuestionGetTask().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                SQLiteHandler sqLiteHandler = new SQLiteHandler(getApplicationContext());
                String token = sqLiteHandler.getUserDetails().get("id");
                params.put("Authorization", token);
                return params;
            }

        };
        // No retry policy is set here, so Volley's default policy applies to this request.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Downloads the full list from URL_QUESTION_V2 and rewrites the table inside the response
     * listener, without a separate task. The stored count is not changed here.
     */
    public void getQuestions() {

        final String tag = "req_questions";
        Log.d("SERVICE", "getQuestion");
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.URL_QUESTION_V2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SERVICE", "response");
                // The table is cleared only once the whole list has been parsed. An error reply,
                // a malformed one or an offline state therefore keeps the stored questions.
                List<Question> listQuestion = new ArrayList<>();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // "error" is read first, so a reply without that key throws before the online
                    // check and is dropped.
                    boolean error = jObj.getBoolean("error");
                    // The online state is checked after the reply has arrived, and an offline
                    // result at that moment discards the reply.
                    if(isOnline()){
                        if (!error) {
                            JSONArray photo = jObj.getJSONArray("questions");
                            for (int i = 0; i < photo.length(); i++) {
                                JSONObject jsonObject = photo.getJSONObject(i);
                                int idDb = jsonObject.getInt("id");
                                String questionValue = jsonObject.getString("question");
                                String odpaValue = jsonObject.getString("odpA");
                                String odpbValue = jsonObject.getString("odpB");
                                String odpcValue = jsonObject.getString("odpC");
                                String odpdValue = jsonObject.getString("odpD");
                                String answerValue = jsonObject.getString("answer");
                                Question question = new Question(idDb, questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                                listQuestion.add(question);
                            }
                            Collections.shuffle(listQuestion);
                            if(sqLiteQuestions.rowcount() != 0){
                                sqLiteQuestions.clear();
                                Log.d("SERVICE", "clear");
                            }
                            // If the questions array is empty, the table has already been cleared
                            // above, so the table ends up empty.
                            sqLiteQuestions.addQuestion3(listQuestion);
                            Log.d("SERVICE", "Dodano nowe pytania");
                        }
                        else{
                            // An error reply leaves the table as it is. If error_msg is absent,
                            // getString throws and the catch only prints the trace.
                            String error_msg = jObj.getString("error_msg");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                final SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String token = db.getUserDetails().get("id");
                params.put("Authorization", token);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }


    /**
     * Returns false with no active network, and true while it is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
