/*
 * Launcher screen that either forwards an already signed-in player to MainActivity or sends the
 * typed nickname to the register or login endpoint. onCreate checks SessionManager first and
 * returns before any layout is set, so the form is built only for a player not yet signed in.
 * onClick validates the nickname and picks the endpoint. signIn posts the nickname through the
 * app's shared Volley queue. On a success body it passes the reply to SQLiteSessionGame with a new
 * SQLiteHandler, replaces the game session row, marks the session logged in and opens
 * MainActivity.
 */
package com.zenrazo.cartoonchallenge.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.helpers.SQLiteSessionGame;
import com.zenrazo.cartoonchallenge.helpers.SessionManager;
import com.zenrazo.cartoonchallenge.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A signed-in player goes straight to MainActivity; otherwise the nickname form
 * registers a new player (URL_REGISTER) or signs in an existing one (URL_LOGIN).
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    private EditText nicknameEdit;
    private Button registerButton;
    private Button loginButton;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the check because isLoggedIn is read from it, and kept in a field because
        // signIn's success handler sets the login flag on it.
        sessionManager = new SessionManager(this);

        if (sessionManager.isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish takes the launcher off the back stack, so Back from MainActivity does not
            // return here. The return skips setContentView, so the view fields stay null, and no
            // click can reach onClick in that case.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        registerButton = (Button) findViewById(R.id.registerButton);
        loginButton = (Button) findViewById(R.id.loginButton);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The nickname is trimmed, so input of only spaces counts as empty and sends nothing; for
        // example "  ann " is sent as "ann".
        String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter a nickname", Toast.LENGTH_LONG).show();
            return;
        }

        // The buttons are told apart by identity. The tag passed along only names the request in
        // the shared queue.
        if (v == registerButton) {
            signIn(AppConfig.URL_REGISTER, nickname, "req_register");
        } else if (v == loginButton) {
            signIn(AppConfig.URL_LOGIN, nickname, "req_login");
        }
    }

    /**
     * Sends the nickname as "login". Register and login answer with the same body, so one handler
     * stores both.
     */
    private void signIn(String url, final String login, String tag_string_req) {

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "error" is missing, so the reply lands
                    // in the catch, where it is only printed and no toast is shown.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        SQLiteSessionGame sessionGame = new SQLiteSessionGame(LoginActivity.this);
                        sessionGame.insertUserDetailIntoSQLite(jObj, response, new SQLiteHandler(LoginActivity.this));
                        // The session row of an earlier player goes, so the new one is row 1 again.
                        sessionGame.deleteAll();
                        // These three keys are read after the user was stored and the old session
                        // row deleted, so a missing key throws from here with that work already
                        // done and setLogin never reached.
                        sessionGame.insertDataGame(jObj.getString("multipler"), jObj.getString("top_score"), jObj.getString("avatar_name"));
                        // This flag is what makes the next launch skip the form in onCreate.
                        sessionManager.setLogin(true);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server's own error_msg is shown unchanged.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // Network failures and error HTTP statuses both arrive here and are shown as the
                // failed_connect string.
                Toast.makeText(getApplicationContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the nickname is sent, as the form field "login"; register and login get
                // identical parameters.
                params.put("login", login);
                return params;
            }
        };

        // Sets a 15 s timeout with zero retries, so Volley does not resend a slow sign-in. The
        // multiplier of 1 has no effect when there are no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
