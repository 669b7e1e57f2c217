package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the forum module; it has no screen of its own here. */
public class ForumPeopleActivity extends AppCompatActivity
{
}
