/*
 * Turns card data into leanback rows. Editorial groups and catch-up details are first converted
 * into Card objects inside a CardGroup. createRow then maps that group to a section header, a
 * divider, or a row of cards whose adapter picks a presenter for each card type. Card rows become
 * either a plain ListRow or an IconListRow, which CardRowPresenterSelector draws without shadows.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.leanback.cards.CardGroup;
import com.seltetor.now.android.ui.leanback.cards.IconListRow;
import com.seltetor.now.android.utils.MediaUtils;

import java.util.List;

public class CardRows {
    public static Row createRow(Context context, CardGroup cardGroup) {
        // Type 1 yields a header-only SectionRow and type 2 a DividerRow, and neither uses the
        // group's cards; every other type builds a card row.
        switch (cardGroup.getType()) {
            case 1:
                return new SectionRow(new HeaderItem(cardGroup.getName()));
            case 2:
                return new DividerRow();
            default:
                // A new selector per row means its cached presenters are shared only among the
                // cards of this row.
                final CardTypePresenterSelector presenterSelector = new CardTypePresenterSelector(context);
                final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);

                for (Card card : cardGroup.getCards()) {
                    listRowAdapter.add(card);
                }

                if (cardGroup.isListRow()) {
                    return new ListRow(new HeaderItem(cardGroup.getName()), listRowAdapter);
                } else {

                    return new IconListRow(new HeaderItem(cardGroup.getName()), listRowAdapter);
                }
        }
    }

    public static Row catchUpRow(Context context, EditorialGroup group) {
        CardGroup cardGroup = new CardGroup();
        cardGroup.setName(group.getName());

        Card catchUpCard;
        for (EditorialItem item : group.getItems()) {
            catchUpCard = editorialCard(item, Card.Type.CATCH_UP);
            cardGroup.addCard(catchUpCard);
        }

        // When the group reports more catch-up content, a SEE_ALL_MY_LIST card is appended after
        // the editorial cards, so a group of 4 items yields 5 cards.
        if(group.isCatchupWithMore()){
            cardGroup.addCard(new Card(Card.Type.SEE_ALL_MY_LIST));
        }

        return createRow(context, cardGroup);
    }

    /**
     * Works like catchUpRow but makes CHANNEL cards and never appends a see-all card.
     */
    public static Row channelRow(Context context, EditorialGroup group) {
        CardGroup cardGroup = new CardGroup();
        cardGroup.setName(group.getName());

        Card channelCard;
        for(EditorialItem item : group.getItems()) {
            channelCard = editorialCard(item, Card.Type.CHANNEL);
            cardGroup.addCard(channelCard);
        }

        return createRow(context, cardGroup);
    }

    private static Card catchUpCard(CatchupDetails details) {
        Card card = new Card(Card.Type.CATCH_UP);

        // The image comes from MediaUtils and the title from VideoTextFormatter, and the whole
        // CatchupDetails is kept as the card's data.
        card.setImageUrl(MediaUtils.getCatchupPosterUrl(details));
        card.setTitle(VideoTextFormatter.displayTitleFor(details.video));
        card.setData(details);

        return card;
    }

    public static CardGroup catchUpGroup(List<CatchupDetails> items){
        // No name is set on this group, unlike the editorial builders.
        CardGroup group = new CardGroup();

        for(CatchupDetails item : items) {
            group.addCard(catchUpCard(item));
        }

        return group;
    }

    private static Card editorialCard(EditorialItem item, Card.Type cardType) {
        Card card = new Card(cardType);
        card.setImageUrl(item.getImageUrl());
        // The title is the item's content id, and the whole item is kept as card data.
        card.setTitle(item.getContentId());
        card.setData(item);
        return card;
    }

    public static CardGroup editorialGroup(String name, List<EditorialItem> items, Card.Type type){
        CardGroup group = new CardGroup();
        group.setName(name);

        Card editorialCard;
        for(EditorialItem item : items) {
            editorialCard = editorialCard(item, type);
            group.addCard(editorialCard);
        }

        return group;
    }
}
