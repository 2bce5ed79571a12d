/*
 * Holds a named, ordered list of cards plus display flags; cards are appended through addCard and
 * read back through the live list that getCards returns.
 */
package com.seltetor.now.android.ui.leanback.cards;

import com.seltetor.now.android.model.tv.Card;

import java.util.ArrayList;
import java.util.List;

public class CardGroup {
    /**
     * Only these initializers set position, visible, type and listRow; no method of the class
     * changes them.
     */
    private int position = 0;
    private List<Card> cards;
    private String name;
    private boolean visible = true;
    private int type;
    private boolean listRow = true;

    public CardGroup() {
        cards = new ArrayList<>();
    }

    public void addCard(Card card) {
        cards.add(card);
    }

    public List<Card> getCards() {
        return cards;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getType() {
        return type;
    }

    public boolean isListRow() {
        return listRow;
    }

    public boolean isVisible() {
        return visible;
    }
}
