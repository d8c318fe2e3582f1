/*
 * Broadcast receiver that reads the string extra "toast_receiver" from each received intent and
 * shows it as a short toast in the given context.
 */
package pl.zenrazo.bajkowyquiz.appb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/*
ODBIERAJĄCY KOMUNIKATÓW DO UŻYTKOWNIKÓW
 */
public class ToastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra("toast_receiver");
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
