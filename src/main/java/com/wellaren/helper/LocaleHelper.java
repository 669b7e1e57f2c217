/*
 * Builds an Accept-Language header value from the app's configured locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper
{
    /** The Accept-Language value of the app's locale, such as "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getCountry().isEmpty())
        {
            // A locale with no country gives just the language, for example "fr".
            return locale.getLanguage();
        }
        // For example, fr_CA gives "fr-CA,fr;q=0.8".
        return locale.getLanguage() + "-" + locale.getCountry() + "," + locale.getLanguage() + ";q=0.8";
    }
}
