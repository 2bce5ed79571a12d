package com.seltetor.now.android.ui.mobile;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.seltetor.now.android.ui.cardlist.CardListPagingAdapter;

import java.util.ArrayList;
import java.util.List;

/** The phone home's rows, found by their titles as a viewer scrolls to them. */
public final class HomeRows {

    private HomeRows() {
    }

    /** The cards of the home row with this title, once they are laid out. */
    public static RecyclerView cards(MainActivity home, String title) {
        RecyclerView rows = home.findViewById(R.id.rvLists);
        RecyclerView[] cards = new RecyclerView[1];
        int[] next = {0};
        PhoneScreens.settle(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(i));
                if (row instanceof CardListPagingAdapter.ViewHolder && title.contentEquals(((CardListPagingAdapter.ViewHolder) row).getTitleView().getText())) {
                    cards[0] = ((CardListPagingAdapter.ViewHolder) row).getItemsView();
                    return cards[0].getChildCount() > 0;
                }
            }
            if (rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                rows.scrollToPosition(next[0]++ % rows.getAdapter().getItemCount());
            }
            return false;
        });
        return cards[0];
    }

    /** The titles of the home's rows, once the page has come. */
    public static List<String> titles(MainActivity home) {
        RecyclerView rows = home.findViewById(R.id.rvLists);
        List<String> titles = new ArrayList<>();
        PhoneScreens.settle(() -> {
            titles.clear();
            if (rows.getAdapter() instanceof ConcatAdapter) {
                ((CardListPagingAdapter) ((ConcatAdapter) rows.getAdapter()).getAdapters().get(0)).snapshot().getItems().forEach(list -> titles.add(list.getTitle()));
            }
            return !titles.isEmpty();
        });
        return titles;
    }
}
