/*
 * Parses the server's statistics object into six Long counts. Each count is null when its key is
 * absent.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** The forum's counts; a count the server did not return stays null. */
public class ForumStatistics
{
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;

    public ForumStatistics(JSONObject json)
    {
        totalThreads = count(json, "totalThreads");
        totalPosts = count(json, "totalPosts");
        totalMembers = count(json, "totalMembers");
        activeMembers = count(json, "activeMembers");
        totalOnline = count(json, "totalOnline");
        guestOnline = count(json, "guestOnline");
    }

    private static Long count(JSONObject json, String name)
    {
        // has separates a missing count (null) from a real 0. A present value that is not a number
        // still gives 0 through optLong.
        return json.has(name) ? json.optLong(name) : null;
    }
}
