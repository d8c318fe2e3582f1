/*
 * Talks to the game server with Volley string requests placed on the shared AppController queue.
 * Each request sends the locally stored user id from SQLiteHandler as its Authorization header.
 * loadQuestion and skipLifeAndGetQuestions parse a question batch and player stats into Question
 * and Player objects, shuffle the questions and pass them to the listener. loadMoreQuestion does
 * the same into a new list per call. enableQuestion and subLife only send and log. Volley delivers
 * the response callbacks on the main thread, which the Toast calls rely on.
 */
package com.zenrazo.cartoonchallenge.gamescreen.interactor;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.gamescreen.listener.OnFinishedListener;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.model.Player;
import com.zenrazo.cartoonchallenge.model.Question;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGameScreenInteractorImpl implements NewGameScreenInteractor {
    public static final String TAG = NewGameScreenInteractorImpl.class.getName();
    /**
     * Used for Toasts, for string resources and to build a new SQLiteHandler in every header
     * callback.
     */
    private Context context;
    /**
     * Shared by loadQuestion and skipLifeAndGetQuestions, which only append to it. The listener
     * receives this same list object, so questions from earlier loads stay in it.
     */
    private List<Question> questionList;
    /**
     * Replaced by a new SQLiteHandler each time any request builds its headers.
     */
    private SQLiteHandler sqLiteHandler;


    public NewGameScreenInteractorImpl(Context context) {
        this.context = context;
        questionList = new LinkedList<>();
    }

    @Override
    public void loadQuestion(final OnFinishedListener listener) {

        String tag_string_req = "req_new_questions";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                    AppConfig.URL_GET_QUESTION_TWO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Log.d(TAG, response);
                        JSONObject jObj = new JSONObject(response);
                        // A missing or non-boolean "error" field throws JSONException, which the
                        // catch below only prints, so the listener gets no callback.
                        boolean error = jObj.getBoolean("error");

                        if (!error) {

                            int lifes = jObj.getInt("lifes");

                            // Only exactly 0 selects the no-life branch; any other count,
                            // including a negative one, loads questions.
                            if(lifes != 0){

                                int coins = jObj.getInt("coins");
                                int multiply = jObj.getInt("multiply");
                                int level = jObj.getInt("level");
                                JSONArray jsonArray = jObj.getJSONArray("questions");
                                Log.d(TAG, "size " + jsonArray.length());
                                // Any question missing a field throws and abandons the rest of the
                                // batch. Questions appended before that point remain in
                                // questionList, and no callback is made.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    int idDb = jsonObject.getInt("id");
                                    String questionValue = jsonObject.getString("question");
                                    String odpaValue = jsonObject.getString("odpA");
                                    String odpbValue = jsonObject.getString("odpB");
                                    String odpcValue = jsonObject.getString("odpC");
                                    String odpdValue = jsonObject.getString("odpD");
                                    String answerValue = jsonObject.getString("answer");
                                    Question question = new Question(idDb, questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                                    questionList.add(question);
                                }

                                // Collects the counts read above so the listener gets player stats
                                // in one object.
                                Player player = new Player();
                                player.setMultiply(multiply);
                                player.setCoins(coins);
                                player.setLife(lifes);
                                player.setLevel(level);


                                long seed = System.nanoTime();

                                // A nanoTime seed gives a different order on each call. The
                                // shuffle covers the whole shared list, so questions kept from
                                // earlier loads are mixed in too.
                                Collections.shuffle(questionList, new Random(seed));
                                listener.onLoadQuestion(questionList, player);

                            }else{
                                // With no lives left the response carries a last_lost_life value
                                // instead of questions; it is stored through setLastAddLife.
                                String lastLostLife = jObj.getString("last_lost_life");
                                int coins = jObj.getInt("coins");
                                int multiply = jObj.getInt("multiply");
                                int level = jObj.getInt("level");
                                Player player = new Player();
                                player.setLastAddLife(lastLostLife);
                                player.setCoins(coins);
                                player.setMultiply(multiply);
                                player.setLevel(level);
                                listener.onLoadNoLifeScreen(player);
                            }



                        } else {
                            // A server-side error is only shown as a Toast; the listener gets no
                            // callback on this path.
                            String errorMsg = jObj.getString("error_msg");
                            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, so the listener is not told.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error is the only path in this method that calls onFailure.
                    Toast.makeText(context, context.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
                    listener.onFailure();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    sqLiteHandler = new SQLiteHandler(context);
                    Map<String, String> params = new HashMap<String, String>();
                    HashMap<String, String> user = sqLiteHandler.getUserDetails();
                    String id = user.get("id");
                    params.put("Authorization", id);

                    return params;
                }
            };
            // 15 s timeout with zero retries; the backoff multiplier of 1 has no effect when there
            // are no retries.
            strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

        }

    @Override
    public void enableQuestion(final int question) {
        String tag_string_req = "req_questions_enable";
        Log.d(TAG,"id "+question);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_QUESTIONEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG,"enableQuestion "+response);

            }
        }, new Response.ErrorListener() {

            // Failures are dropped silently; nothing is logged or reported.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(question));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    @Override
    public void loadMoreQuestion(final OnFinishedListener listener) {

        Log.d(TAG,"onLoadMoreQuestion");
        String tag_string_req = "req_questions";
        final List<Question> moreQuestionList = new LinkedList<>();

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    AppConfig.URL_GET_QUESTION_MORE, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG,response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        // When the server sets error, nothing happens at all: there is no Toast
                        // and no callback.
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

                                Question question = new Question(idDb, questionValue,odpaValue,odpbValue,odpcValue,odpdValue,answerValue);
                                moreQuestionList.add(question);
                            }
                            long seed = System.nanoTime();
                            // Shuffles only this batch, with a new time-based seed per call.
                            Collections.shuffle(moreQuestionList, new Random(seed));
                            Log.d(TAG,"add more question (interactor) "+moreQuestionList.size());
                            listener.onLoadMoreQuestion(moreQuestionList);


                        }
                    } catch (JSONException e) {
                        // A parse failure partway through drops the whole batch, since the
                        // callback below the loop is never reached.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // String.valueOf turns a null message into the text "null", so the log call
                    // always gets a non-null string.
                    Log.d(TAG,String.valueOf(error.getMessage()));

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    sqLiteHandler = new SQLiteHandler(context);
                    HashMap<String, String> user = sqLiteHandler.getUserDetails();
                    String id = user.get("id");
                    params.put("Authorization", id);

                    return params;
                }

            };

            // 50 s timeout with zero retries, longer than the other question requests here.
            strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));

        // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }


    @Override
    public void subLife() {
        Log.d(TAG,"subLife");
        String tag_string_req = "req_sub_life";


        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.URL_SUB_LIFE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG,"sub life "+response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                sqLiteHandler = new SQLiteHandler(context);
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    @Override
    public void skipLifeAndGetQuestions(final OnFinishedListener listener,final int priceForSkipLifes) {

        String tag_string_req = "req_skip_life";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_QUESTION_SKIP_LIFE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, response);
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        // Read and passed on as-is; no branch depends on its value here.
                        int lifes = jObj.getInt("lifes");
                        int coins = jObj.getInt("coins");
                        int multiply = jObj.getInt("multiply");
                        int level = jObj.getInt("level");
                        JSONArray jsonArray = jObj.getJSONArray("questions");
                        Log.d(TAG, "size " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            int idDb = jsonObject.getInt("id");
                            String questionValue = jsonObject.getString("question");
                            String odpaValue = jsonObject.getString("odpA");
                            String odpbValue = jsonObject.getString("odpB");
                            String odpcValue = jsonObject.getString("odpC");
                            String odpdValue = jsonObject.getString("odpD");
                            String answerValue = jsonObject.getString("answer");
                            Question question = new Question(idDb, questionValue, odpaValue, odpbValue, odpcValue, odpdValue, answerValue);
                            // Appends to the same shared questionList as loadQuestion, so the list
                            // given to the listener includes earlier batches.
                            questionList.add(question);

                        }

                        Player player = new Player();
                        player.setMultiply(multiply);
                        player.setCoins(coins);
                        player.setLife(lifes);
                        player.setLevel(level);

                        long seed = System.nanoTime();
                        // As in loadQuestion, the whole shared list is reshuffled, not just the
                        // new batch.
                        Collections.shuffle(questionList, new Random(seed));
                        listener.onLoadQuestionAfterSkipMission(questionList, player);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        // A server-side error only shows a Toast; the listener gets no callback.
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a Toast is shown; unlike loadQuestion, no onFailure is sent.
                Toast.makeText(context, context.getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                sqLiteHandler = new SQLiteHandler(context);
                Map<String, String> params = new HashMap<String, String>();
                HashMap<String, String> user = sqLiteHandler.getUserDetails();
                String id = user.get("id");
                params.put("Authorization", id);

                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                    // The price goes as a decimal string form field, e.g. price=100.
                    params.put("price", String.valueOf(priceForSkipLifes));




                return params;
            }
        };
        // Same 15 s timeout and zero retries as loadQuestion.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);



    }


}
