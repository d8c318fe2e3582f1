package pl.zenrazo.bajkowyquiz.appb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.zenrazo.bajkowyquiz.appb.R;
import pl.zenrazo.bajkowyquiz.appb.service.GameScreenMultiplayerService;

/**
 * Host of one battle turn (three questions). All the game logic is in
 * GameScreenMultiplayerService; this activity gives it the layout and the battle id, and hands
 * it the result of FailConnectionActivity and the back key.
 */
public class GameScreenMultiplayerActivity extends AppCompatActivity {
    private GameScreenMultiplayerService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen_multiplayer);
        service = new GameScreenMultiplayerService(this);
        service.onCreate();
        service.getQuestions(getIntent().getIntExtra(FightActivity.BATTLE_ID, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        service.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        service.onBackPressed();
    }
}
