/*
 * Shows the TV guide as a horizontal strip of channels above a vertical list of the selected
 * channel's events, with a bouquet spinner and a quick grid of the same channels that fades in
 * over both lists. buildView wires views, adapters and listeners, and onCreateView restores the
 * saved channel before calling loadInitialData. After that the presenter drives the screen through
 * showProgress, showChannels, showEvents, setEventsLoading and the error methods. Taps in the
 * strip or grid go through selectChannel, which updates the selection and calls loadEvents, while
 * a bouquet choice asks the presenter to reload channels. selectedChannelId and
 * selectedChannelPosition are shared by these paths and saved across recreation.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.di.AnalyticsConfigHolder;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.channels.adapters.ChannelListAdapter;
import com.seltetor.now.android.channels.adapters.ChannelViewHolder;
import com.seltetor.now.android.channels.adapters.EventListAdapter;
import com.seltetor.now.android.channels.adapters.QuickChannelAdapter;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

public class TvGuideListFragment extends BaseTvGuideFragment {
    /**
     * Bundle keys for the saved selection: onSaveInstanceState writes them and onCreateView reads
     * them.
     */
    private String positionKey = "arg_position_of_list";
    private String selectedChannelKey = "selected_channel_tag";

    private RecyclerView channelList;
    private RecyclerView eventList;

    /**
     * Id of the channel to show.
     */
    private String selectedChannelId;
    /**
     * Index of the selected channel in the strip; it is reset to 0 whenever the selection falls
     * back to the first channel.
     */
    private int selectedChannelPosition;

    private EventListAdapter eventAdapter;
    private ChannelListAdapter channelAdapter;
    private ProgressBar progressBar;
    private Group listGroup;
    private ErrorPanel eventRetryScreen;
    private BaseViewHolder.OnItemSelectedListener<EventListAdapter.EventViewHolder> eventClickListener;
    private ScrollStateListener scrollStateListener;
    private ProgressBar eventProgressBar;
    private RecyclerView quickGrid;
    private QuickChannelAdapter quickGridAdapter;
    private ImageView gridViewButton;

    /**
     * Cross-fades the grid against both lists over 750 ms. Showing fades the grid to 1 and the
     * lists to 0, and hiding does the reverse. The grid becomes VISIBLE when a show starts and
     * GONE only when a hide ends, so it stays on screen while fading out. The lists keep their
     * visibility and change only alpha, so at 0 they are still laid out beneath the grid.
     */
    private void toggleQuickGrid(boolean visible) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator quickgridAnimator = ObjectAnimator.ofFloat(quickGrid,
                View.ALPHA,
                visible ? 1.0f : 0.0f);

        ObjectAnimator channelListAnimator = ObjectAnimator.ofFloat(channelList,
                View.ALPHA,
                visible ? 0.0f : 1.0f);

        ObjectAnimator eventListAnimator = ObjectAnimator.ofFloat(eventList,
                View.ALPHA,
                visible ? 0.0f : 1.0f);

        animatorSet.playTogether(
                quickgridAnimator,
                channelListAnimator,
                eventListAnimator
        );

        if (visible)
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    quickGrid.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        else
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    quickGrid.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        animatorSet.setDuration(750).start();
    }


    /**
     * A true argument hides both lists and the grid button, and false shows them. Either way
     * retryScreen is closed; showError passes true and showChannels passes false.
     */
    private void setContentShown(boolean shown) {
        setChannelListVisible(!shown);
        setEventListVisible(!shown);
        gridViewButton.setVisibility(shown ? View.GONE : View.VISIBLE);
        retryScreen.hide();
    }

    /**
     * Inflates the layout and connects each view to its adapter and listener. It must run before
     * the presenter callbacks, which use the view and adapter fields it sets.
     */
    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(LayoutIds.fragment_tv_guide_listview, container, false);

        eventRetryScreen = new ErrorPanel(v.findViewById(Ids.tv_guide_event_retry_screen));
        progressBar = (ProgressBar) v.findViewById(Ids.tv_guide_list_progress);
        eventProgressBar = (ProgressBar) v.findViewById(Ids.tv_guide_event_list_progress);
        listGroup = (Group) v.findViewById(Ids.tv_guide_list_view_group);

        channelList = (RecyclerView) v.findViewById(Ids.tvGuideHorizontalChannelList);
        LinearLayoutManager channelListLayoutManager = new LinearLayoutManager(getActivity());
        channelListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelList.setLayoutManager(channelListLayoutManager);
        // The strip adapter starts with no channels; showChannels fills it.
        channelAdapter = new ChannelListAdapter(requireActivity(), null, null);
        channelList.setAdapter(channelAdapter);

        scrollStateListener = new ScrollStateListener(getContext());
        // The same ScrollStateListener instance goes to channelList here and to quickGrid below,
        // and onDestroyView passes it back to both. Keep all three in step.
        channelList.addOnScrollListener(scrollStateListener);

        channelAdapter.setClickListener(new BaseViewHolder.OnItemSelectedListener<ChannelViewHolder>() {
            @Override
            public boolean onItemLongSelect(ChannelViewHolder holder) {
                return false;
            }

            @Override
            public void onItemSelect(ChannelViewHolder holder) {
                // Records the tapped channel and its adapter position. selectChannel then checks
                // the id against getChannelIds and loads that channel's events.
                selectedChannelId = holder.item.getId();
                selectedChannelPosition = holder.getAdapterPosition();

                // reset scroll of event list
                eventList.getLayoutManager().scrollToPosition(0);

                selectChannel(selectedChannelId, selectedChannelPosition);
            }
        });

        eventList = (RecyclerView) v.findViewById(Ids.tv_guide_list);
        eventClickListener = new BaseViewHolder.OnItemSelectedListener<EventListAdapter.EventViewHolder>() {

            @Override
            public boolean onItemLongSelect(EventListAdapter.EventViewHolder holder) {
                return false;
            }

            @Override
            public void onItemSelect(EventListAdapter.EventViewHolder holder) {
                EventDto event = holder.event;
                openEvent(event);
            }
        };

        // Starts with an empty list, so the spinner has nothing to select until bouquet items are
        // added to bouquetAdapter.
        bouquetAdapter = new ArrayAdapter<>(requireActivity(), LayoutIds.list_item_bouquet, Ids.list_item_bouquet_name, new ArrayList<BouquetItem>());
        bouquetAdapter.setDropDownViewResource(LayoutIds.list_item_bouquet);

        // showEvents replaces this adapter each time events arrive. eventClickListener is kept as
        // a field so every new adapter gets the same click handling.
        eventAdapter = new EventListAdapter(eventClickListener);
        LinearLayoutManager eventListLayoutManager = new LinearLayoutManager(getActivity());
        eventListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventList.setLayoutManager(eventListLayoutManager);
        eventList.setAdapter(eventAdapter);

        bouquetSpinner = (Spinner) v.findViewById(Ids.tv_guide_channel_package_filter_spinner);
        bouquetSpinner.setAdapter(bouquetAdapter);
        bouquetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when no activity is attached, before analytics or the presenter
                // are touched.
                if (getActivity() == null) {
                    timber.log.Timber.d("Activity not attached");
                    return;
                }
                BouquetItem item = bouquetAdapter.getItem(position);
                // The chosen bouquet id is stored and sent to analytics, and channels are reloaded
                // through the presenter with the current genre and streaming filters.
                selectedBouquetId = item.getId();

                AnalyticsConfigHolder.getInstance().setBouquetProductCode(item.getId());

                presenter.loadChannels(getSelectedBouquetId(), selectedGenres, streamingOnly);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gridViewButton = (ImageView) v.findViewById(Ids.tv_guide_list_view_quick_channel_grid_button);
        gridViewButton.setOnClickListener(view -> {
            // The analytics event is sent on every tap, even when the grid is missing.
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Channels View Type", "Tv Guide");

            if (quickGrid == null)
                return;

            // GONE means the grid is hidden, so the tap shows it. Any other state hides it,
            // including a grid that is still VISIBLE while fading out, which starts another hide.
            toggleQuickGrid(quickGrid.getVisibility() == View.GONE);
        });

        quickGrid = (RecyclerView) v.findViewById(Ids.tv_guide_quick_grid);
        // The column count comes from an integer resource, so it can differ by configuration.
        GridLayoutManager quickGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(DimenIds.tv_guide_channel_selection_grid_count));
        quickGrid.setLayoutManager(quickGridLayoutManager);

        BaseViewHolder.OnItemSelectedListener quickGridClickListener = new BaseViewHolder.OnItemSelectedListener<QuickChannelAdapter.QuickChannelViewHolder>() {

            @Override
            public boolean onItemLongSelect(QuickChannelAdapter.QuickChannelViewHolder holder) {
                return false;
            }

            @Override
            public void onItemSelect(QuickChannelAdapter.QuickChannelViewHolder holder) {
                // The grid fades out first. Only a cell with an item then moves the strip
                // selection and scroll, and loads that channel.
                toggleQuickGrid(false);

                if (holder.item != null) {
                    // The quick-grid position is reused as the channel-strip position.
                    // showChannels gives both adapters the same list, which keeps the indices
                    // aligned.
                    int position = holder.getAdapterPosition();

                    channelAdapter.setSelectedPosition(position);
                    channelList.scrollToPosition(position);

                    selectChannel(holder.item.getId(), position);
                }
            }
        };
        quickGridAdapter = new QuickChannelAdapter(quickGridClickListener);
        quickGrid.setAdapter(quickGridAdapter);
        quickGrid.addOnScrollListener(scrollStateListener);

        // Enables onCreateOptionsMenu, which adds tv_guide_list_menu.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Finds the first event with isCurrentlyShowing, or index 0 if none matches, and scrolls the
     * list after the system long animation time. The delay lets the new adapter lay out first,
     * because the first and last visible positions read inside the Runnable come from the current
     * layout. Returns without scrolling on a null or empty list.
     */
    private void scrollToCurrentEvent(final List<EventDto> events) {
        if (events == null || events.isEmpty())
            return;

        int currentIndex = 0;
        for (int i = 0; i < events.size(); i++) {
            EventDto currentEvent = events.get(i);
            if (currentEvent.isCurrentlyShowing()) {
                currentIndex = i;
                timber.log.Timber.d("current [event: %s][index: %s]", currentEvent.getTitle(), i);
                break;
            }
        }

        final int targetIndex = currentIndex;

        eventList.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) eventList.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // max is the span between the visible indices; for example, rows 0 to 5 give 5.
                int max = lastVisible - firstVisible;

                int scrollPosition = targetIndex;
                int maxPosition = events.size();

                // When the target is already the first visible row, scrollPosition stays equal to
                // it.
                if (firstVisible != targetIndex) {
                    // The target event is not the first visible one

                    int extra = 0;
                    if (targetIndex > max) {
                        extra = targetIndex - lastVisible;
                        scrollPosition = lastVisible;
                    }

                    // Aims about one screen past the target, so that scrollToPosition, which
                    // scrolls only as far as needed to reveal a row, leaves the target near the
                    // top. With rows 0 to 5 visible, target 3 gives 3-0+5+0-1 = 7. Target 10 takes
                    // the branch above, with extra 5 and base 5, giving 5-0+5+5-1 = 14. Results
                    // past the end are clamped to the last event.
                    scrollPosition = scrollPosition - firstVisible + lastVisible + extra - 1;
                    if (scrollPosition >= maxPosition) {
                        scrollPosition = maxPosition - 1;
                    }
                }

                timber.log.Timber.d("scrolling() [max: %s] [scrollindex: %s] [firstVisible: %s] [lastvisible: %s] [scrollPosition: %s] [total: %s]",
                        max, targetIndex, firstVisible, lastVisible, scrollPosition, maxPosition);

                layoutManager.scrollToPosition(scrollPosition);
            }
        }, getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    /**
     * First marks position in the strip, then checks channelId against getChannelIds, which holds
     * at most the adapter's selected id. On a match, the adapter selects by id and the strip
     * scrolls to position. Otherwise, including a null id, the selection falls back to the first
     * channel and its id. loadEvents runs in both cases.
     */
    private void selectChannel(String channelId, int position) {
        channelAdapter.setSelectedPosition(position);

        ArrayList<String> currentlyShownIds = getChannelIds();

        selectedChannelId = channelId;

        if (channelId != null && currentlyShownIds != null && currentlyShownIds.contains(channelId)) {
            channelAdapter.selectChannelById(channelId);
            channelList.scrollToPosition(position);
        } else {
            // reset the selected index
            channelAdapter.setSelectedPosition(0);

            // scroll back to zero
            channelList.scrollToPosition(0);

            selectedChannelPosition = 0;
            selectedChannelId = channelAdapter.getSelectedId();
        }

        loadEvents();
    }

    private void setChannelListVisible(boolean visible) {
        channelList.setVisibility(visible ? View.VISIBLE : View.GONE);
        channelList.setAlpha(visible ? 1f : 0f);
    }

    private void setEventListVisible(boolean visible) {
        eventList.setVisibility(visible ? View.VISIBLE : View.GONE);
        eventList.setAlpha(visible ? 1f : 0f);
    }

    @Override
    protected ArrayList<String> getChannelIds() {

        // Holds only the selected channel's id, or nothing when there is no adapter or no
        // selection; it never returns null.
        ArrayList<String> result = new ArrayList<>();
        if (channelAdapter != null && channelAdapter.getSelectedId() != null)
            result.add(channelAdapter.getSelectedId());

        return result;
    }

    @Override
    protected boolean isGridMode() {
        // This fragment always reports list mode.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.tv_guide_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = buildView(inflater, container);
        initCommonViews(view);

        // A saved null id does not overwrite the field. Restoring happens before loadInitialData
        // so that showChannels can reselect the saved channel.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(selectedChannelKey) != null)
                selectedChannelId = savedInstanceState.getString(selectedChannelKey);
            // getInt gives 0 when the key is absent. This is the adapter position saved in
            // onSaveInstanceState.
            selectedChannelPosition = savedInstanceState.getInt(positionKey);
        }
        loadInitialData();
        return view;
    }

    @Override
    public void onDestroyView() {
        channelList.removeOnScrollListener(scrollStateListener);
        quickGrid.removeOnScrollListener(scrollStateListener);
        super.onDestroyView();
    }

    /**
     * Closes both retry panels and the event spinner, then shows the list. A null list with an
     * existing adapter only empties it. Otherwise a new adapter with the shared click listener
     * replaces the old one, and a non-empty list also triggers scrollToCurrentEvent.
     */
    @Override
    public void showEvents(List<EventDto> events) {
        retryScreen.hide();
        eventRetryScreen.hide();
        setEventListVisible(true);
        eventProgressBar.setVisibility(View.GONE);

        if (events == null && eventAdapter != null) {
            eventAdapter.setEvents(null);
            return;
        }

        eventAdapter = new EventListAdapter(eventClickListener);
        eventAdapter.setEvents(events);
        eventList.setAdapter(eventAdapter);

        if (events != null && events.size() > 0)
            scrollToCurrentEvent(events);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showEventsError(Throwable throwable) {
        // Only the event area switches to its error panel; the channel strip and its selection are
        // left as they are.
        eventProgressBar.setVisibility(View.GONE);
        setEventListVisible(false);
        showErrorState(eventRetryScreen, throwable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A non-null eventList means buildView has run, and buildView sets channelAdapter before
        // eventList. Before that nothing is saved, and onCreateView keeps the field defaults. The
        // saved position is the adapter's, not selectedChannelPosition.
        if (eventList != null) {
            outState.putString(selectedChannelKey, selectedChannelId);
            outState.putInt(positionKey, channelAdapter.getSelectedPosition());
        }
    }

    @Override
    public void setEventsLoading(boolean loading) {
        // The list is hidden while loading and shown again when loading ends. showEvents and
        // showEventsError also clear this spinner.
        eventProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        setEventListVisible(!loading);
    }

    @Override
    public void showError(Throwable error) {
        // The grid is hidden directly, without the fade, and eventRetryScreen is closed so that only
        // retryScreen shows.
        setContentShown(true);
        progressBar.setVisibility(View.GONE);
        eventProgressBar.setVisibility(View.GONE);
        listGroup.setVisibility(View.GONE);
        setEventListVisible(false);
        eventRetryScreen.hide();
        quickGrid.setVisibility(View.GONE);
        showRetryState(retryScreen, error);
    }

    @Override
    public void showProgress(boolean progress) {
        // Covers whole-screen loading: the main spinner and the list group swap visibility, the
        // event list follows the list group, and both retry panels are closed.
        timber.log.Timber.d("showProgress() called with: [show: %b]", progress);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        listGroup.setVisibility(progress ? View.GONE : View.VISIBLE);
        setEventListVisible(!progress);
        // Hides quickGrid directly, outside toggleQuickGrid, and leaves its alpha
        // unchanged.
        quickGrid.setVisibility(View.GONE);
        retryScreen.hide();
        eventRetryScreen.hide();
    }

    @Override
    protected void onDaySelected(int offset) {
        // Changing the day only closes the quick grid here; offset is not used in this method.
        toggleQuickGrid(false);
    }

    @Override
    public void showChannels(List<ChannelItem> list) {
        // Shows the content, hands the list to the strip and tries to restore selectedChannelId.
        // An empty id, or one that selectChannelById does not find, falls back to the first
        // channel. Events are then loaded for whatever is selected.
        setContentShown(false);
        progressBar.setVisibility(View.GONE);
        eventProgressBar.setVisibility(View.GONE);
        listGroup.setVisibility(View.VISIBLE);
        setEventListVisible(true);

        channelAdapter.setChannels(list);

        if (TextUtils.isEmpty(selectedChannelId) || !channelAdapter.selectChannelById(selectedChannelId)) {
            // reset the selected index
            channelAdapter.setSelectedPosition(0);

            // scroll back to zero
            channelList.scrollToPosition(0);

            selectedChannelPosition = 0;
            selectedChannelId = channelAdapter.getSelectedId();

        } else {
            selectedChannelPosition = channelAdapter.getSelectedPosition();

            // We want to scroll to the last selected channel
            channelList.scrollToPosition(selectedChannelPosition);
        }

        // The ids are read before loadEvents. An empty result means the adapter has no selected
        // id, as with an empty channel list, and the event list is then cleared directly through
        // showEvents(null).
        ArrayList<String> visibleIds = getChannelIds();
        loadEvents();

        if (visibleIds == null || visibleIds.size() == 0)
            showEvents(null);

        // The grid is filled last, with the same list as the strip, after the event load has
        // started.
        quickGridAdapter.setChannels(list);
    }
}
