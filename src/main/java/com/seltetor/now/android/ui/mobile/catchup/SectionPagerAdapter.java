/*
 * Turns a list of sections into ViewPager pages. Sections whose view type is "editorial" get an
 * editorial fragment, and every other section gets a catch-up category fragment. updateSections
 * swaps the list and notifies the pager. Because getItemPosition always answers POSITION_NONE,
 * every existing page is dropped and rebuilt on each update.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.ui.mobile.editorials.EditorialFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {
    private List<Section> sections;

    public SectionPagerAdapter(FragmentManager fm, List<Section> content) {
        super(fm);
        this.setSections(content);
    }

    private void setSections(@Nullable List<Section> content) {
        // A null list becomes an empty one, so getCount and getPageTitle never dereference null.
        sections = content == null ? (new ArrayList<>()) : content;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Default implementation assumes that item positions never change.
        // This forces the view pager to recreate all its items.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end get no title; with three sections, position 3 returns null.
        if (position >= sections.size()) {
            return null;
        }
        Section section = sections.get(position);
        return section.getName();
    }

    @Override
    public Fragment getItem(int position) {
        Section section = sections.get(position);
        // Comparing from the literal sends a null view type to the category branch.
        if ("editorial".equals(section.getViewType())) {
            return EditorialFragment.newInstance(section);
        } else {
            return CatchupCategoryFragment.newInstance(section);
        }
    }

    public List<Section> getSections() {
        return sections;
    }

    public void updateSections(List<Section> sections) {
        setSections(sections);
        notifyDataSetChanged();
    }

}
