/*
 * Drives the catch-up screen, made of section tabs over a ViewPager, an end-side drawer of filter
 * radio groups and an error panel. Sections come from a fragment-scoped SectionsViewModel, are
 * pushed into the pager adapter, and the selected page is then pushed into an activity-scoped
 * SubsectionViewModel. That view model's subsections rebuild the filter drawer, and each radio
 * choice goes back to it through selectItem. Deep-link extras read in onCreate give a one-time
 * section, genre and sort selection. The page index survives recreation through the saved state,
 * and the filter toggle and drawer lock follow the current section's view type.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.CollapsibleView;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.EligibilityViewHelper;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.SectionDataState;
import com.seltetor.now.android.viewmodels.SectionsViewModel;
import com.seltetor.now.android.viewmodels.SubsectionViewModel;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.material.tabs.TabLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class CatchUpFragment extends Fragment {

    /**
     * Reads the SubsectionItem that populateFilters stored as each button's tag and forwards it to
     * the shared view model. Clicks are the only source of these callbacks, because buttons that
     * start out active are checked before this listener is attached.
     */
    private final RadioGroup.OnCheckedChangeListener subsectionCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            CatalogueList.SubsectionItem item = (CatalogueList.SubsectionItem) radioButton.getTag();
            subsectionViewModel.selectItem(item);
        }
    };
    private SectionsViewModel sectionsViewModel;
    private SubsectionViewModel subsectionViewModel;
    private ErrorPanel retryView;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout genreTabs = null;
    private LinearLayout filterContainer;
    private ScrollView filterScrollView;
    private CircularProgressBar filterProgressBar;
    private FrameLayout filterDrawer;
    private Menu optionsMenu;
    /**
     * Set in onPageSelected, written to the saved state and read back in onViewStateRestored.
     * handleSectionsResult reapplies it only when no deep link is pending and it is below the
     * section count.
     */
    @Deprecated
    private int currentPageIndex = 0;

    private String title;
    private String sectionName;
    /**
     * The deep-link genre and sort values stay set until selectInitialSubsection matches them, and
     * each is cleared to null once applied, so neither is reapplied later.
     */
    private String filterGenre;
    private String sortOrder;
    /**
     * Cleared after the first non-empty sections result, so later refreshes restore the saved page
     * index instead of the deep-linked section.
     */
    private boolean openedFromDeepLink = false;

    /**
     * An empty list hides the scroll view and shows the progress bar instead. Each subsection adds
     * two siblings to the container: an expanded header and a radio group that the header shows or
     * hides. For example, subsections holding 3 and 2 items give 4 container children and 5 radio
     * buttons.
     */
    private void populateFilters(List<CatalogueList.Subsection> subsections) {
        boolean isEmpty = subsections.size() == 0;

        filterScrollView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        filterProgressBar.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // Clears the container first because this runs on every subsections emission; without it
        // the groups would pile up.
        filterContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (CatalogueList.Subsection subsection : subsections) {
            String subsectionName = subsection.getName();
            List<CatalogueList.SubsectionItem> items = subsection.getItems();

            CollapsibleView collapsibleView = (CollapsibleView) layoutInflater.inflate(LayoutIds.browse_filter_collapsible_item, filterContainer, false);
            filterContainer.addView(collapsibleView);
            collapsibleView.setText(subsectionName);
            collapsibleView.expand();
            RadioGroup subsectionGroup = (RadioGroup) layoutInflater.inflate(LayoutIds.browse_filter_radiogroup_item, filterContainer, false);
            filterContainer.addView(subsectionGroup);
            collapsibleView.setCollapsibleViewClickListener(new VisibilityToggleListener(subsectionGroup));

            for (CatalogueList.SubsectionItem item : items) {
                RadioButton genre = (RadioButton) layoutInflater.inflate(LayoutIds.browse_filter_subsection_item, filterContainer, false);
                subsectionGroup.addView(genre);

                genre.setText(item.getName());
                genre.setTag(item);
                // If a group has several active items, RadioGroup leaves only the last one
                // checked.
                if (item.getActive()) {
                    genre.setChecked(true);
                }
            }
            // Attached only after the initial checks so that restoring the active state does not
            // call selectItem again.
            subsectionGroup.setOnCheckedChangeListener(subsectionCheckedListener);
        }
    }

    /**
     * Called from menu creation, view creation and each sections result, in whatever order they
     * happen, so every missing piece is checked in turn. The toggle is shown, and the drawer
     * unlocked, only when the current page's section has a view type other than "editorial".
     */
    private void updateToggleFilterVisibility() {
        if (optionsMenu == null) {
            return;
        }

        final MenuItem item = optionsMenu.findItem(Ids.toggle_filter);
        if (item == null) {
            return;
        }

        // A pager with no child views has no pages yet, as happens before the first sections
        // arrive.
        if (viewPager == null || viewPager.getChildCount() == 0) {
            hideFilterToggle(item);
            return;
        }

        int position = viewPager.getCurrentItem();
        SectionPagerAdapter pagerAdapter = (SectionPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter == null) {
            hideFilterToggle(item);
            return;
        }

        List<Section> sections = pagerAdapter.getSections();
        if (sections.isEmpty()) {
            hideFilterToggle(item);
            return;
        }

        // The pager's current index also serves as the index into the adapter's section list.
        Section section = sections.get(position);
        if ("editorial".equals(section.getViewType())) {
            hideFilterToggle(item);
        } else {
            showFilterToggle(item);
        }

    }

    private void showContent(boolean visible) {
        viewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
        genreTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Posting defers the tutorial until the view's queued work has run. The runnable checks the
     * attached state again because the fragment can be removed before it executes. It runs every
     * time the toggle is shown; the key passed here goes to ViewUtils.showTutorial.
     */
    private void showFilterTooltip() {
        View root = getView();
        if (root == null) {
            return;
        }
        root.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isDetached()) {
                    ViewUtils.showTutorial(getContext(), getActivity(),
                            Ids.toggle_filter,
                            "CATCH_UP_SINGLE_USE",
                            Strings.catch_up_tooltip,
                            Strings.catch_up_overflow_tooltip,
                            Strings.ok);
                }
            }
        });
    }

    /**
     * Unlocking lets the user open the filter drawer by swiping as well as through the menu item.
     */
    private void showFilterToggle(MenuItem item) {
        item.setVisible(true);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        showFilterTooltip();
    }

    /**
     * A result can arrive after the fragment has left its activity, which the guard handles. With
     * no sections, the tabs are hidden and the eligibility view is shown. Otherwise the adapter is
     * refreshed and the tabs are rebuilt from its titles. The page is then picked, either by
     * deep-link name or by the saved index.
     */
    private void handleSectionsResult(SectionDataState result) {
        if (!isAdded() || isRemoving() || isDetached()) {
            timber.log.Timber.d("Fragment not attached to activity");
            return;
        }

        List<Section> sections = result.getSections();
        int sectionCount = sections.size();
        retryView.setLoading(false);
        if (sectionCount == 0) {
            setTabsVisible(false);
            EligibilityViewHelper.setEligibilityVisible(getView(), true);
        } else {
            setTabsVisible(true);
            timber.log.Timber.d("Sections: %s", sectionCount);

            SectionPagerAdapter pagerAdapter = (SectionPagerAdapter) viewPager.getAdapter();
            if (pagerAdapter != null) {
                pagerAdapter.updateSections(sections);
            }

            genreTabs.setupWithViewPager(viewPager);

            if (openedFromDeepLink) {
                selectSectionByName(sections);
                openedFromDeepLink = false;
            } else {
                // For example, a saved index of 3 with only 2 sections is skipped, and the pager
                // keeps its current page.
                int currentIndex = currentPageIndex;
                if (currentIndex < sectionCount) {
                    viewPager.setCurrentItem(currentIndex);
                }
            }

            updateToggleFilterVisibility();
            showContent(true);
        }
    }

    /**
     * A missing activity means the fragment is detached, so the error is dropped. Credential and
     * not-logged-in errors send the user to login and leave the content visible. Any other error
     * hides the content and lets ErrorHandler fill the panel, whose retry button calls refresh.
     */
    private void handleError(Throwable result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            timber.log.Timber.d("Fragment detached. Ignoring.");
            return;
        }

        if (result instanceof CredentialsInvalidException
                || result instanceof ConnectNotLoggedInException) {
            ConnectLoginActivity.start(activity);
        } else {
            retryView.setLoading(false);
            showContent(false);
            ErrorHandler.applyErrorPanel(activity, result, retryView);
        }
    }

    private void setTabsVisible(boolean tabsVisible) {
        genreTabs.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handy for deeplinking
     */
    private void selectInitialSubsection(List<CatalogueList.Subsection> subsections) {
        // Runs on every subsections emission and returns at once after both deep-link values are
        // used up. Within a call, the first item, in subsection order, whose name matches either
        // the genre or the sort value (ignoring case) is selected, and only that value is cleared.
        // The other value waits for a later emission.
        if (TextUtils.isEmpty(filterGenre) && TextUtils.isEmpty(sortOrder)) {
            return;
        }

        // With no tab selected, the position is -1, getTabAt returns null and the section-name
        // check is skipped.
        int position = genreTabs.getSelectedTabPosition();
        TabLayout.Tab selectedTab = genreTabs.getTabAt(position);
        if (selectedTab != null) {
            CharSequence tabTitle = selectedTab.getText();
            // When a deep-link section name is given, the filter only applies while the selected
            // tab's title matches it, ignoring case.
            if (tabTitle != null && sectionName != null && !sectionName.equalsIgnoreCase(tabTitle.toString())) {
                return;
            }
        }

        List<CatalogueList.SubsectionItem> subsectionItems;
        for (CatalogueList.Subsection subsection : subsections) {
            subsectionItems = subsection.getItems();
            if (subsectionItems == null || subsectionItems.size() <= 0) {
                continue;
            }

            for (CatalogueList.SubsectionItem item : subsectionItems) {
                String itemName = item.getName();
                if (!TextUtils.isEmpty(filterGenre) && filterGenre.equalsIgnoreCase(itemName)) {
                    subsectionViewModel.selectItem(item);
                    filterGenre = null;
                    return;
                } else if (!TextUtils.isEmpty(sortOrder) && sortOrder.equalsIgnoreCase(itemName)) {
                    subsectionViewModel.selectItem(item);
                    sortOrder = null;
                    return;
                }
            }
        }
    }

    /**
     * Names are compared ignoring case, and the loop does not stop at a match, so if several
     * sections share the name the last one becomes the current page.
     */
    private void selectSectionByName(List<Section> sections) {
        if (sections != null && sections.size() > 0 && !TextUtils.isEmpty(sectionName)) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).getName().equalsIgnoreCase(sectionName)) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Locking the drawer closed stops it from being swiped open while the filter toggle is hidden.
     */
    private void hideFilterToggle(MenuItem item) {
        item.setVisible(false);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * SectionsViewModel is scoped to this fragment. SubsectionViewModel is scoped to the activity,
     * so other fragments in the same activity share its instance. The deep-link extras are
     * URI-decoded, so for example "Sci%20Fi" becomes "Sci Fi".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        timber.log.Timber.d("onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        title = getString(Strings.catch_up);

        // Get the viewmodel that allows to query for sections
        sectionsViewModel = new ViewModelProvider(this).get(SectionsViewModel.class);

        // Get the viewmodel that allows to query for the items of the selected section
        subsectionViewModel = new ViewModelProvider(requireActivity()).get(SubsectionViewModel.class);

        Bundle bundle;
        Intent intent = requireActivity().getIntent();
        if (intent != null && (bundle = intent.getExtras()) != null) {
            openedFromDeepLink = bundle.getBoolean("is_deep_link_flag", false);
            if (bundle.containsKey("filter")) {
                filterGenre = Uri.decode(bundle.getString("filter"));
            }
            if (bundle.containsKey("sort")) {
                sortOrder = Uri.decode(bundle.getString("sort"));
                // Short sort codes are turned into the "a-z" and "z-a" forms that
                // selectInitialSubsection compares with item names, ignoring case.
                if (sortOrder.equalsIgnoreCase("az")) {
                    sortOrder = "a-z";
                } else if (sortOrder.equalsIgnoreCase("za")) {
                    sortOrder = "z-a";
                }
            }
            if (bundle.containsKey("sectionName")) {
                sectionName = Uri.decode(bundle.getString("sectionName"));
            }
        }
    }

    /**
     * The menu is kept so that updateToggleFilterVisibility can find the toggle later. A click
     * listener that returns true consumes the click, so onOptionsItemSelected's toggle branch runs
     * only when no listener was set here, which happens when the item has no action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.browse, menu);
        optionsMenu = menu;

        MenuItem toggleFilter = menu.findItem(Ids.toggle_filter);
        if (toggleFilter != null && toggleFilter.getActionView() != null) {
            toggleFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (drawerLayout == null) {
                        return false;
                    }

                    // Toggles the end-gravity drawer and then filterDrawer, each by its own state,
                    // in the same steps as the toggle_filter branch of onOptionsItemSelected.
                    if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }

                    if (drawerLayout.isDrawerOpen(filterDrawer)) {
                        drawerLayout.closeDrawer(filterDrawer);
                    } else {
                        drawerLayout.openDrawer(filterDrawer);
                    }
                    return true;
                }
            });
        }
        // Lets the toggle match the current section as soon as the menu exists, even if sections
        // have already arrived.
        updateToggleFilterVisibility();
    }

    /**
     * Looks up the views, installs the toolbar on the host, which is cast to CatchUpActivity, and
     * sets up the pager and both observers. The observers use the view lifecycle, so they stop
     * when this view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(LayoutIds.fragment_catchup_container, container, false);

        View retryScreen = rootView.findViewById(Ids.catchup_retry_screen);
        retryView = new ErrorPanel(retryScreen);
        retryView.setAlertIconText(getString(Strings.catch_up));
        retryView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the panel spinner straight away; the sections observer then tracks the
                // refresh's own loading state.
                retryView.setLoading(true);
                refresh();
            }
        });

        drawerLayout = (DrawerLayout) rootView.findViewById(Ids.fragment_browse_drawer);
        genreTabs = (TabLayout) rootView.findViewById(Ids.sliding_tabs_genres);
        RelativeLayout loadingView = (RelativeLayout) rootView.findViewById(Ids.fragment_browse_linear_loading);
        rootView.findViewById(Ids.catch_up_coordinatorlayout);

        filterDrawer = (FrameLayout) rootView.findViewById(Ids.browse_filter_scrollview);
        filterDrawer.setBackgroundResource(Drawables.mobile_filter_drawer_bg);
        filterContainer = (LinearLayout) rootView.findViewById(Ids.filter_container);
        filterScrollView = (ScrollView) rootView.findViewById(Ids.browse_filter_container_scrollview);
        filterProgressBar = (CircularProgressBar) rootView.findViewById(Ids.browse_filter_progress);

        Toolbar toolbar = (Toolbar) rootView.findViewById(Ids.toolbar);
        if (toolbar != null) {
            ((CatchUpActivity) getActivity()).setSupportActionBar(toolbar);
        }

        ActionBar actionBar = ((CatchUpActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(Strings.catch_up));
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                Strings.drawer_open,
                Strings.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(filterDrawer);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(filterDrawer);
            }
        };
        // Registers the toggle so that the drawer's open and close events reach
        // ActionBarDrawerToggle.
        drawerLayout.addDrawerListener(drawerToggle);

        viewPager = (ViewPager) rootView.findViewById(Ids.fragment_browse_view_pager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // The adapter starts with no sections; handleSectionsResult fills it later.
        viewPager.setAdapter(new SectionPagerAdapter(getChildFragmentManager(), null));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // not implemented
            }

            @Override
            public void onPageSelected(int position) {
                timber.log.Timber.v("onPageSelected: %s", position);
                // Used in case of configuration change to restore the position
                currentPageIndex = position;

                SectionPagerAdapter pagerAdapter = (SectionPagerAdapter) viewPager.getAdapter();
                // Guards against selection callbacks that arrive before any sections are loaded.
                if (pagerAdapter != null && pagerAdapter.getCount() > 0) {

                    Section currentSection = pagerAdapter.getSections().get(position);

                    // Notify the other viewmodels that the section changed
                    subsectionViewModel.selectSection(currentSection);

                    String currentSectionTitle = currentSection.getName();

                    LegacyAnalyticsListener analyticsListener = AppComponents.getAppManager().getAnalyticsListener();
                    analyticsListener.onSectionChanged(AnalyticsEvent.TABBAR, currentSectionTitle.toUpperCase(), AppSection.CATCHUP);
                    analyticsListener.onPinChanged(title + " - " + currentSectionTitle);
                    analyticsListener.setSection(currentSectionTitle);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Before any sections arrive, the pager has no children, so this hides the toggle and
        // locks the drawer closed.
        updateToggleFilterVisibility();

        genreTabs.setupWithViewPager(viewPager);
        // Listen to changes of the sections
        sectionsViewModel = new ViewModelProvider(this).get(SectionsViewModel.class);
        // A loading state only sets the panel spinner. An error goes to handleError, and any other
        // state hides the panel and renders the sections.
        sectionsViewModel.getSections().observe(getViewLifecycleOwner(), sectionsResult -> {
            boolean loading = sectionsResult.isLoading();
            retryView.setLoading(loading);

            //Do nothing if retrying
            if (loading) {
                return;
            }

            Throwable error = sectionsResult.getError();
            if (error != null) {
                handleError(error);
                return;
            }
            retryView.hide();
            handleSectionsResult(sectionsResult);

        });

        // Listen to changes of the selected content
        subsectionViewModel.getSubsections().observe(getViewLifecycleOwner(), subsections -> {
            retryView.hide();
            populateFilters(subsections);
            selectInitialSubsection(subsections);
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens search in its catch-up mode and records the menu click.
        if (id == Ids.menu_search) {
            LegacyAnalyticsListener analyticsListener = AppComponents.getAppManager().getAnalyticsListener();
            analyticsListener.trackMenuClick("Search");
            SearchResultActivity.openCatchUp(getActivity());
            return true;
        } else if (id == Ids.toggle_filter) {
            if (drawerLayout == null) {
                return true;
            }
            if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }

            if (drawerLayout.isDrawerOpen(filterDrawer)) {
                drawerLayout.closeDrawer(filterDrawer);
            } else {
                drawerLayout.openDrawer(filterDrawer);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        timber.log.Timber.d("onSaveInstanceState");
        timber.log.Timber.d("saveInstanceState: Current View pager item: %s", currentPageIndex);
        // Saved under the same key that onViewStateRestored reads back.
        outState.putInt("arg_category_view_pager", currentPageIndex);
    }

    private void refresh() {
        sectionsViewModel.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets analytics to the screen-level pin with no section; onPageSelected sets the
        // section again once a page is selected.
        AppComponents.getAppManager().getAnalyticsListener().onPinChanged(title);
        AppComponents.getAppManager().getAnalyticsListener().setSection(null);
    }

    /**
     * Runs before onStart, and LiveData delivers to observers only once the owner is started, so
     * the restored index is in place before the first sections result reads it.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        timber.log.Timber.d("onViewStateRestored.");

        // Restore the selected page
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("arg_category_view_pager", 0);
            timber.log.Timber.d("Current View pager item: %s", currentPageIndex);
        }
    }

    /**
     * Handles a header's collapse and expand events by hiding or showing the radio group that
     * follows it in the filter container.
     */
    private static class VisibilityToggleListener implements CollapsibleView.ExpansionListener {

        private View target;

        public VisibilityToggleListener(View target) {
            this.target = target;
        }

        @Override
        public void onCollapsed(View parent) {
            target.setVisibility(View.GONE);
        }

        @Override
        public void onExpanded(View parent) {
            target.setVisibility(View.VISIBLE);
        }
    }
}
