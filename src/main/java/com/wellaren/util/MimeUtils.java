package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeUtils
{
    /** The MIME type of the URL's file extension, or null when it has none or it is unknown. */
    public static String getMimeType(String url)
    {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty())
        {
            return null;
        }
        // Lowercased so that "PNG" finds the same type as "png".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
