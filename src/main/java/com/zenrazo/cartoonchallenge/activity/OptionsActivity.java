/*
 * Options screen where a logged-in player can rename their login on the server or log out and
 * clear local user data. onCreate binds the views, runs the InternetChecker connectivity check,
 * starts the entry animations and wires the buttons. The rename button reads the text field and
 * passes any non-empty value to changeLogin, which sends a PUT through the shared Volley queue
 * with the locally stored user id as the Authorization header. Logout, back, home and the back
 * button each start another activity and finish this one, so the options screen does not stay on
 * the back stack.
 */
package com.zenrazo.cartoonchallenge.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppConfig;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.helpers.SQLiteHandler;
import com.zenrazo.cartoonchallenge.helpers.SessionManager;
import com.zenrazo.cartoonchallenge.login.LoginActivity;
import com.zenrazo.cartoonchallenge.main.MainActivity;
import com.zenrazo.cartoonchallenge.utitles.InternetChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa dzialajaca jako widok opcji umozliwiajacy
 * zmiane loginu lub wylogowanie z usunieciem danych
 * z bazy danych.
 *
 * Trzy glowne metody obslugujace to:
 * (1)logoutUser()
 * (2)changeLogin(String newLogin)
 * (3)isOnline()
 */

public class OptionsActivity extends AppCompatActivity implements View.OnClickListener{

    private final String TAG = this.getClass().getSimpleName();
    private SQLiteHandler db;
    /**
     * Holds the text captured when the rename button is pressed. Inside changeLogin, the method's
     * final parameter of the same name shadows this field.
     */
    private String newLogin;
    private String oldLogin;
    private Button changeLoginButton;
    private Button logoutButton;
    private TextView changeLoginText;
    private EditText loginEdit;
    private Button buttonBack;
    private RelativeLayout bgimg;
    private RelativeLayout mainPanelRelative;
    private AppController app;
    private SessionManager sessionManager;
    private InternetChecker internetChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        internetChecker = new InternetChecker(this);
        // onActivityResult repeats this check through checkInResultActivity whenever a result
        // comes back as RESULT_CANCELED.
        internetChecker.checkAndNavigate();

        db = new SQLiteHandler(this);

        loginEdit = (EditText) findViewById(R.id.loginInput);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        // The cast requires AppController to be the application class declared in the manifest;
        // otherwise it throws ClassCastException.
        app = (AppController) getApplication();
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
        changeLoginButton = (Button) findViewById(R.id.changeLogin);
        logoutButton = (Button) findViewById(R.id.logoutButton);
        changeLoginText = (TextView) findViewById(R.id.changeLoginText);
        mainPanelRelative= (RelativeLayout) findViewById(R.id.mainPanelRelative);

        buttonBack.setOnClickListener(this);
        // setTypeface and both animations dereference view fields, so they must run after the
        // findViewById calls above.
        setTypeface();
        slideDownMainPanelonStart();
        slideBackButton();
        // Created before any click can reach logoutUser, which dereferences it.
        sessionManager =new SessionManager(this);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });

        changeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so edits made after onCreate are used.
                // Whitespace-only input such as "  " is not empty and is sent unchanged.
                newLogin = loginEdit.getText().toString();
                if(!newLogin.isEmpty()){
                    // changeLogin is called right after this check, and a failed request is
                    // reported through the error listener's toast.
                    internetChecker.checkAndNavigate();
                    changeLogin(newLogin);
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.wpiszNowyLoginText),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is looked up again and the background reapplied each time the activity returns
        // to the foreground.
        bgimg = (RelativeLayout) findViewById(R.id.bgimg);
        app.setBackground(bgimg, R.drawable.bgv2);
    }

    private void slideDownMainPanelonStart(){
        // translationY is a pixel offset from the laid-out position, so the panel starts 1500 px
        // above its place and ends exactly on it after 800 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainPanelRelative ,
                "translationY", -1500, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }
    private void slideBackButton() {
        // Same technique applied horizontally: the back button starts 300 px to the left and
        // slides to its layout position.
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonBack,
                "translationX", -300, 0);
        anim.setDuration(800);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(anim);
        mAnimationSet.start();
    }

    private void setTypeface() {
        // createFromAsset throws if no file exists at this path under the APK's assets folder.
        Typeface avariaFont= Typeface.createFromAsset(getAssets(), "fonts/AveriaSansLibre-Light.ttf");
        changeLoginText.setTypeface(avariaFont);
        loginEdit.setTypeface(avariaFont);
        changeLoginText.setTypeface(avariaFont);
        logoutButton.setTypeface(avariaFont);
        changeLoginButton.setTypeface(avariaFont);
    }
    /**
     * Metoda zmienia login - przesyla na serwer nowy login
     * jako parametr "newLogin", a aktualny user id
     * w naglowku Authorization.
     */

    private void changeLogin(final String newLogin){
        String tag_string_req = "req_change_login";
        // Volley delivers both listeners on the main thread, so they can show toasts and start
        // activities directly.
        StringRequest strReq = new StringRequest(Request.Method.PUT, AppConfig.URL_CHANGE_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                   try {
                       JSONObject jObj = new JSONObject(response);
                       // getBoolean throws JSONException when the key is missing or not a boolean;
                       // the catch only prints the trace, so the user sees no message.
                       boolean error = jObj.getBoolean("error");
                       if(!error){
                           Toast.makeText(getApplicationContext(),getString(R.string.changedLogin),Toast.LENGTH_LONG).show();
                           // On success the app returns to MainActivity, and finish removes this
                           // screen.
                           Intent intent = new Intent(OptionsActivity.this,MainActivity.class);
                           startActivity(intent);
                           finish();
                       }else{
                           // Any true error flag from the server is shown with this one fixed
                           // text; no other field of the reply is read.
                           String errorMsg = "Login jest zajęty";
                           Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-2xx HTTP statuses arrive here instead of in onResponse.
                Toast.makeText(getApplicationContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // For a PUT, Volley sends these params as a form-urlencoded body, carrying the
                // value captured from the method argument.
                Map<String,String> params = new HashMap<String, String>();
                params.put("newLogin",newLogin);
                return params;
            }
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                // The stored user row's "id" value is sent as the raw Authorization header value,
                // with no scheme prefix.
                HashMap<String,String> header = db.getUserDetails();
                String userId = header.get("id");
                headers.put("Authorization", userId);
                return headers;
            }
        };
        // Enqueuing returns immediately; the result is handled later by the listeners above.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Metoda uzywana do wylogowania uzytkownika i usuniecia
     * jego danych z bazy danych.
     * */

    private void logoutUser() {
        // Logout is purely local: the session flag and the stored user rows are cleared, and no
        // request goes to the server.
        sessionManager.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        // finish keeps the options screen off the back stack, so pressing back on the login screen
        // does not return here.
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home (up) arrow behaves like the back button. Returning true marks the
            // event as consumed.
            case android.R.id.home:
                    Intent intent = new Intent(OptionsActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OptionsActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Returns false when getActiveNetworkInfo returns null, which happens when no network is
     * active. Otherwise it returns true for a network that is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onClick(View v) {
        // Only buttonBack is registered with this listener, so comparing view identity is enough
        // here.
        if(v==buttonBack){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not inspected, so a cancelled result from any launched activity triggers
        // the re-check.
        if (resultCode == Activity.RESULT_CANCELED) {
            internetChecker.checkInResultActivity();
        }
    }

}
