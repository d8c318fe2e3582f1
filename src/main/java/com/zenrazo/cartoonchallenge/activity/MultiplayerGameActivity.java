package com.zenrazo.cartoonchallenge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.service.MultiPlayerGameService;
import com.zenrazo.cartoonchallenge.services.UpdateService;

import pl.zenrazo.bajkowyquiz.appb.activity.SelectGameActivity;

/**
 * Battle list: the player's statistics, the open battles (playerBox) and the finished ones
 * (playerBoxFinished), all filled in by MultiPlayerGameService. A tap on a battle opens
 * FightActivity, and newBattleButton throws a new battle and opens it. It also starts UpdateService, the battle notifications.
 */
public class MultiplayerGameActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    private MultiPlayerGameService multiPlayerGameService;
    private TextView winText;
    private TextView loseText;
    private TextView rawText;
    private TextView nickText;
    private NetworkImageView avatarImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_game);

        winText = (TextView) findViewById(R.id.winText);
        loseText = (TextView) findViewById(R.id.loseText);
        rawText = (TextView) findViewById(R.id.rawText);
        nickText = (TextView) findViewById(R.id.nickText);
        avatarImage = (NetworkImageView) findViewById(R.id.avatarImage);

        // The service looks up playerBox and playerBoxFinished, so it is built after setContentView.
        multiPlayerGameService = new MultiPlayerGameService(this);
        multiPlayerGameService.setStatisticUser(winText, loseText, rawText, nickText, avatarImage);
        multiPlayerGameService.setOpponentList();

        findViewById(R.id.newBattleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiPlayerGameService.throwFight();
            }
        });

        startService(new Intent(this, UpdateService.class));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SelectGameActivity.class);
        startActivity(intent);
        finish();
    }
}
