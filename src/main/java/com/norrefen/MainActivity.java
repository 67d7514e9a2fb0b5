/*
 * Main menu: each button starts one screen activity on top of this one, and play starts whichever
 * level class Helper.getLastLevel returns from the shared "prefs" file. Listeners are attached
 * once in onCreate, after the layout is set, because they look the buttons up by id.
 */
package com.norrefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norrefen.data.Helper;

/**
 * Main menu: one button per screen. "play" opens the puzzle at the level saved in
 * CURRENT_LEVEL_PREF of the "prefs" file the levels write to.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setListeners();
    }

    /**
     * Thirteen buttons map to fixed screens through openOnClick; play is wired on its own because
     * its target is chosen at click time, not here.
     */
    private void setListeners() {
        openOnClick(R.id.translation, TranslationActivity.class);
        openOnClick(R.id.dogTranslator, DogTranslatorActivity.class);
        openOnClick(R.id.chatWithDog, ChatWithDogActivity.class);
        openOnClick(R.id.clicker, ClickerActivity.class);
        openOnClick(R.id.emotions, DogEmotions.class);
        openOnClick(R.id.breedSound, BreedSoundActivity.class);
        openOnClick(R.id.victorina, VictorinaGameActivity.class);
        openOnClick(R.id.ferma, FermaGameActivity.class);
        openOnClick(R.id.personalTraining, PersonalTrainingActivity.class);
        openOnClick(R.id.trainingMenu, TrainingMenuActivity.class);
        openOnClick(R.id.ads, AdsActivity.class);
        openOnClick(R.id.helpU, HelpUActivity.class);
        openOnClick(R.id.chatGpt, ChatGptActivity.class);
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so the level saved by the last puzzle screen is used.
                Class level = Helper.getLastLevel(getSharedPreferences("prefs", MODE_PRIVATE));
                // The level class goes straight into the Intent with no flags, so the level opens
                // on top of the menu.
                startActivity(new Intent(MainActivity.this, level));
            }
        });
    }

    /**
     * Each id must exist in activity_main, or findViewById returns null and setting the listener
     * throws during onCreate.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
