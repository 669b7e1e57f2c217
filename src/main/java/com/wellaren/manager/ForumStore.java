/*
 * Holds one ForumModule per Forum module of the app data and makes every call to their servers
 * through request. request posts an optional form, gathers Set-Cookie headers into the shared
 * cookie string, and parses the JSON answer into a ServiceResult. Every request also records its
 * module as current, and login reuses that module. So some other call for the right module must
 * run before login. The session and the cookies are shared by all modules, not kept per module.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum modules and their server calls. One session is kept: login and isLoggedIn work on the
 * module last loaded; the cookies the server sets are sent back with every request.
 */
public class ForumStore
{
    /**
     * Set from a successful login's data; nothing here clears it.
     */
    public String session;
    /**
     * Sent on every request to every module, and replaced whole whenever an answer sets at least
     * one cookie.
     */
    public String cookies;
    /**
     * Keyed by module id, holding Forum modules only.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
    /**
     * The module of the most recent request, which login sends to.
     */
    private ForumModule current;

    public ForumStore(List<Module> dataModules)
    {
        for (Module module : dataModules)
        {
            // Other module types get no ForumModule, so getModule returns null for their ids.
            if ("Forum".equals(module.getType()))
            {
                modules.put(module.getId(), new ForumModule(module.getId(), module.getUrl()));
            }
        }
    }

    public ForumModule getModule(long moduleId)
    {
        return modules.get(moduleId);
    }

    public void loadConfig(long moduleId) throws IOException, JSONException
    {
        ForumModule module = getModule(moduleId);
        ServiceResult<JSONObject> result = request(module, "GET", "config", null);
        // On failure the previous config is kept. Network and parse errors reach the caller.
        if (result.success)
        {
            module.config = new ForumModule.Config(result.data);
        }
    }

    public boolean isLoggedIn()
    {
        return session != null;
    }

    /** Logs in to the module last loaded; without a user name there is nothing to send. */
    public ServiceResult<JSONObject> login(String userName, String password) throws IOException, JSONException
    {
        if (userName == null || password == null)
        {
            // Returned without any request, with no message and no data.
            return new ServiceResult<JSONObject>(false, null, null);
        }
        // URLEncoder turns a space into "+", so the user "a b" with password "x&y" gives
        // "username=a+b&password=x%26y".
        String form = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        // current is the module of the previous request, so loadConfig, loadUser or another call
        // must have run for the intended module first.
        ServiceResult<JSONObject> result = request(current, "POST", "login", form);
        if (result.success)
        {
            // A successful answer must carry data holding a "session" string. getString throws
            // JSONException when it is missing.
            session = result.data.getString("session");
        }
        return result;
    }

    public void loadUser(long moduleId) throws IOException, JSONException
    {
        ForumModule module = getModule(moduleId);
        ServiceResult<JSONObject> result = request(module, "GET", "user", null);
        // A failed answer clears any user that was set before.
        module.user = result.success ? new ForumModule.User(result.data) : null;
    }

    public boolean logout(long moduleId)
    {
        try
        {
            // The empty form still makes a POST with a form content type and an empty body. Errors
            // become false, and session and cookies are left as they were.
            return request(getModule(moduleId), "POST", "logout", "").success;
        }
        catch (IOException | JSONException e)
        {
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException
    {
        ServiceResult<JSONObject> result = request(getModule(moduleId), "GET", "statistics", null);
        // statistics is null when the call failed or the answer had no data object.
        ForumStatistics statistics = result.success && result.data != null ? new ForumStatistics(result.data) : null;
        return new ServiceResult<ForumStatistics>(result.success, result.message, statistics);
    }

    private ServiceResult<JSONObject> request(ForumModule module, String method, String path, String form) throws IOException, JSONException
    {
        // Set before connecting, so it changes even when the request then fails.
        current = module;
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        try
        {
            connection.setRequestMethod(method);
            if (cookies != null)
            {
                connection.setRequestProperty("Cookie", cookies);
            }
            // null means no body at all, while "" writes an empty body.
            if (form != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Sends the request and waits for the status.
            int status = connection.getResponseCode();
            StringBuilder given = new StringBuilder();
            // Header index 0 is the status line, so keys start at 1. The loop ends at the first
            // index with no key.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++)
            {
                if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
                {
                    // Only the name=value part before the first ";" is kept, so "sid=abc; Path=/"
                    // adds "sid=abc". Several cookies are joined with "; ".
                    given.append(given.length() > 0 ? "; " : "").append(connection.getHeaderField(i).split(";", 2)[0]);
                }
            }
            // An answer that sets no cookie leaves the stored ones in place.
            if (given.length() > 0)
            {
                cookies = given.toString();
            }
            // A status of 400 or more reads the error body instead. Either way the body must be a
            // JSON object, or JSONException is thrown.
            JSONObject json = new JSONObject(FileUtils.readText(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
            // A missing "success" reads as false, a missing "message" as null, and a "data" value
            // that is not an object as null.
            return new ServiceResult<JSONObject>(json.optBoolean("success"), json.optString("message", null), json.optJSONObject("data"));
        }
        finally
        {
            // Runs after the body has been read, or after any throw.
            connection.disconnect();
        }
    }
}
