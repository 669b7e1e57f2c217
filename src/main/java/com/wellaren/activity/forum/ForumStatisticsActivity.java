/*
 * Hosts a ForumStatisticsFragment as the whole window. The forum module id from the intent is
 * passed on as the fragment's ARG_MODULE_ID argument.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;

/** Hosts the statistics of the forum module given in ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated activity already has its restored fragment, and adding another would stack
        // two.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            // A missing extra is passed on as 0.
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
