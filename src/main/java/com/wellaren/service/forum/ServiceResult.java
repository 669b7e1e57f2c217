/*
 * Carries a forum call's outcome in public, mutable fields. ForumStore fills it from the server's
 * JSON, and getStatistics rewraps it with a ForumStatistics payload.
 */
package com.wellaren.service.forum;

/** A forum server's answer: {"success":…,"message":…,"data":…}. */
public class ServiceResult<T>
{
    public boolean success;
    public String message;
    public T data;

    public ServiceResult(boolean success, String message, T data)
    {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
