/*
 * Stand-in for the cardslib card (obfuscated name b_2): holds the context the card was made with.
 * No served package holds these obfuscated names.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2
{
    private final Context context;

    public b_2(Context context)
    {
        this.context = context;
    }

    /** The card's context. */
    public Context m()
    {
        return context;
    }
}
