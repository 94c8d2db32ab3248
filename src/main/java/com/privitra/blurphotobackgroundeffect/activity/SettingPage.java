/*
 * Settings screen whose onCreate does nothing beyond AppCompatActivity's own setup;
 * MainActivityTest checks that the home screen's setting icon opens it.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen opened from the home screen's setting icon. The app has no settings to
 * change yet, so it shows only its title.
 */
public class SettingPage extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
