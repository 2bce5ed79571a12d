/*
 * Shows a translucent dialog that lists filter options, optionally under a title, and reports the
 * option the user picks. showFilterOptions is the entry point. It replaces any dialog already
 * shown under the same tag and puts the transaction on the back stack. It then hands over the
 * options, the current selection, the listener and the title through setters before show().
 * onCreateView builds the list with CatchUpFilterAdapter, sends a row click to the listener,
 * dismisses, and moves focus to the row whose name matches the current selection. These values
 * live only in fields, so the setters must run before the view is created.
 */
package com.seltetor.now.android.ui.leanback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.FilterOption;
import com.seltetor.now.android.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionDialogFragment extends DialogFragment {

    private TextView titleView;

    private List<FilterOption> options = new ArrayList<>();
    private FilterSelectionListener listener;
    private FilterOption selectedOption = null;
    private String title;

    /**
     * filterOptions.first is the option list and second is the option to focus. A null pair throws
     * IllegalStateException, but a null list or listener is not checked here. The unchecked cast
     * only widens List<T> to List<FilterOption>, and the same list object is used.
     */
    public static <T extends FilterOption> void showFilterOptions(Pair<List<T>, T> filterOptions, FilterSelectionListener listener, FragmentManager fragmentManager, String title) {
        if(filterOptions == null) {
            throw new IllegalStateException("Filter options should not be null");
        }

        List<FilterOption> options = (List<FilterOption>) filterOptions.first;
        final String tag = "TvFilterOptionSelectionFragment";
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Removing a dialog found under the tag, in the same transaction that shows the new one,
        // keeps one of these dialogs on screen at a time. addToBackStack(null) makes the whole
        // transaction one back-stack entry.
        Fragment prevDialog = fragmentManager.findFragmentByTag(tag);
        if (prevDialog != null) {
            fragmentTransaction.remove(prevDialog);
        }
        fragmentTransaction.addToBackStack(null);

        FilterOptionDialogFragment dialogFragment = new FilterOptionDialogFragment();
        dialogFragment.setOptions(options);
        dialogFragment.setSelectedOption(filterOptions.second);
        dialogFragment.setListener(listener);
        dialogFragment.setTitle(title);
        dialogFragment.show(fragmentTransaction, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme with no title bar and a translucent window background, so the screen behind
        // stays visible around the layout.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setOptions(List<FilterOption> options) {
        this.options = options;
    }

    public void setListener(FilterSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedOption(FilterOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView  = inflater.inflate(R.layout.tv_fragment_catchup_filter_selection, container, false);

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            // the fragment is not attached to host activity anymore.
            return fragmentView;
        }

        titleView = (TextView) fragmentView.findViewById(R.id.tv_catchup_filter_title);

        // A null or empty title hides the title view with GONE, so the list takes its space.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        RecyclerView filterList = (RecyclerView) fragmentView.findViewById(R.id.catchup_filter_list);
        CatchUpFilterAdapter filtersAdapter = new CatchUpFilterAdapter();
        // The click listener is set before setAdapter and submitList. CatchUpFilterAdapter needs
        // this order because it hands the listener to each holder only when that holder is
        // created.
        filtersAdapter.setClickListener(new BaseViewHolder.OnItemSelectedListener<CatchUpFilterAdapter.CatchUpFilterViewHolder>() {
            @Override
            public void onItemSelect(CatchUpFilterAdapter.CatchUpFilterViewHolder holder) {
                // The listener is called before dismiss(), with the option bound to the clicked row.
                listener.onFilterSelected(holder.getOption());
                dismiss();
            }

            @Override
            public boolean onItemLongSelect(CatchUpFilterAdapter.CatchUpFilterViewHolder holder) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        filterList.setLayoutManager(new LinearLayoutManager(fragmentActivity));
        filterList.setItemAnimator(new DefaultItemAnimator());
        filterList.setAdapter(filtersAdapter);

        // The list is handed over as is, and the index search below reads the same list.
        filtersAdapter.submitList(options);

        // Matching is by name with a null-safe compare, so the selection need not be the same
        // instance as a list entry. The first match wins. With no match, focus is not moved.
        if (selectedOption != null) {
            int focusedIndex = -1;
            for (int currentIndex = 0; currentIndex < options.size(); currentIndex++) {
                if (StringUtils.equalsNullSafe(options.get(currentIndex).getName(), selectedOption.getName())) {
                    focusedIndex = currentIndex;
                    break;
                }
            }
            if (focusedIndex != -1) {
                final int position = focusedIndex;
                // Scrolling waits for the list's first layout. Focusing is posted again so it runs
                // after the layout the scroll triggers. FocusItemRunnable does nothing if the row
                // still has no view holder.
                filterList.post(() -> {
                    filterList.scrollToPosition(position);
                    filterList.post(new FocusItemRunnable(this, filterList, position));
                });
            }
        }
        return fragmentView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface FilterSelectionListener {

        /**
         * Receives the FilterOption bound to the clicked row, typed as Object.
         */
        void onFilterSelected(Object selectedOption);

    }
}
