/*
 * Supplies the two search tabs to the ViewPager, catch-up at index 0 and TV guide at index 1, with
 * labels from SearchViewModel. Each non-null title update calls notifyDataSetChanged so the labels
 * are redrawn.
 */
package com.seltetor.now.android.ui.mobile.search;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;

import com.seltetor.now.android.search.SearchViewModel;

public class SearchResultsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order here fixes the positions that SearchResultActivity.selectTab relies on.
     */
    private SearchResultsFragment[] fragments = new SearchResultsFragment[]{
            new CatchUpFragment(),
            new TvGuideFragment(),
    };
    private final SearchViewModel viewModel;

    public SearchResultsPagerAdapter(FragmentManager fm, AppCompatActivity activity, SearchViewModel viewModel) {
        super(fm);
        this.viewModel = viewModel;
        // Observed with the activity as lifecycle owner, so updates stop when it is destroyed.
        viewModel.getTabTitles().observe(activity, new Observer<String[]>() {
            @Override
            public void onChanged(String[] strings) {
                if (strings != null) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return (fragments == null) ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index follows the fragment order, so the titles array needs at least as many entries
        // as there are fragments.
        return viewModel.getTabTitles().getValue()[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
