/*
 * Runs as a started background service that polls the game server for multiplayer battle events
 * and turns them into system notifications. Each start sends one version request, then replaces
 * any running Timer with one that fires at once and then periodically. Each tick launches an
 * AsyncTask that queues a GET on AppController's Volley queue. The response handler acknowledges
 * new challenges and opponent answers with PUT requests and posts up to four kinds of
 * notification, each under its own fixed ID. Every request takes its Authorization header from the
 * user id read through SQLiteHandler, which is rebuilt into the shared db field each time a header
 * is built.
 */
package com.zenrazo.cartoonchallenge.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
    /**
     * Reassigned every time any request builds its headers, so it only holds the most recently
     * created handler. Nothing reads it outside the getHeaders overrides.
     */
    private SQLiteHandler db;
    /**
     * At most one polling timer is kept; onStartCommand and onDestroy both cancel it.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, including the restart of a sticky service, so the version
        // POST is sent once per start, not once per poll.
        changeVersion();
        // Polls the server for battle updates every 10 seconds
        if (timer != null) {
            // Without this cancel, a second startService call would leave the earlier Timer
            // running beside the new one, doubling the polls and the notifications.
            timer.cancel();
        }
        timer = new Timer();
        // A delay of 0 makes the first check fire right away; the period is in milliseconds.
        timer.schedule(new SayHello(), 0, 10000);
        // START_STICKY asks Android to recreate the service after it is killed, which calls
        // onStartCommand again and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This stops future ticks only; a request already queued can still deliver its response
        // after the service is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service, so clients cannot bind to it.
        return null;
    }

    /**
     * Queues one GET to the battle-check endpoint, and its JSON reply drives every notification.
     * The reply is expected to hold opponents, notificationToEnd and isOpponentAnswered, plus
     * opponentAnswered when the last is true.
     */
    private void checkNewBattle() {
        String tag_string_req = "checkNewBattleRequest";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_CHECK_NEW_BATTLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray opponents = jObj.getJSONArray("opponents");
                    ArrayList<String> opponentList = new ArrayList<>();
                    // Example: two entries with logins a and b give the list [a, b]. An empty
                    // array skips both the acknowledgement PUT and the notification, so
                    // notifyStart2 never receives an empty list.
                    if (opponents.length() > 0) {
                        for (int i = 0; i < opponents.length(); i++) {
                            String nick = opponents.getJSONObject(i).getString("login");
                            opponentList.add(nick);
                        }
                        // The acknowledgement is sent before the notification is posted; its
                        // result and errors are ignored.
                        changeToComplete();
                        notifyStart2(opponentList);
                    }

                    // getBoolean throws JSONException if the key is absent or not a boolean. The
                    // jump to the catch then skips the opponent-answered block below, while any
                    // new-battle notification above has already been posted.
                    boolean notificationToEnd = jObj.getBoolean("notificationToEnd");
                    if (notificationToEnd) {
                        notifyToEnd();
                    }

                    boolean isOpponentAnswered = jObj.getBoolean("isOpponentAnswered");
                    if (isOpponentAnswered) {
                        ArrayList<String> opponentListAnswered = new ArrayList<>();
                        ArrayList<String> opponentListFinished = new ArrayList<>();
                        JSONArray opponentAnswered = jObj.getJSONArray("opponentAnswered");
                        if (opponentAnswered.length() > 0) {
                            for (int i = 0; i < opponentAnswered.length(); i++) {
                                JSONObject jsonObject = opponentAnswered.getJSONObject(i);
                                String nick = jsonObject.getString("login");
                                // finishBattle decides the list: false goes to the answered list
                                // and true to the finished list, so each login lands in exactly
                                // one of them.
                                boolean isFinished = jsonObject.getBoolean("finishBattle");
                                if (!isFinished) {
                                    opponentListAnswered.add(nick);
                                } else {
                                    opponentListFinished.add(nick);
                                }
                            }
                            // A single acknowledgement PUT covers both lists. Each notify method
                            // returns without posting when its own list is empty: three entries
                            // that are all finished give only the finished notification.
                            changeToCompleteOpponnetAnswered();
                            notifyStartOpponentAnswered(opponentListAnswered);
                            notifyStartOpponentFinished(opponentListFinished);
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; nothing is retried until the next timer
                    // tick.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are dropped, and the next tick simply polls again.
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
                // The stored user is read again on each request, so the header follows whichever
                // user is currently saved. The id value goes into the Authorization header as it
                // is.
                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> map = new HashMap();
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                map.put("Authorization", id);
                return map;
            }
        };
        // The tag string is passed along with the request; changeToComplete and
        // changeToCompleteOpponnetAnswered pass the same tag string.
        AppController.getInstance().

                addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Sends a PUT to the viewed endpoint with only the Authorization header, acknowledging the
     * challenges just reported by checkNewBattle.
     */
    private void changeToComplete() {
        String tag_string_req = "checkNewBattleRequest";
        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.CHANGE_TO_VIEWED, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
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
                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> map = new HashMap();
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                map.put("Authorization", id);
                return map;
            }
        };
        AppController.getInstance().

                addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Follows the same pattern as changeToComplete but targets the opponent-answered endpoint. It
     * has no getParams override and reuses the battle-check tag string.
     */
    private void changeToCompleteOpponnetAnswered() {
        String tag_string_req = "checkNewBattleRequest";
        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.CHANGE_TO_COMPLETE_OPPPOPONENT__ANSWERED, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> map = new HashMap();
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                map.put("Authorization", id);
                return map;
            }
        };
        AppController.getInstance().

                addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Precondition: opponentList must be non-empty. checkNewBattle calls this only after
     * collecting at least one login, and an empty list would make get(0) throw.
     */
    private void notifyStart2(List<String> opponentList) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message;
        if (opponentList.size() == 1) {
            message = opponentList.get(0) + " rzucil Ci wyzwanie";
        } else if (opponentList.size() == 2) {
            message = opponentList.get(0) + " i " + opponentList.get(1) + " rzucili Ci wyzwanie";
        } else {
            // With three or more opponents, the first login is followed by the count of the rest.
            // For example, five opponents give the first login, then " i ", then 4.
            message = opponentList.get(0) + " i " + (opponentList.size() - 1) + " rzucil Ci wyzwanie";
        }
        notify.setTicker(message);
        // The LED pattern is 5000 ms on, then 5000 ms off.
        notify.setLights(Color.argb(0, 0, 255, 0), 5000, 5000);
        notify.setSmallIcon(R.mipmap.ic_launcher);
        notify.setContentTitle("Nowy pojedynek");
        notify.setContentText(message);
        notify.setAutoCancel(true);

        Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
        // Request code 0 and flags 0 are shared by all four notification kinds, so tapping any of
        // them opens MultiplayerGameActivity with the same plain intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                showIntent, 0
        );
        notify.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 0 is fixed for new-battle notices, so a later challenge replaces the earlier
        // notification instead of stacking. IDs 1 to 3 do the same for the other kinds.
        notificationManager.notify(0, notify.getNotification());

    }

    private void notifyStartOpponentAnswered(List<String> opponentList) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message;
        // An empty list posts nothing; this happens when every answered entry had finishBattle set
        // to true.
        if (!opponentList.isEmpty()) {
            if (opponentList.size() == 1) {
                message = opponentList.get(0) + " odpowiedział. Twój ruch";
            } else if (opponentList.size() == 2) {
                message = opponentList.get(0) + " i " + opponentList.get(1) + " odpowiedzieli. Twój ruch";
            } else {
                message = opponentList.get(0) + " i " + (opponentList.size() - 1) + " odpowiedzieli. Twój ruch.";
            }
            notify.setTicker(message);
            notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000);
            notify.setSmallIcon(R.mipmap.ic_launcher);
            notify.setContentTitle("Przeciwnik odpowiedział.");
            notify.setContentText(message);
            notify.setAutoCancel(true);

            Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    showIntent, 0
            );
            notify.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notify.getNotification());
        }
    }

    /**
     * Posted under ID 2 with a fixed message whenever a poll reports notificationToEnd as true.
     * Each later true poll posts over the same notification again.
     */
    private void notifyToEnd() {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message;
        message = "Do końca pojedunku zostało 2 godziny";
        notify.setTicker(message);
        notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000);
        notify.setSmallIcon(R.mipmap.ic_launcher);
        notify.setContentTitle("Przypomnienie");
        notify.setContentText(message);
        Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                showIntent, 0
        );
        notify.setContentIntent(contentIntent);
        notify.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, notify.getNotification());
    }

    private void notifyStartOpponentFinished(List<String> opponentListFinished) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message;
        // An empty list means no entry had finishBattle set to true, so nothing is posted.
        if (!opponentListFinished.isEmpty()) {
            if (opponentListFinished.size() == 1) {
                message = opponentListFinished.get(0) + " zakończył pojedynek. Sprawdź wynik!";
            } else if (opponentListFinished.size() == 2) {
                message = opponentListFinished.get(0) + " i " + opponentListFinished.get(1) + "  zakończyli pojedynki. Sprawdź wyniki!";
            } else {
                message = opponentListFinished.get(0) + " i " + (opponentListFinished.size() - 1) + " zakończyli pojedynki. Sprawdź wyniki!";
            }
            notify.setTicker(message);
            notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000);
            notify.setSmallIcon(R.mipmap.ic_launcher);
            notify.setContentTitle("Pojedynek zakończony.");
            notify.setContentText(message);

            Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    showIntent, 0
            );
            notify.setContentIntent(contentIntent);
            notify.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 3 keeps finished-battle notices apart from answered ones, which use ID 1.
            notificationManager.notify(3, notify.getNotification());
        }
    }

    /**
     * Runs on the Timer's own background thread and hands each tick to a new AsyncTask.
     */
    class SayHello extends TimerTask {
        public void run() {
            new AsyncTaskService().execute();
        }
    }

    class AsyncTaskService extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // This only builds and queues the request, so the task ends almost at once; the
            // response arrives later through the Volley listener in checkNewBattle.
            checkNewBattle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Sends a POST with no body parameters to the version endpoint, once per onStartCommand. Its
     * response and errors are ignored.
     */
    private void changeVersion() {
        String tag_string_req = "changeVersion";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CHANGE_VERSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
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
                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> map = new HashMap();
                HashMap<String, String> user = db.getUserDetails();
                String id = user.get("id");
                map.put("Authorization", id);
                return map;
            }
        };
        AppController.getInstance().

                addToRequestQueue(strReq, tag_string_req);
    }

}
