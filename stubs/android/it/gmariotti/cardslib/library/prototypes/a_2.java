/*
 * Stand-in for the cardslib card with a list (obfuscated name a_2) and its nested list item (c),
 * default item (a_3) and item click listener (d). No served package holds these obfuscated names.
 * A() builds the card through the subclass's hooks; CardViewNative shows it.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
    public i cardHeader;
    public List<c> children;
    public boolean useProgressBar = true;

    public a_2(Context context)
    {
        super(context);
    }

    /** The header of the card. */
    protected abstract i a();

    /** Sets the card up before its children are built. */
    protected abstract void b();

    /** The list items. */
    protected abstract List<c> c();

    /** Binds one list item to its inflated row. */
    public abstract View a(c item, View view);

    /** The layout of one row. */
    public abstract int d();

    /** Turns the card's progress bar on or off. */
    protected void a(boolean useProgressBar)
    {
        this.useProgressBar = useProgressBar;
    }

    /** Builds the card: header, setup, list items. */
    public void A()
    {
        cardHeader = a();
        b();
        children = c();
    }

    /** One list item. */
    public interface c
    {
        d getOnItemClickListener();
    }

    /** Called when a list item is tapped. */
    public interface d
    {
        void a(c item);
    }

    /** A list item that belongs to a card. */
    public static class a_3 implements c
    {
        public final b_2 parentCard;
        private d listener;

        public a_3(b_2 parentCard)
        {
            this.parentCard = parentCard;
        }

        /** Sets the tap listener. */
        public void a(d listener)
        {
            this.listener = listener;
        }

        @Override
        public d getOnItemClickListener()
        {
            return listener;
        }
    }
}
