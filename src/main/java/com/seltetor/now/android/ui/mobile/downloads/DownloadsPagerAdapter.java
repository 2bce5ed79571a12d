/*
 * Gives the downloads pager one fragment per tab type and labels each tab with its title and a
 * count. setTabs sets the tab types and titles and resets every count to zero; setTabCount later
 * stores the count for a tab of the given type. Type 2 builds an OtherDevicesDownloadsFragment,
 * and types 1, 3 and 4 build a DownloadsFragment of that type.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadsPagerAdapter extends FragmentStatePagerAdapter
{
    private int[] tabTypes = new int[0];

    private int[] tabCounts = new int[0];

    private List<String> tabTitles = new ArrayList<>();

    DownloadsPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return tabTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // For example, title Downloads with a stored count of 4 renders as Downloads (4).
        return tabTitles.get(position) + " (" + tabCounts[position] + ")";
    }

    @Override
    public Fragment getItem(int position)
    {
        final int type = tabTypes[position];
        switch (type) {
            case 1:
                return DownloadsFragment.newInstance(1);
            case 2:
                return OtherDevicesDownloadsFragment.newInstance(2);
            case 3:
                return DownloadsFragment.newInstance(3);
            case 4:
                return DownloadsFragment.newInstance(4);
            default:
                // A type outside 1 to 4 yields null for that page.
                return null;
        }
    }

    void setTabs(int[] types, List<String> titles)
    {
        this.tabTypes = types;
        // Every tab count is reset to zero whenever the tabs are replaced.
        this.tabCounts = new int[types.length];

        this.tabTitles = titles;
        if (types.length != titles.size()) {
            throw new IllegalArgumentException("Size should be the same!");
        }
    }

    public void setTabCount(int type, int count){
        for (int i = 0; i < tabTypes.length; i++)
        {
            if(type == tabTypes[i])
            {
                this.tabCounts[i] = count;
                // Only the first tab with a matching type is updated; a type that is not in the
                // list changes nothing.
                break;
            }
        }
    }
}
