/*
 * Holds a forum module's server URL, along with its config and signed-in user once they have been
 * loaded. Those start null and are filled in later by ForumStore. The flag checks read the config,
 * and every one of them returns false until a config is loaded.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** A forum module: where its server is, its config and the signed-in user. */
public class ForumModule
{
    public final long id;
    public String url;
    /**
     * null until ForumStore.loadConfig succeeds.
     */
    public Config config;
    /**
     * Set by ForumStore.loadUser: a User on success, null on failure.
     */
    public User user;

    public ForumModule(long id, String url)
    {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean allowsGuestSearch()
    {
        // Only the exact string "1" counts; a flag absent from the server answer stays null and
        // counts as off.
        return config != null && "1".equals(config.guestSearchAllowed);
    }

    /** True when the forum is not open to guests. */
    public boolean isRestricted()
    {
        // Unlike the other checks, a missing "open" flag counts as restricted once a config is
        // loaded. Without a config, the result is false.
        return config != null && !"1".equals(config.open);
    }

    public boolean supportsMessages()
    {
        return config != null && "1".equals(config.messagesAllowed);
    }

    public boolean supportsConversations()
    {
        return config != null && "1".equals(config.conversationsAllowed);
    }

    /** The forum's flags, each "1" or "0". */
    public static class Config
    {
        public final String signUpAllowed;
        public final String guestPeopleAllowed;
        public final String guestSearchAllowed;
        public final String messagesAllowed;
        public final String conversationsAllowed;
        public final String open;

        public Config(JSONObject json)
        {
            // The null default keeps an absent flag apart from one sent as "".
            signUpAllowed = json.optString("signUpAllowed", null);
            guestPeopleAllowed = json.optString("guestPeopleAllowed", null);
            guestSearchAllowed = json.optString("guestSearchAllowed", null);
            messagesAllowed = json.optString("messagesAllowed", null);
            conversationsAllowed = json.optString("conversationsAllowed", null);
            open = json.optString("open", null);
        }
    }

    public static class User
    {
        public final String id;
        public final String name;
        public final String avatarUrl;

        public User(JSONObject json)
        {
            // optString gives "" for missing user fields.
            id = json.optString("id");
            name = json.optString("name");
            avatarUrl = json.optString("avatar");
        }
    }
}
