/*
 * Adapts a leanback Presenter to typed card views: the final framework callbacks create, bind and
 * unbind a view of type T and hand each step to a subclass hook, casting every bound item to Card.
 * Subclasses supply createView and bindView, and may override unbindView, which does nothing by
 * default.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.seltetor.now.android.model.tv.Card;

public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context context;

    public BaseCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        // Any item that is not a Card fails here with a ClassCastException.
        Card card = (Card) item;
        bindView(card, (T) viewHolder.view);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T view = createView();
        return new ViewHolder(view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {
        @SuppressWarnings("unchecked")
        T view = (T) holder.view;

        unbindView(view);
    }

    protected abstract T createView();

    public abstract void bindView(Card card, T view);

    @SuppressWarnings("unused")
    public void unbindView(T view) {
    }

    public Context getContext() {
        return context;
    }
}
