/*
 * Loads the quiz questions at startup. A GET to the questions endpoint returns JSON whose
 * "questions" array becomes Question objects, which are shuffled, stored through SQLiteQuestions,
 * and followed by a start of HomeActivity. A progress dialog shows while the request runs and
 * hides when a response or error arrives. Every failure path leads to FailConnectionActivity,
 * started for a result with request code 0: a server error flag, no network when the response is
 * handled, malformed JSON, or a Volley error.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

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

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import pl.zenrazo.bajkowyquiz.appb.helpers.SQLiteQuestions;
import pl.zenrazo.bajkowyquiz.appb.model.Question;

public class SplashScreenActivity extends AppCompatActivity {
    private SQLiteQuestions dbQuestions;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        dbQuestions = new SQLiteQuestions(this);
        // The dialog must exist before getQuestions, because showDialog and hideDialog call
        // isShowing on it without a null check.
        pDialog = new ProgressDialog(this);
        getQuestions();

    }

    public void getQuestions() {
        // Tag used to cancel the request
        String tag_string_req = "req_questions";

        pDialog.setMessage(getString(R.string.prepareQuestions));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_QUESTION_V2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is hidden first, so it also closes on the JSON-error and failure
                // paths below.
                hideDialog();
                List<Question> listQuestion = new ArrayList<>();
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    // Connectivity is checked after the response has arrived; if the device is
                    // offline by then, the data is discarded and the failure screen opens.
                    if (isOnline()) {
                        if (!error) {

                            JSONArray photo = jObj.getJSONArray("questions");
                            // Each element needs all seven keys. A missing key throws
                            // JSONException, which ends the loop before anything is stored and
                            // goes to the catch block.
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
                            // The order is shuffled before the whole list is handed to addQuestion
                            // in one call.
                            Collections.shuffle(listQuestion);
                            dbQuestions.addQuestion(listQuestion);


                            Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                            startActivity(intent);

                        } else {

                            // Error from server. Get the error message
                            String errorMsg = jObj.getString("error_msg");
                            // If "error_msg" is missing, the getString above throws JSONException,
                            // which also ends at the failure screen through the catch block.
                            startNetwowrkConnectActivity();
                        }
                    } else {
                        startNetwowrkConnectActivity();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    startNetwowrkConnectActivity();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The transport-error path shows a long toast, hides the dialog, and then opens
                // the failure screen.
                String msgError = getString(R.string.failed_connect);
                Toast.makeText(getApplicationContext(), msgError,
                        Toast.LENGTH_LONG).show();
                hideDialog();
                startNetwowrkConnectActivity();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                String id = db.getUserDetails().get("id");
                // Authorization carries the user id stored locally in SQLiteHandler, read again
                // each time Volley builds the headers.
                map.put("Authorization", id);
                return map;
            }
        };

        // Increase the default timeout for a request
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        15000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void startNetwowrkConnectActivity() {
        Intent intent = new Intent(this, FailConnectionActivity.class);
        // Request code 0 is used by every failure path in this activity.
        startActivityForResult(intent, 0);
    }

    private void showDialog() {
        // Like hideDialog, this relies on onCreate having created pDialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
