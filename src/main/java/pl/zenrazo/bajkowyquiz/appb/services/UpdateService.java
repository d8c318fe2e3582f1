/*
 * Runs as a started Android service that polls a server every ten seconds for duel events and
 * turns them into system notifications. onStartCommand first sends one POST through changeVersion,
 * then replaces any running Timer with a new one. That timer's SayHello task fires at once and
 * then every 10 s, and each tick starts an AsyncTask that calls checkNewBattle to queue a Volley
 * GET. The response handler reads new challengers, a reminder flag and opponent answers, sends PUT
 * requests to mark them as seen, and posts notifications with ids 0 to 3, each opening
 * MultiplayerGameActivity. Every request sends the user's id from SQLiteHandler as its
 * Authorization header.
 */
package pl.zenrazo.bajkowyquiz.appb.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import pl.zenrazo.bajkowyquiz.appb.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;

//skrypt cykliczny, po to aby sprawdzic czy ktos nowy nie rzucil nam wyzwania,
//a takze czy przeciwnik nie odpowiedzial lub nie zakonczyl pojedynku; wyswietla powiadomienia
public class UpdateService extends Service {

    /**
     * Reassigned with a fresh SQLiteHandler inside every getHeaders call, so it only holds the
     * handler from the most recent request; nothing reads it before assigning it.
     */
    private SQLiteHandler db;
    /**
     * Holds the single polling timer so that a repeated start command or onDestroy can cancel the
     * previous schedule.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent once per start command, before polling begins, not on each tick.
        changeVersion();
        // Cancelling the old timer first keeps repeated start commands from stacking several
        // ten-second loops.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // A delay of 0 runs the first check immediately; the period of 10*1000 ms means a new
        // check starts every 10 s.
        timer.schedule(new SayHello(), 0, 10*1000);
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then reschedules the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops future ticks; requests already handed to the request queue are not cancelled here.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it only runs through start
        // commands.
        return null;
    }

    /**
     * Only queues one GET and returns before anything is parsed; the body is handled later in the
     * listener. The three sections run in order: new challengers, then the reminder, then opponent
     * answers.
     */
    private void checkNewBattle() {
        // Tag used to cancel the request
        String tag_string_req = "checkNewBattleRequest";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_CHECK_NEW_BATTLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response); //pobiera
                    // If "opponents" is missing, getJSONArray throws JSONException, and the
                    // reminder and answer sections are skipped for this poll too.
                    JSONArray opponents = jObj.getJSONArray("opponents");
                    ArrayList<String> opponentList = new ArrayList<>();//przekaze do metody do powiadomien
                    // An empty array sends no PUT and shows nothing, so notifyStart2 never
                    // receives an empty list from here.
                    if (opponents.length() > 0) { //jesli ktos rzucil nowe wyzwanie
                        for (int i = 0; i < opponents.length(); i++) {
                            //pobieram obiekt z na indeksie i
                            String nick = opponents.getJSONObject(i).getString("login"); //pobieram po kolumnie
                            opponentList.add(nick); //dodam go na liste przesylana
                        }

                        // Fired without waiting for its reply, on every poll that finds
                        // challengers, before the notification is posted.
                        changeToComplete(); //zmieniam status z nie widzialem na widzialem
                        notifyStart2(opponentList);
                    }

                    // getBoolean throws if the key is missing, so this flag must be present even
                    // when no one has challenged; a failure here also skips the answer section.
                    boolean notificationToEnd = jObj.getBoolean("notificationToEnd");//przechowuje true, jesli czas do końca bitwy wynosi 2 godziny
                    if(notificationToEnd) notifyToEnd();

                    boolean isOpponentAnswered = jObj.getBoolean("isOpponentAnswered"); //przechowuje wartosc true, gdy przeciwnik odpowiedzial
                    // The opponentAnswered array is read only when this flag is true.
                    if(isOpponentAnswered) {
                        ArrayList<String> opponentListAnswered = new ArrayList<>(); //lista na nicki przeciwników, ktorzy odpowiedzieli
                        ArrayList<String> opponentListFinished = new ArrayList<>(); //lista z ludźmi, co zakonczyli bitwe
                        JSONArray opponentAnswered = jObj.getJSONArray("opponentAnswered"); //tablica z odpowiedzmi od przeciwnikoa
                        if (opponentAnswered.length() > 0) { //jesli wogole sa jakies wyniki
                            for (int i = 0; i < opponentAnswered.length(); i++) {
                                //pobieram obiekt z na indeksie i
                                JSONObject jsonObject = opponentAnswered.getJSONObject(i);
                                String nick = jsonObject.getString("login"); //pobieram po kolumnie
                                boolean isFinished = jsonObject.getBoolean("finishBattle");
                                // Each entry goes into exactly one list. For example, entries
                                // {A,false}, {B,true} and {C,false} give answered [A, C] and
                                // finished [B].
                                if(!isFinished) opponentListAnswered.add(nick);
                                else  opponentListFinished.add(nick); //dodam go na liste przesylana
                            }

                            // Both notify methods are called even when one list is empty; each
                            // checks for emptiness itself and then posts nothing.
                            changeToCompleteOpponnetAnswered(); //zmieniam status odpowiedzi na widziany
                            notifyStartOpponentAnswered(opponentListAnswered); //info o odpowiedzi
                            notifyStartOpponentFinished(opponentListFinished); //info o zakończeniu pojedynku
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body only prints the stack trace; the next tick sends a fresh
                    // request.
                    e.printStackTrace();
                }
            }
        },  new Response.ErrorListener() {

            // Network errors are ignored; polling simply continues on the next tick.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so no form parameters are sent.
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley calls getHeaders when it performs the request, so a new handler is opened
                // for every request and stored in the shared db field.
                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> headers = new HashMap<>();
                // The user's "id" value is sent unchanged as the whole Authorization header.
                String id =  db.getUserDetails().get("id"); //rozcznik uzytkownika

                headers.put("Authorization", id);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Sends a PUT whose reply is ignored: both listeners are empty, so neither success nor failure
     * changes anything in the service.
     */
    private void changeToComplete() {
        // Tag used to cancel the request
        String tag_string_req = "checkNewBattleRequest";

        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.CHANGE_TO_VIEWED, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> headers = new HashMap<>();
                String id =  db.getUserDetails().get("id");

                //to rozpoznaje usera
                headers.put("Authorization", id);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Follows the same pattern as changeToComplete against the answered endpoint, but it does not
     * override getParams, so Volley's default of no parameters applies.
     */
    private void changeToCompleteOpponnetAnswered() {
        // Tag used to cancel the request
        String tag_string_req = "checkNewBattleRequest";

        StringRequest strReq = new StringRequest(Request.Method.PUT,
                AppConfig.CHANGE_TO_COMPLETE_OPPPOPONENT__ANSWERED, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> headers = new HashMap<>();
                String id =  db.getUserDetails().get("id");

                //to rozpoznaje usera
                headers.put("Authorization", id);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }



    /**
     * Picks the text by list size. One nick gives "A rzucil…", two give "A i B…", and more give
     * the first nick plus the count of the rest, so [A,B,C,D] gives "A i 3…". The list must not be
     * empty, because get(0) is always called.
     */
    private void notifyStart2(List<String> opponentList) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message;
        if(opponentList.size() == 1) message = opponentList.get(0) + " rzucil Ci wyzwanie";
        else if(opponentList.size() == 2) message = opponentList.get(0) + " i " + opponentList.get(1) + " rzucili Ci wyzwanie";
        else message = opponentList.get(0) + " i " + (opponentList.size() - 1) + " rzucil Ci wyzwanie";

        notify.setTicker(message); //po prostu poinformuj
        // Asks for an LED blinking 5000 ms on and 5000 ms off, where the device supports it.
        notify.setLights(Color.argb(0, 0, 255, 0), 5000, 5000); //jakie swiatłą będą wokół
        notify.setSmallIcon(R.mipmap.ic_launcher);
        notify.setContentTitle("Nowy pojedynek");
        notify.setContentText(message);
        notify.setAutoCancel(true);

        Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
        // All four notifications use request code 0, flags 0 and the same activity Intent, so the
        // system can hand back one shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, showIntent, 0);

        notify.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is used only for challenge notices, so a later challenge replaces the earlier
        // notice instead of adding a second one.
        notificationManager.notify(0, notify.getNotification());
    }


    /**
     * The builder is created before the emptiness check, so an empty list just discards it.
     * Otherwise it uses the same size rules as notifyStart2 and posts under id 1.
     */
    private void notifyStartOpponentAnswered(List<String> opponentList) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());

        if(!opponentList.isEmpty()) {
            String message;
            if (opponentList.size() == 1)
                message = opponentList.get(0) + " odpowiedział. Twój ruch";
            else if (opponentList.size() == 2) message = opponentList.get(0) + " i " + opponentList.get(1) + " odpowiedzieli. Twój ruch";
            else message = opponentList.get(0) + " i " + (opponentList.size() - 1) + " odpowiedzieli. Twój ruch.";

            notify.setTicker(message); //po prostu poinformuj
            notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000); //jakie swiatłą będą wokół
            notify.setSmallIcon(R.mipmap.ic_launcher);
            notify.setContentTitle("Przeciwnik odpowiedział.");
            notify.setContentText(message);
            notify.setAutoCancel(true);

            Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, showIntent, 0);

            notify.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, notify.getNotification());
        }
    }

    /**
     * Posts fixed reminder text under id 2. It is called on every poll where the server flag is
     * true, and the same id replaces the previous reminder instead of stacking them.
     */
    private void notifyToEnd() {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());
        String message = "Do końca pojedunku zostało 2 godziny";
        notify.setTicker(message); //po prostu poinformuj
        notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000); //jakie swiatłą będą wokół
        notify.setSmallIcon(R.mipmap.ic_launcher);
        notify.setContentTitle("Przypomnienie");
        notify.setContentText(message);


        Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, showIntent, 0);

        notify.setContentIntent(contentIntent);
        notify.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(2, notify.getNotification());
    }




    /**
     * Posts nothing for an empty list. Otherwise it uses the same one, two or many message rules
     * and posts under id 3, so later finishes replace the earlier notice.
     */
    private void notifyStartOpponentFinished(List<String> opponentListFinished) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(getApplicationContext());

        if(!opponentListFinished.isEmpty()) {
            String message;
            if (opponentListFinished.size() == 1)
                message = opponentListFinished.get(0) + " zakończył pojedynek. Sprawdź wynik!";
            else if (opponentListFinished.size() == 2)
                message = opponentListFinished.get(0) + " i " + opponentListFinished.get(1) + "  zakończyli pojedynki. Sprawdź wyniki!";
            else message = opponentListFinished.get(0) + " i " + (opponentListFinished.size() - 1) + " zakończyli pojedynki. Sprawdź wyniki!";

            notify.setTicker(message);
            notify.setLights(Color.argb(0, 0, 0, 255), 5000, 5000); //jakie swiatłą będą wokół
            notify.setSmallIcon(R.mipmap.ic_launcher);
            notify.setContentTitle("Pojedynek zakończony.");
            notify.setContentText(message);

            Intent showIntent = new Intent(getApplicationContext(), MultiplayerGameActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, showIntent, 0);

            notify.setContentIntent(contentIntent);
            notify.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(3, notify.getNotification());
        }
    }



    /**
     * Sends a POST with empty parameters and the user header; the reply and any errors are
     * ignored. It is called only from onStartCommand.
     */
    private void changeVersion() {
        // Tag used to cancel the request
        String tag_string_req = "changeVersion";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CHANGE_VERSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                db = new SQLiteHandler(getApplicationContext());
                HashMap<String, String> headers = new HashMap<>();
                String id =  db.getUserDetails().get("id");

                //to rozpoznaje usera
                headers.put("Authorization", id);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }




    /**
     * Runs on the Timer's own background thread and does no network work itself; it only hands off
     * to an AsyncTask.
     */
    class SayHello extends TimerTask {
        public void run() {
            // A new AsyncTask is created on each tick because an AsyncTask instance can be
            // executed only once.
            new AsyncTaskService().execute(); //wywołuje w wątku innym
        }
    }

    /**
     * doInBackground only enqueues the Volley request, so it finishes at once; the network call
     * and the response callback happen later, outside this task.
     */
    class AsyncTaskService extends AsyncTask <Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            checkNewBattle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Adds nothing beyond the superclass call; no result is handled here.
            super.onPostExecute(aVoid);
        }
    }
}
