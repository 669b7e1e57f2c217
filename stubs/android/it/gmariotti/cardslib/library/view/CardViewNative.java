/*
 * Stand-in for the cardslib card view: shows a card with a list as its header followed by one row
 * per item, each inflated from the card's layouts; a tap on a row goes to the item's listener.
 * No served package holds these obfuscated names.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout
{
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard()
    {
        return card;
    }

    /** Shows the card. */
    public void setCard(b_2 card)
    {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2))
        {
            return;
        }
        final a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (listCard.cardHeader != null)
        {
            View header = inflater.inflate(listCard.cardHeader.innerLayout, this, false);
            listCard.cardHeader.a(header);
            addView(header);
        }
        for (final a_2.c item : listCard.children)
        {
            View row = listCard.a(item, inflater.inflate(listCard.d(), this, false));
            row.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (item.getOnItemClickListener() != null)
                    {
                        item.getOnItemClickListener().a(item);
                    }
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card)
    {
        setCard(card);
    }
}
