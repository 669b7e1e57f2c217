/*
 * A click on sign-in reads the two fields and runs SignInTask. The task's login call runs on the
 * shared background thread, and its result is handled back on the main thread. forumStore.login is
 * not given this module: it posts to whichever forum module ForumStore last sent a request for.
 * The saved credentials, however, are stored under the module from ARG_MODULE_ID.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.News.Gallery.alalam.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.AsyncTaskBase;

/**
 * Signs in to the forum module given in ARG_MODULE_ID: a good pair is saved in the credential
 * store and the screen closes with RESULT_OK; otherwise the server's message shows.
 */
public class ForumSignInActivity extends AppCompatActivity
{
    private ApplicationContext appContext;
    private ForumModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives id 0, and getModule gives null for any id that is not a forum
        // module.
        module = appContext.forumStore.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Empty fields come through as "" rather than null, so login's null check does not
                // stop them.
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                new SignInTask(userName, password).execute();
            }
        });
    }

    private class SignInTask extends AsyncTaskBase
    {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground()
        {
            try
            {
                return appContext.forumStore.login(userName, password);
            }
            catch (Exception e)
            {
                // Any exception, from the network or the JSON, turns into a null result, which
                // onPostExecute shows as sign_in_failed.
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ServiceResult<?> login = (ServiceResult<?>) result;
            // A null result means the call threw. A non-null failure shows the server's message
            // instead, which may itself be null.
            if (login != null && login.success)
            {
                // Credentials are written only after the server accepts them. Each goes to the
                // per-module preferences file.
                appContext.credentialStore.setUserName(module, userName);
                appContext.credentialStore.setPassword(module, password);
                // MainActivity reads this on its request codes and rebuilds its screen.
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                ((TextView) findViewById(R.id.message)).setText(login != null ? login.message : getString(R.string.sign_in_failed));
            }
        }
    }
}
