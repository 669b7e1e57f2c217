/*
 * Stand-in for the cardslib card header (obfuscated name i): its layout, its title, and the hook
 * that fills the inflated header view. No served package holds these obfuscated names.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
    public final Context context;
    public final int innerLayout;
    /** The title. */
    public String A;

    public i(Context context, int innerLayout)
    {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    /** Sets the title. */
    public void a(String title)
    {
        A = title;
    }

    /** Fills the inflated header view; subclasses bind their views here. */
    public void a(View view)
    {
    }
}
