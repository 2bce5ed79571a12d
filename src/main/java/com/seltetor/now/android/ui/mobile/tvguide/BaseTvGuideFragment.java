/*
 * Shared base for the TV guide screens. It provides a horizontal day list, a right-hand filter
 * drawer with package (bouquet), streaming and genre sections, and menu actions for reload,
 * search, grid or list switching and the drawer. Data flows through the presenter: onViewCreated
 * and reloadGuide request genres and bouquets, showGenres rebuilds the genre boxes and calls
 * loadChannels with the bouquet, the genre names and the streaming flag, and every later filter
 * change calls loadChannels again. Picking a day calls loadEvents, which requests that day's
 * events for the channel ids the subclass supplies. Subclasses must call initCommonViews before
 * these callbacks arrive, because the view fields are only assigned there, and must assign
 * bouquetSpinner and bouquetAdapter themselves.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.channels.adapters.ChannelPositionListener;
import com.seltetor.now.android.channels.adapters.DayOfWeekAdapter;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.tvguide.TvGuidePresenter;
import com.seltetor.now.android.tvguide.TvGuideView;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.CollapsibleView;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.AnalyticsConfigHolder;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base TV guide screen: day selection plus a filter drawer with bouquet, streaming and genre filters.
 */
public abstract class BaseTvGuideFragment extends Fragment implements TvGuideView {
    /**
     * Built in initViews around the guide_retry_screen container; subclasses hand it to the
     * show*State methods below.
     */
    protected ErrorPanel retryScreen;
    private DrawerLayout drawerLayout;
    private LinearLayout filterDrawer;
    private RadioGroup channelTypeGroup;
    private CheckBox allGenresBox;
    private AnalyticsListener analytics;
    protected TvGuidePresenter presenter;
    /**
     * Product code read from settings; getSelectedBouquetId returns a value only when one of the
     * loaded bouquets has this id.
     */
    protected String selectedBouquetId;
    /**
     * Genre names and ids are kept side by side. Only the names are passed to loadChannels, and an
     * empty list stands for all genres, with the all box checked.
     */
    protected final List<String> selectedGenres = new ArrayList<>();
    protected final List<String> selectedGenreIds = new ArrayList<>();
    /**
     * True when only streaming channels are shown. initViews seeds it from isOfflineMode, and the
     * channel type radio group updates it.
     */
    protected Boolean streamingOnly = false;
    /**
     * Empty until showBouquets runs, so getSelectedBouquetId returns null before then.
     */
    private List<BouquetItem> bouquets = new ArrayList<>();
    /**
     * Set in showGenres when a saved genre name matches a loaded genre; while it is true, the all
     * box is not pre-checked.
     */
    protected boolean genreSelectionMade = false;


    /**
     * Day-list callback: reloads events for the chosen day first, then lets the subclass react to
     * the new position.
     */
    private final ChannelPositionListener daySelectedListener = new ChannelPositionListener() {
        @Override
        public void onPositionSelected(int position) {
            loadEvents();
            BaseTvGuideFragment.this.onDaySelected(position);
        }
    };

    /**
     * Package section toggle: shows or hides the bouquet spinner and logs the action. The spinner
     * is assigned by subclasses, not in this class.
     */
    private final CollapsibleView.ExpansionListener packageCollapseListener = new CollapsibleView.ExpansionListener() {
        @Override
        public void onCollapsed(View view) {
            bouquetSpinner.setVisibility(View.GONE);
            analytics.onButtonClicked("", "Collapse Package", "Tv Guide");
        }

        @Override
        public void onExpanded(View view) {
            bouquetSpinner.setVisibility(View.VISIBLE);
            analytics.onButtonClicked("", "Expand Package", "Tv Guide");
        }
    };

    /**
     * Same pattern for the genre section, showing or hiding the container of genre boxes.
     */
    private final CollapsibleView.ExpansionListener genreCollapseListener = new CollapsibleView.ExpansionListener() {
        @Override
        public void onCollapsed(View view) {
            genreContainer.setVisibility(View.GONE);
            analytics.onButtonClicked("", "Collapse Channel Group", "Tv Guide");
        }

        @Override
        public void onExpanded(View view) {
            genreContainer.setVisibility(View.VISIBLE);
            analytics.onButtonClicked("", "Expand Channel Group", "Tv Guide");
        }
    };

    /**
     * Shared by every genre box. The all box clears every other choice, while a specific box adds
     * or removes its name and id and turns the all box off. Every change ends in a channel reload
     * that uses the bouquet id reread from settings.
     */
    private final CompoundButton.OnCheckedChangeListener genreCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // addGenreCheckBox stores the genre id as the tag and the genre name as the text.
            String genreId = (String) buttonView.getTag();
            String genreName = buttonView.getText().toString();

            if (genreId.equals("all_genre")) {
                if (isChecked) {
                    uncheckGenreBoxes(genreContainer);
                    // uncheckGenreBoxes unchecks every box, this one included, so it has to be
                    // checked again.
                    buttonView.setChecked(true);

                    // Empty lists mean all genres, so loadChannels below gets no genre names.
                    selectedGenreIds.clear();
                    selectedGenres.clear();

                } else {
                    // Unchecking the all box is undone, so it only turns off when a specific genre
                    // is picked; the reload below still runs.
                    buttonView.setChecked(true);
                }
                //at least one genre needs to be selected
            } else {

                if (isChecked) {
                    selectedGenreIds.add(genreId);
                    selectedGenres.add(genreName);
                    buttonView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

                    // The listener is removed while the all box is unchecked. Otherwise this
                    // change would run the all-genres branch, which clears the selection just
                    // made.
                    allGenresBox.setOnCheckedChangeListener(null);
                    allGenresBox.setChecked(false);
                    allGenresBox.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    allGenresBox.setOnCheckedChangeListener(genreCheckListener);
                } else {
                    // remove(Object) drops the first matching entry from each list.
                    selectedGenreIds.remove(genreId);
                    selectedGenres.remove(genreName);
                    buttonView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    // When the last specific genre is cleared, the all box is checked with its
                    // listener attached. That runs the all-genres branch above, which unchecks the
                    // boxes, clears both lists and loads channels before this call continues.
                    if (selectedGenreIds.isEmpty()) {
                        allGenresBox.setChecked(true);
                        selectedGenres.clear();
                    }
                }
            }

            // The bouquet id is read from settings on each change, so the reload uses the stored
            // product code rather than the field's earlier value.
            selectedBouquetId = AnalyticsConfigHolder.getSettings().getBouquetProductCode();
            Timber.d("onGenreChangedListener bouquet: %s", selectedBouquetId);

            presenter.loadChannels(getSelectedBouquetId(), selectedGenres, streamingOnly);
        }
    };

    /**
     * Streaming section toggle: shows or hides the channel type radio group and logs the action.
     */
    private final CollapsibleView.ExpansionListener streamingCollapseListener = new CollapsibleView.ExpansionListener() {
        @Override
        public void onCollapsed(View view) {
            channelTypeGroup.setVisibility(View.GONE);
            analytics.onButtonClicked("", "Collapse Streaming", "Tv Guide");
        }

        @Override
        public void onExpanded(View view) {
            channelTypeGroup.setVisibility(View.VISIBLE);
            analytics.onButtonClicked("", "Expand Streaming", "Tv Guide");
        }
    };

    /**
     * Handles the result of the login request. Success and cancel are only logged. Result code 2
     * shows a login error dialog: it includes the returned error extra when an intent came back,
     * and a connection message otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // login request
        if (requestCode == 5432) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Timber.d("STATE_LOGIN_SUCCESS");
                    break;
                case Activity.RESULT_CANCELED:
                    Timber.d("STATE_LOGIN_CANCELLED");
                    break;
                case 2:
                    Timber.d("STATE_LOGIN_ERROR");
                    if (data != null) {
                        String error = data.getStringExtra("error");
                        showErrorDialog(getString(Strings.login_error), getString(Strings.login_error_with_error_code, error));
                    } else {
                        showErrorDialog(getString(Strings.login_error), getString(Strings.login_error_connecting_to_server));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. The dialog is shown only when isAdded() is true.
     */
    private void showErrorDialog(String title, String body) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = DialogHelper.buildDialog(activity, title, body);
        builder.setPositiveButton(getString(Strings.ok), null);
        final Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (isAdded()) {
            dialog.show();
        }
    }

    /**
     * Stores the selected genre names joined by commas through setCountry on the settings, e.g.
     * Sport and News become "Sport,News". With nothing selected, the stored string is empty.
     * Nothing is written once the fragment has no activity.
     */
    private void saveSelectedGenres() {
        if (getActivity() == null) {
            return;
        }
        String selectedGenresString = TextUtils.join(",", selectedGenres);
        Timber.d("Savings selected genres to preferences : %s", selectedGenresString);
        AnalyticsConfigHolder.getSettings().setCountry(selectedGenresString);
    }


    /**
     * Used by the filter menu item and by the retry action of the no-channels panel; each branch
     * logs the Filter button.
     */
    private void toggleFilterDrawer() {
        if (drawerLayout.isDrawerVisible(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
        if (drawerLayout.isDrawerOpen(filterDrawer)) {
            drawerLayout.closeDrawer(filterDrawer);
            analytics.onButtonClicked("", "Filter", "Tv Guide");
        } else {
            drawerLayout.openDrawer(filterDrawer);
            analytics.onButtonClicked("", "Filter", "Tv Guide");
        }
    }
    /**
     * Reports the current filters as one FILTER event: the title of the spinner's selected bouquet
     * if there is one, a streaming or all-channels label, and the selected genre names.
     */
    private void sendFilterAnalytics() {
        HashMap<String, Object> parameters = new HashMap<>();

        if (bouquetSpinner != null && bouquetSpinner.getAdapter() != null) {
            BouquetItem selectedBouquet = (BouquetItem) bouquetSpinner.getSelectedItem();
            if (selectedBouquet != null) {
                parameters.put("dstv.filter.bouquet", selectedBouquet.getTitle());
            }
        }

        // streamingOnly decides which key is sent, so the event carries either the streaming entry
        // or the all-channels entry, never both.
        if (streamingOnly) {
            parameters.put("dstv.filter.streamingchannels", getResources().getString(Strings.tv_guide_streaming_channels));
        } else {
            parameters.put("dstv.filter.allchannels", getResources().getString(Strings.tv_guide_channel_group_all));
        }

        // A copy of selectedGenres is reported, so the localized "all" name never reaches later
        // loadChannels calls or saves.
        List<String> channelGroups = new ArrayList<>(selectedGenres);
        // An empty selection means all genres, so it is reported as the localized all-genres name.
        if (channelGroups.isEmpty()) {
            channelGroups.add(AppComponents.getAppManager().getContext().getString(Strings.live_tv_genre_all));
        }

        parameters.put("dstv.filter.channelgroups", channelGroups);

        AppComponents.getAppManager().getAnalytics().trackEvent(AnalyticsEvent.FILTER, AppSection.TVGUIDE, parameters);
    }

    /**
     * Walks the whole view tree under parent, recursing into nested groups. Each CheckBox is
     * unchecked with its listener detached so no box reacts; the listener is then put back and the
     * text set to normal weight.
     */
    private void uncheckGenreBoxes(ViewGroup parent) {
        for (int count = 0; count < parent.getChildCount(); count++) {
            View child = parent.getChildAt(count);
            if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(false);
                checkBox.setOnCheckedChangeListener(genreCheckListener);
                checkBox.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            }

            if (child instanceof ViewGroup) {
                uncheckGenreBoxes((ViewGroup) child);
            }
        }
    }

    /**
     * Stores the chosen mode through setApiVersion, then replaces the current activity: 0 opens
     * the grid activity, and any other value opens the list activity.
     */
    private void switchTvGuideView(int viewType) {

        AppPreferences appPrefrences = AnalyticsConfigHolder.getSettings();
        appPrefrences.setApiVersion(viewType);

        Intent intent;
        if (viewType == 0) {
            intent = new Intent(getActivity(), TvGuideGridActivity.class);

        } else {
            intent = new Intent(getActivity(), TvGuideListActivity.class);
        }
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void showGenres(List<ChannelGenreItem> genres) {
        // Boxes are rebuilt on every call, and the selection is rebuilt from the saved names.
        genreContainer.removeAllViews();
        selectedGenres.clear();
        selectedGenreIds.clear();

        // Saved names are comma separated, e.g. "Sport,News" gives two names. An empty value or
        // "All Channels" in any case leaves the list empty, which means all genres. Saved names
        // that match no loaded genre still stay in the list.
        String savedGenres = AnalyticsConfigHolder.getSettings().getSessionToken();
        Timber.d("Fetched selected genres from preferences : %s", savedGenres);

        if (!TextUtils.isEmpty(savedGenres) && !savedGenres.equalsIgnoreCase("All Channels")) {
            selectedGenres.addAll(Arrays.asList(TextUtils.split(savedGenres, ",")));
        }

        for (ChannelGenreItem genre : genres) {
            CheckBox tempCheckbox;
            if (selectedGenres.contains(genre.getName())) {
                tempCheckbox = addGenreCheckBox(genre, true);
                genreSelectionMade = true;
            } else {
                tempCheckbox = addGenreCheckBox(genre, false);
            }
            // The box tagged all_genre is kept so the shared listener can check and uncheck it.
            if (genre.getId().equalsIgnoreCase("all_genre")) {
                allGenresBox = tempCheckbox;
            }
        }

        // When no saved name matched, the all box is checked with its listener detached, so no
        // reload starts here; the single reload comes below.
        if (!genreSelectionMade && allGenresBox != null) {
            allGenresBox.setOnCheckedChangeListener(null);
            allGenresBox.setChecked(true);
            allGenresBox.setOnCheckedChangeListener(genreCheckListener);
        }

        // getSelectedBouquetId resolves against the bouquets last given to showBouquets; if genres
        // arrive first, the bouquet passed is null.
        presenter.loadChannels(getSelectedBouquetId(), selectedGenres, streamingOnly);
    }

    /**
     * Channel ids the subclass currently shows; loadEvents requests nothing when this list is
     * empty.
     */
    protected abstract ArrayList<String> getChannelIds();

    /**
     * The day adapter's selected index, widened to long for the presenter call.
     */
    protected long getSelectedDay() {
        return dayAdapter.getSelectedIndex();
    }

    /**
     * Must run after initViews, because it uses dayList, drawerLayout and channelTypeGroup, which
     * initViews finds. initCommonViews keeps that order.
     */
    public void setupListeners(){
        dayAdapter = new DayOfWeekAdapter(getContext(), daySelectedListener, 0);
        dayList.setAdapter(dayAdapter);

        // The toggle serves only as the drawer listener here; its open and close callbacks pass
        // filterDrawer to the superclass, whichever drawer settled.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                Strings.drawer_open, Strings.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(filterDrawer);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(filterDrawer);
                analytics.onButtonClicked("", "Filter", "Tv Guide");
                // Opening logs the event and sends the filter analytics.
                sendFilterAnalytics();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Any change rereads the bouquet id, sets streamingOnly only when the streaming button is
        // the checked one, stores the flag through setShowAds and reloads channels. The listener
        // is attached after initViews presets the button, so that preset causes no load.
        channelTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();
                selectedBouquetId = appPreferences.getBouquetProductCode();
                Timber.d("StreamingChannelsRadioGroup bouquet: %s", selectedBouquetId);
                streamingOnly = checkedId == Ids.tv_guide_streaming_channels;
                appPreferences.setShowAds(streamingOnly);
                presenter.loadChannels(getSelectedBouquetId(), selectedGenres, streamingOnly);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = AppComponents.getAppManager().getTvGuidePresenter();
        // Attached here and detached in onDestroy, so presenter callbacks can arrive any time in between.
        presenter.attachView(this);
        analytics = AppComponents.getAppManager().getAnalytics();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dayAdapter != null) {
            // Same key that onViewStateRestored reads when restoring.
            outState.putInt("day_of_week_selected", dayAdapter.getSelectedIndex());
        }
    }

    /**
     * Takes the stored bouquet id and requests genres and bouquets. The drawer is filled by
     * showGenres and showBouquets, and showGenres issues the channel load.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();

        selectedBouquetId = appPreferences.getBouquetProductCode();

        presenter.loadGenresAndBouquets();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only applied on recreation. dayList and dayAdapter must already exist at this point, so
        // initCommonViews has to run before this callback.
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            int currentPosition = savedInstanceState.getInt("day_of_week_selected");
            dayList.scrollToPosition(currentPosition);
            dayAdapter.setSelectedIndex(currentPosition);
        }
    }

    @Override
    public void showBouquets(List<BouquetItem> result) {
        // Replaces the spinner contents without firing its selection listener: the listener is
        // detached while items are swapped and the stored bouquet is selected, then put back.
        bouquets = result;
        AdapterView.OnItemSelectedListener onItemSelectedListener = bouquetSpinner.getOnItemSelectedListener();
        bouquetSpinner.setOnItemSelectedListener(null);
        // Notifications are off during clear and addAll, so the spinner sees one change instead of
        // two.
        bouquetAdapter.setNotifyOnChange(false);
        bouquetAdapter.clear();
        bouquetAdapter.addAll(result);
        bouquetAdapter.setNotifyOnChange(true);
        bouquetAdapter.notifyDataSetChanged();
        if (result.size() > 0) {
            AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();
            selectedBouquetId = appPreferences.getBouquetProductCode();
            // Selects, without animation, the first item whose id matches the stored code ignoring
            // case; when nothing matches, setSelection is not called.
            for (int count = 0; count < bouquetAdapter.getCount(); count++) {
                BouquetItem bouquet = bouquetAdapter.getItem(count);
                if (bouquet.getId().equalsIgnoreCase(selectedBouquetId)) {
                    bouquetSpinner.setSelection(count, false);
                    break;
                }
            }
        }
        bouquetSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Inflates one box per genre, with the name as text and the id as tag for the shared listener;
     * pre-checked boxes are bold. The listener is attached after the initial check, so
     * pre-checking starts no reload.
     */
    protected CheckBox addGenreCheckBox(ChannelGenreItem genre, boolean checked) {

        CheckBox geCheckBox = (CheckBox) View.inflate(getActivity(), LayoutIds.tv_guide_channel_genre_item, null);
        geCheckBox.setText(genre.getName());
        geCheckBox.setTag(genre.getId());
        if (checked) {
            geCheckBox.setChecked(true);
            geCheckBox.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        geCheckBox.setOnCheckedChangeListener(genreCheckListener);
        genreContainer.addView(geCheckBox);
        return geCheckBox;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Saves the genre selection every time the fragment pauses.
     */
    @Override
    public void onPause() {
        saveSelectedGenres();
        super.onPause();
    }

    /**
     * Called after loadEvents with the newly selected day position.
     */
    protected abstract void onDaySelected(int position);


    /**
     * Finds the shared views and sets the streaming radio button from isOfflineMode.
     * setupListeners must follow, because the listeners it attaches use these fields.
     */
    protected void initViews(View view) {
        AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();
        streamingOnly = AnalyticsConfigHolder.getSettings().isOfflineMode();
        setHasOptionsMenu(true);
        dayList = view.findViewById(Ids.dayOfWeekHorizontalListView);
        LinearLayoutManager dayManager = new LinearLayoutManager(getActivity());
        dayManager.setOrientation(RecyclerView.HORIZONTAL);
        dayList.setLayoutManager(dayManager);

        drawerLayout = (DrawerLayout) view.findViewById(Ids.drawer_layout);
        filterDrawer = (LinearLayout) view.findViewById(Ids.right_drawer);
        genreContainer = (LinearLayout) view.findViewById(Ids.tv_guide_filter_channel_genres);

        channelTypeGroup = (RadioGroup) view.findViewById(Ids.tv_guide_channel_type_radio_group);
        RadioButton radioButton = (RadioButton) view.findViewById(Ids.tv_guide_streaming_channels);

        if(streamingOnly){
            radioButton.setChecked(true);
        } else{
            radioButton.setChecked(false);
        }

        CollapsibleView bouquetCollapsibleContainer = (CollapsibleView) view.findViewById(Ids.collapsibleview_package);
        bouquetCollapsibleContainer.setCollapsibleViewClickListener(packageCollapseListener);

        CollapsibleView streamingCollapsibleContainer = (CollapsibleView) view.findViewById(Ids.collapsibleview_streaming);
        streamingCollapsibleContainer.setCollapsibleViewClickListener(streamingCollapseListener);

        CollapsibleView genreCollapsibleContainer = (CollapsibleView) view.findViewById(Ids.collapsibleview_genres);
        genreCollapsibleContainer.setCollapsibleViewClickListener(genreCollapseListener);

        final View retryContainer = view.findViewById(Ids.guide_retry_screen);
        retryScreen = new ErrorPanel(retryContainer);
    }

    /**
     * Requests events for the selected day and the subclass's channel ids, in grid or list form,
     * as isGridMode reports.
     */
    protected void loadEvents() {
        List<String> channelIds = getChannelIds();
        if (channelIds.size() == 0) {
            return;
        }

        presenter.loadEvents(getSelectedDay(), channelIds, isGridMode());
    }

    protected abstract boolean isGridMode();

    /**
     * Opens the guide item through the navigator, passing the main content id, the event converted
     * by ItemMapper and the event id.
     */
    protected void openEvent(EventDto event) {
        ItemMapper mapper = ItemMapper.getInstance();
        AppComponents.getAppManager().getNavigator(getActivity()).openTvGuideItem(event.getMainContentID(), mapper.toRealmEvent(event), event.getId());
    }

    /** Looks up the views both guide modes share and wires their listeners. */
    protected void initCommonViews(View view) {
        initViews(view);
        setupListeners();
    }

    /** Starts the first load of the guide: the selected bouquet, then genres and bouquets. */
    protected void loadInitialData() {
        reloadGuide();
    }

    /**
     * Rereads the stored bouquet id before requesting genres and bouquets, so the channel load
     * that follows uses the current value.
     */
    public void reloadGuide() {
        AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();
        selectedBouquetId = appPreferences.getBouquetProductCode();
        presenter.loadGenresAndBouquets();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final View anchor = getView();
        if (anchor != null) {
            // Posted to run after the view's pending layout. isAdded() and isDetached() are checked again at
            // run time because the fragment's state may have changed by then.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isDetached()) {
                        ViewUtils.showTutorial(getContext(), getActivity(), Ids.menu_filter_menu,
                                "TV_GUIDE_SINGLE_USE", Strings.tv_guide_tooltip, Strings.tv_guide_overflow_tooltip, Strings.ok);
                    }
                }
            });
        }
    }

    /**
     * Grid and list items switch only when the stored display mode differs, so choosing the mode
     * already shown just logs the tap. Every handled item returns true; all others go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();

        if (item.getItemId() == Ids.menu_reload) {
            analytics.onButtonClicked("", "Refresh", "Tv Guide");
            reloadGuide();
            return true;
        } else if (item.getItemId() == Ids.menu_search) {

            analytics.onMenuButtonTapped("Search");
            analytics.onButtonClicked("", "Search", "Tv Guide");
            SearchResultActivity.openLiveTv(getActivity());

            return true;
        } else if (item.getItemId() == Ids.display_grid) {

            analytics.onButtonClicked("", "Grid view", "Tv Guide");
            if (AnalyticsConfigHolder.getSettings().getTvGuideDisplay() != 0) {
                switchTvGuideView(0);
            }

            return true;
        } else if (item.getItemId() == Ids.display_list) {

            analytics.onButtonClicked("", "List view", "Tv Guide");
            if (AnalyticsConfigHolder.getSettings().getTvGuideDisplay() != 1) {
                switchTvGuideView(1);
            }

            return true;
        } else if (item.getItemId() == Ids.menu_filter_menu) {
            // Before initViews has run there is no drawer, but the tap is still consumed.
            if (drawerLayout == null) {
                return true;
            }
            toggleFilterDrawer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry action reloads events for the current day, and ErrorHandler fills the panel from
     * the error.
     */
    protected void showErrorState(ErrorPanel retryPanel, Throwable error) {
        retryPanel.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEvents();
            }
        });

        ErrorHandler.applyErrorPanel(getContext(), error, retryPanel);
    }

    /**
     * Shown when no channels match the filters. Its retry action toggles the filter drawer so the
     * filters can be changed, rather than repeating the same request.
     */
    protected void showNoChannelsState(ErrorPanel retryPanel) {
        retryPanel.setRetryText(getString(Strings.tv_guide_no_channels_retry_text));
        retryPanel.setRetryMessage(getString(Strings.tv_guide_no_channels));
        retryPanel.setAlertIconText(null);
        retryPanel.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Show retry");
                if (drawerLayout != null) {
                    toggleFilterDrawer();
                }
            }
        });

        retryPanel.showError();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("TV Guide");
        AppComponents.getAppManager().getAnalytics().setCurrentScreen(null);
    }

    /**
     * Returns the loaded bouquet's own id: e.g. a stored "abc" matches a bouquet with id "ABC",
     * and "ABC" is returned. Returns null when no id is stored or no loaded bouquet matches.
     */
    protected String getSelectedBouquetId() {
        if (!TextUtils.isEmpty(selectedBouquetId)) {
            for (BouquetItem bouquet : bouquets) {
                if (bouquet.getId().equalsIgnoreCase(selectedBouquetId)) {
                    return bouquet.getId();
                }
            }
        }
        return null;
    }

    /**
     * Unlike showErrorState, retrying here repeats the genres-and-bouquets request, which rebuilds
     * the drawer; the stored bouquet id is refreshed first.
     */
    protected void showRetryState(ErrorPanel retryPanel, Throwable error) {
        AppPreferences appPreferences = AnalyticsConfigHolder.getSettings();
        selectedBouquetId = appPreferences.getBouquetProductCode();
        retryPanel.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadGenresAndBouquets();
            }
        });

        ErrorHandler.applyErrorPanel(getContext(), error, retryPanel);
    }

    /**
     * genreContainer holds the genre boxes. bouquetSpinner and bouquetAdapter are used by
     * showBouquets and the package section but are not assigned in this class.
     */
    protected LinearLayout genreContainer;
    protected ArrayAdapter<BouquetItem> bouquetAdapter;
    /**
     * dayAdapter is created in setupListeners and dayList is found in initViews; both stay null
     * until then.
     */
    private DayOfWeekAdapter dayAdapter;
    protected Spinner bouquetSpinner;
    private RecyclerView dayList;

}
