/*
 * Chooses a card presenter from each Card's type. One presenter is created per type on first
 * request and reused afterwards through a map held by this selector instance. Only Card items are
 * accepted; anything else raises a RuntimeException naming the item.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.seltetor.now.android.model.tv.Card;

import java.util.HashMap;

public class CardTypePresenterSelector extends PresenterSelector {

    private final Context context;
    /**
     * Keyed by card type and filled lazily by getPresenter.
     */
    private final HashMap<Card.Type, Presenter> presenters = new HashMap<>();

    public CardTypePresenterSelector(Context context) {
        this.context = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s' not '%s'",
                    Card.class.getName(),
                    item));
        }

        Card card = (Card) item;

        // A cached presenter skips the switch, and the put below then stores the same presenter
        // again.
        Presenter presenter = presenters.get(card.getType());

        if (presenter == null) {
            switch (card.getType()) {
                // VIDEO and CATCH_UP share the catch-up presenter class but get separate
                // instances, each cached under its own type.
                case VIDEO:
                    presenter = new CatchUpCardPresenter(context);
                    break;
                case CATCH_UP:
                    presenter = new CatchUpCardPresenter(context);
                    break;
                case CATCHUP_MORE:
                    presenter = new MoreCardPresenter(context);
                    break;
                case EPISODE:
                    presenter = new EpisodeCardPresenter(context);
                    break;
                // SETTING and LINK_SMARTCARD fall through to the same icon presenter construction.
                case SETTING:
                case LINK_SMARTCARD:
                    presenter = new IconCardPresenter(context);
                    break;
                case CATEGORIES:
                    presenter = new CategoryCardPresenter(context);
                    break;
                case SECTIONS:
                    presenter = new CategoryCardPresenter(context);
                    break;
                // The integer passed to MoreCardPresenter is handed to each MoreCardView it
                // creates: LIVETV_MORE and LIVETV_ELIGIBILITY use 1, CATCH_UP_BROWSE_CATEGORY uses
                // 3, and CATCHUP_MORE gets the default 0.
                case LIVETV_MORE:
                    presenter = new MoreCardPresenter(context, 1);
                    break;
                case LIVETV_ELIGIBILITY:
                    presenter = new MoreCardPresenter(context, 1);
                    break;
                case CATCH_UP_BROWSE_CATEGORY:
                    presenter = new MoreCardPresenter(context, 3);
                    break;
                case SEE_ALL_MY_LIST:
                    presenter = new SeeAllCardPresenter(context);
                    break;
                case CHANNEL:
                    presenter = new ChannelCardPresenter(context);
                    break;
                // Any type without a case here falls back to a plain image card.
                default:
                    presenter = new ImageCardPresenter(context);
                    break;
            }
        }

        presenters.put(card.getType(), presenter);
        return presenter;
    }
}
