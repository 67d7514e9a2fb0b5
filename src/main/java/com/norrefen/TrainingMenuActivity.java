/*
 * Training menu screen: two buttons start the command screens on top of it, while both the
 * on-screen back view and the system back key send the user to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The views are looked up once in init and only then given listeners, in
 * that order.
 */
package com.norrefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norrefen.basecommands.FuCommandActivity;

/**
 * Training menu: opens the base commands and the "fu" command screens. Back opens MainActivity.
 */
public class TrainingMenuActivity extends AppCompatActivity {
    private View back;
    private View baseCommands;
    private View fuCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_menu);
        init();
        setListeners();
    }

    /**
     * Runs after setContentView; before it these ids resolve to null and setListeners would throw.
     */
    private void init() {
        back = findViewById(R.id.back);
        baseCommands = findViewById(R.id.baseCommands);
        fuCommand = findViewById(R.id.fuCommand);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP finishes every activity above a MainActivity already in the task, this
                // one included; without SINGLE_TOP that MainActivity is itself recreated.
                startActivity(new Intent(TrainingMenuActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        baseCommands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrainingMenuActivity.this, BaseCommandsActivity.class));
            }
        });
        fuCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrainingMenuActivity.this, FuCommandActivity.class));
            }
        });
    }

    /**
     * super is not called, so back never simply finishes this screen; if no MainActivity is in the
     * task, a new one is stacked on top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
