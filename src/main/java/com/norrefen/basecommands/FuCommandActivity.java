/*
 * Activity that inflates the activity_fu_command layout and then starts ads through
 * BaseClass.initAppodeal.
 */
package com.norrefen.basecommands;

import android.os.Bundle;

import com.norrefen.R;

public class FuCommandActivity extends BaseClass {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_command);
        initAppodeal();
    }
}
