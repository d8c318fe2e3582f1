/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package com.zenrazo.cartoonchallenge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ToastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
