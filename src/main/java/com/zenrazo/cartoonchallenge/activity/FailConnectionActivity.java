/*
 * Shown when there is no network connection: it displays a fixed message in the Carter One font,
 * optionally toasts text passed in the "extra_wifi" extra, and closes itself when the user taps
 * try again or presses back. Finishing without setResult reports RESULT_CANCELED to a caller that
 * started it for a result.
 */
package com.zenrazo.cartoonchallenge.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrazo.cartoonchallenge.R;

public class FailConnectionActivity extends AppCompatActivity {

    private TextView tryAgain,fail_conn;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fail_connection);

        tryAgain = (TextView) findViewById(R.id.try_again);
        fail_conn = (TextView) findViewById(R.id.fail_conn);
        setTypeFace();
        bundle = getIntent().getExtras();

        // When hasExtra is true the extras bundle exists, so bundle is non-null here; an empty
        // message shows no toast.
        if (getIntent().hasExtra("extra_wifi")) {

            String message = bundle.getString("extra_wifi");
            if (!message.isEmpty())
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();

        }

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Returns to the previous screen instead of testing the network itself.
              finish();
            }
        });
    }

    private void setTypeFace() {
        Typeface carterOneFont = Typeface.createFromAsset(getAssets(),
                "fonts/CarterOne.ttf");

        tryAgain.setTypeface(carterOneFont);
        fail_conn.setTypeface(carterOneFont);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * True only when an active network exists and is connected or connecting; a null active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


}
