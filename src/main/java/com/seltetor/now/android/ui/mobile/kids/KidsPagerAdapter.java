/*
 * Supplies the two kids tabs to a ViewPager: position 0 is catch-up and position 1 is downloads.
 * Each page is created on its first request and then kept in the pages list, so later calls return
 * the same instance.
 */
package com.seltetor.now.android.ui.mobile.kids;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class KidsPagerAdapter extends FragmentStatePagerAdapter
{
    List<KidsBrowseFragment> pages = new ArrayList<>();

    public KidsPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public Fragment getItem(int i)
    {
        // A page already created for this position is reused instead of building a new fragment.
        if (pages.size() > i)
        {
            return pages.get(i);
        }

        if (i == 0)
        {
            pages.add(KidsCatchupFragment.newInstance());
        }
        else if (i == 1)
        {
            pages.add(KidsDownloadsFragment.newInstance());
        }

        return pages.get(i);
    }
}
