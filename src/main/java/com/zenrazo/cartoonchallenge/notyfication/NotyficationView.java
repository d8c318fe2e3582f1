/*
 * Activity that only inflates the notyfication_view layout when created and defines no other
 * behaviour.
 */
package com.zenrazo.cartoonchallenge.notyfication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrazo.cartoonchallenge.R;

public class NotyficationView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notyfication_view);

    }
}
