package com.wellaren.activity;

import android.support.v7.app.AppCompatActivity;

/** Started by the web module; it has no screen of its own here. */
public class WebActionActivity extends AppCompatActivity
{
}
