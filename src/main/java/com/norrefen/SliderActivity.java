package com.norrefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Launcher. Shows the onboarding pager until its start button has stored FIRST_ENTER_APP=NO in
 * "prefs"; after that it goes straight to MainActivity.
 */
public class SliderActivity extends AppCompatActivity {
    private static final String FIRST_ENTER_APP = "FIRST_ENTER_APP";
    private static final String YES = "YES";
    private static final String NO = "NO";

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        if (prefs.getString(FIRST_ENTER_APP, YES).equals(NO)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_slider);
        viewPager = findViewById(R.id.viewPager);
        // The adapter needs this Activity: its start button finishes it.
        viewPager.setAdapter(new ViewPagerAdapter(this));
    }
}
