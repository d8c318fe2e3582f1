/*
 * Tests network connectivity through ConnectivityManager and, when offline, opens
 * FailConnectionActivity for a result, passing a message under EXTRA_WIFI. checkAndNavigate acts
 * only when offline. checkInResultActivity also restarts the host activity when online. The two
 * methods send the same prompt in English and in Polish respectively.
 */
package com.zenrazo.cartoonchallenge.utitles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrazo.cartoonchallenge.activity.FailConnectionActivity;

public class InternetChecker {

    public static final String EXTRA_WIFI = "extra_wifi";
    private Activity activity;

    public InternetChecker( Activity activity)
    {
        this.activity = activity;
    }

    public void checkAndNavigate()
    {
        if (!isOnline())
        {
            Intent intent = new Intent(activity, FailConnectionActivity.class);
            intent.putExtra(EXTRA_WIFI, "Connect to the Internet");
            // Request code 0 is what the host activity's onActivityResult will see.
            activity.startActivityForResult(intent,0);
        }
    }

    public void checkInResultActivity()
    {
        if (!isOnline()) {
            Intent intent = new Intent(activity, FailConnectionActivity.class);
            intent.putExtra(EXTRA_WIFI, "Połącz się z internetem");
            activity.startActivityForResult(intent,0);
        } else {
            // A copy of the starting intent relaunches the same screen with its original extras.
            // finish then removes the old instance so the back stack gains no duplicate.
            Intent intent = new Intent(activity.getIntent());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network. A network that is still
        // connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
