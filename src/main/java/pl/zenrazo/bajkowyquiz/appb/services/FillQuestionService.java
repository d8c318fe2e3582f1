/*
 * Refreshes the locally stored quiz questions from the server while running as a started service.
 * onStartCommand starts a background task that queues a count request carrying the stored question
 * number. The reply's isNewQuestion flag decides the next step: either the question list in that
 * same reply replaces the table, or the service simply stops. The two SQLite helpers opened in
 * onCreate are shared by every step. The service calls stopSelf when the chain ends, whether that
 * is after a database write, a no-change reply, an offline state or an error.
 */
package pl.zenrazo.bajkowyquiz.appb.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

public class FillQuestionService extends Service {


    /**
     * Helpers for the stored question count and the question table, opened in onCreate so they
     * exist before onStartCommand can launch any task that uses them.
     */
    private SQLiteSessionGame sqLiteSessionGame;
    private SQLiteQuestions sqLiteQuestions;

    public FillQuestionService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sqLiteSessionGame = new SQLiteSessionGame(getApplicationContext());
        sqLiteQuestions = new SQLiteQuestions(getApplicationContext());
    }

    /**
     * Returning null means clients cannot bind, so the service only runs when it is started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Each start launches one QuestionTask. START_NOT_STICKY means the system does not recreate
     * the service to redo the refresh if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new QuestionTask().execute();

        return START_NOT_STICKY;
    }
    /**
     * getCountQuestion only builds and queues the request, so this task finishes long before the
     * reply arrives; the rest of the work happens in the Volley callbacks.
     */
    private class QuestionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getCountQuestion();
            return null;
        }
    }
    /**
     * Writes the parsed list off the main thread and stops the service only when the write has
     * returned, so stopSelf follows the insert instead of racing it.
     */
    private class AddQuestionTask extends AsyncTask<Void, Void, Void> {
        List<Question> questions;
        public AddQuestionTask(List<Question> questions){
            this.questions = questions;
        }

        @Override
        protected Void doInBackground(Void... params) {
            sqLiteQuestions.addQuestion3(questions);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            stopSelf();
        }

    }
    /**
     * Asks the server whether questions beyond the stored count exist and, on a yes, hands the
     * whole reply body to addQuestions.
     */
    private void getCountQuestion(){

        String tag_string_req = "req_count_question";

        // The stored count is appended to the URL, so with 120 stored the request goes to
        // URL_GET_COUNT_QUESTIONS followed by "120".
        final int oldNumbers = sqLiteSessionGame.getQuestionsNumber();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COUNT_QUESTIONS+oldNumbers, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // getBoolean throws JSONException when the key is missing, and the catch below
                    // turns that into a stop.
                    boolean isNewQuestion = jObj.getBoolean("isNewQuestion");
                    if(isNewQuestion){
                         // The same reply body carries the question list, so no second request is
                         // made.
                         addQuestions(response);
                    }else {
                        stopSelf();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure ends the service without touching the stored count
                // or the questions.
                stopSelf();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            // Sends the value stored under "id" in the local user details as the Authorization
            // header, opening a fresh SQLiteHandler each time Volley asks for headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                SQLiteHandler sqLiteHandler = new SQLiteHandler(getApplicationContext());
                String token = sqLiteHandler.getUserDetails().get("id");
                params.put("Authorization", token);
                return params;
            }
        };
        // A 15000 ms timeout, 0 retries and a backoff multiplier of 1.0 mean a slow server
        // produces one error callback after about 15 s instead of repeated attempts.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches the server's total and stores it when it is not below the stored count or the table
     * has fewer than 250 rows. For example, server 100, stored 120 and 200 rows still stores 100,
     * because 200 < 250. It neither downloads questions nor stops the service.
     */
    private void getCountQuestion2(){

        String tag_string_req = "req_count_question";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_COUNT_QUESTIONS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    int newNumbers = jObj.getInt("number_question");
                    int oldNumbers = sqLiteSessionGame.getQuestionsNumber();
                    if(newNumbers >= oldNumbers || sqLiteQuestions.rowcount() < 250) {
                        sqLiteSessionGame.changeNumberQuestion(newNumbers);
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
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * The existing table is emptied only after the whole list has been parsed. If parsing throws,
     * or the device is offline, the table is kept and the service stops.
     */
    private void addQuestions(String response) {
        List<Question> listQuestion = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);


            if(isOnline()) {

                JSONArray questionsArray = jObj.getJSONArray("questions");
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject jsonObject = questionsArray.getJSONObject(i);
                    int idDb = jsonObject.getInt("id");
                    String questionValue = jsonObject.getString("question");
                    String odpaValue = jsonObject.getString("odpA");
                    String odpbValue = jsonObject.getString("odpB");
                    String odpcValue = jsonObject.getString("odpC");
                    String odpdValue = jsonObject.getString("odpD");
                    String answerValue = jsonObject.getString("answer");
                    Question question = new Question(idDb,
                            questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                    listQuestion.add(question);
                }

                // The stored count becomes the number of questions received, which is the value
                // the next getCountQuestion appends to its URL.
                sqLiteSessionGame.changeNumberQuestion(questionsArray.length());
                // Shuffling before the insert makes the table order differ from the server's
                // order.
                Collections.shuffle(listQuestion);

                if(sqLiteQuestions.rowcount() != 0){
                    sqLiteQuestions.clear();
                }
                new AddQuestionTask(listQuestion).execute();
            }else {
                stopSelf();
            }

        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Returns false when there is no active network, and true while it is connected or still
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
