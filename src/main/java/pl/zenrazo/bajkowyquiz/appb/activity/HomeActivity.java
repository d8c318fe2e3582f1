/*
 * Home screen that starts the two question-cache services whenever it is created and opens
 * SelectGameActivity from its play button.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.services.FillQuestionService;
import pl.zenrazo.bajkowyquiz.appb.services.QuestionsIntentService;

/**
 * Home screen after the splash: one button to choose the game. It starts the two question-cache
 * refresh services, which nothing else starts.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        // Called on every onCreate, including after a rotation; a service that is already running
        // receives the new start intent instead of a second instance being created.
        startService(new Intent(this, QuestionsIntentService.class));
        startService(new Intent(this, FillQuestionService.class));
    }

    public void onClick(View view) {
        // Compared by identity; this is the only view wired to the listener.
        if (view == playButton) {
            Intent intent = new Intent(this, SelectGameActivity.class);
            startActivity(intent);
        }
    }
}
