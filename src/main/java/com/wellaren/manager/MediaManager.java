/*
 * Keeps the URL, title and playlist flag of the media to play in public fields, which the setters
 * overwrite.
 */
package com.wellaren.manager;

/** The media the player is to play. */
public class MediaManager
{
    public String mediaUrl;
    public String mediaTitle;
    public boolean playlistMode;

    public void setMedia(String url, String title)
    {
        mediaUrl = url;
        mediaTitle = title;
    }

    public void setPlaylistMode(boolean playlistMode)
    {
        this.playlistMode = playlistMode;
    }
}
