/*
 * Lets the player choose a game mode. One button starts the single-player GameScreenActivity and
 * the other starts MultiplayerGameActivity. The toolbar up arrow and the system back action both
 * lead to HomeActivity.
 */
package pl.zenrazo.bajkowyquiz.appb.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.zenrazo.bajkowyquiz.appb.R;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;

/**
 * The activity is its own click listener, so both mode buttons go through the single onClick
 * below.
 */
public class SelectGameActivity extends AppCompatActivity implements View.OnClickListener {
    private Button singleGameButoon;
    private Button multiplayesGameButoon;
    private TextView upText;
    private Typeface fontsAnswers;
    private Typeface mainText;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_select);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        fontsAnswers = Typeface.createFromAsset(getAssets(), "fonts/ComicRelief.ttf");
        mainText = Typeface.createFromAsset(getAssets(), "fonts/SHOWG.TTF");
        singleGameButoon = (Button) findViewById(R.id.singleGameButoon);
        multiplayesGameButoon = (Button)findViewById(R.id.multiplayesGameButoon);
        upText = (TextView)findViewById(R.id.upText);
        singleGameButoon.setTypeface(fontsAnswers);
        multiplayesGameButoon.setTypeface(fontsAnswers);
        upText.setTypeface(mainText);
        singleGameButoon.setOnClickListener(this);
        multiplayesGameButoon.setOnClickListener(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_game));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar navigation icon calls onBackPressed, so the up arrow and the back key behave
        // the same.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    public void onClick(View view) {
        // Buttons are told apart by reference equality with the fields bound in onCreate, and any
        // other view does nothing. This activity stays under the started game.
        if (view == singleGameButoon) {
            Intent intent = new Intent(this, GameScreenActivity.class);
            startActivity(intent);
        }
        else if (view == multiplayesGameButoon)
        {
            Intent intent = new Intent(this, MultiplayerGameActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started explicitly before super.onBackPressed finishes this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
