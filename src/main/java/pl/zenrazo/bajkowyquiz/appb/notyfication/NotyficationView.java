/*
 * Activity that only inflates the notification layout when it is created; it holds no other logic.
 */
package pl.zenrazo.bajkowyquiz.appb.notyfication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.zenrazo.bajkowyquiz.appb.R;

// WYŚWIETLENIE POWIADOMIEŃ WYSŁANYCH DO UŻYTKOWNIKA
public class NotyficationView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notyfication_view);
    }
}
