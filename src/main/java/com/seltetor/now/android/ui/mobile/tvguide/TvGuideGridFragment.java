/*
 * Shows the TV guide as a grid of events that scrolls both ways, with a vertical channel list and
 * a horizontal time-of-day header kept in step with it. onCreateView builds the views and layout
 * managers first and the adapters after them. The three scrolling views pass their scroll deltas
 * to each other under the shared scrollSyncing flag, so a forwarded scroll is not sent back.
 * Channels arrive through showChannels, and showEvents rebuilds the grid index from the stored
 * channel list. The current-time line is placed at 6 dp per minute of the day and is recomputed
 * after scrolls, channel loads and day changes.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.channels.adapters.ChannelGridAdapter;
import com.seltetor.now.android.channels.adapters.TimeOfDayAdapter;
import com.seltetor.now.android.tvguide.EpgGridAdapter;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.utils.ViewUtils;
import com.ralvorix.gridlayoutmanager.GridIndex;
import com.ralvorix.gridlayoutmanager.GridLayoutManager;

import app.network.di.AnalyticsConfigHolder;

import org.threeten.bp.temporal.ChronoField;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TvGuideGridFragment extends BaseTvGuideFragment {

    private RecyclerView gridView;
    private RecyclerView channelsView;
    private RecyclerView timeOfDayView;
    private TvGuideAdapter gridAdapter;
    private ChannelGridAdapter channelAdapter;
    private View timeIndicator;
    private Group timeIndicatorGroup;
    private Group viewingGroup;
    private ProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the channels last passed to showChannels. showEvents builds the grid rows from this
     * list, so the grid has no rows until channels arrive.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    // Guards against feedback loops while the grid, channel list and time header scroll each other
    private boolean scrollSyncing = false;

    // Keeps the channel list and time header in step with the grid
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Sends the grid's vertical movement to the channel list and its horizontal movement to
        // the time header. While the flag is set, their listeners return at once, so the grid is
        // not scrolled a second time.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (scrollSyncing)
                return;
            scrollSyncing = true;
            channelsView.scrollBy(0, dy);
            timeOfDayView.scrollBy(dx, 0);
            scrollSyncing = false;

            updateTimeIndicator();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Events are fetched only once the grid comes to rest, not on every scrolled pixel.
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
                loadEvents();
        }
    };

    /**
     * Needs createGridView to have run first, because it uses the recycler views,
     * gridLayoutManager and bouquetSpinner set up there.
     */
    private void setupAdapters() {

        // gridAdapter must exist before showEvents runs, because showEvents hands it the new index
        // and attaches it to the grid. The empty event list leaves the grid empty until data
        // arrives.
        gridAdapter = new TvGuideAdapter(getActivity());
        showEvents(new ArrayList<>());

        channelAdapter = new ChannelGridAdapter();
        channelsView.setAdapter(channelAdapter);

        TimeOfDayAdapter timeOfDayAdapter = new TimeOfDayAdapter();
        timeOfDayView.setAdapter(timeOfDayAdapter);

        gridView.addOnScrollListener(scrollListener);

        // The bouquet list starts empty, and the same item layout serves the closed spinner and
        // its drop-down rows.
        bouquetAdapter = new ArrayAdapter<BouquetItem>(
                getActivity(),
                LayoutIds.list_item_bouquet,
                Ids.list_item_bouquet_name,
                new ArrayList<>());
        bouquetAdapter.setDropDownViewResource(LayoutIds.list_item_bouquet);
        bouquetSpinner.setAdapter(bouquetAdapter);
        bouquetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection callbacks can arrive while the fragment has no host activity. Those
                // are ignored, so no reload starts without one.
                if (isDetached() || !isAdded()) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }
                BouquetItem selectedBouquet = bouquetAdapter.getItem(position);
                Timber.d("Package spinner changed : %s", selectedBouquet.getTitle());
                // Stores the choice, passes its id to the analytics config and reloads channels
                // with the current genre and streaming-only filters.
                selectedBouquetId = selectedBouquet.getId();
                AnalyticsConfigHolder.getInstance().setBouquetProductCode(selectedBouquet.getId());
                presenter.loadChannels(getSelectedBouquetId(), selectedGenres, streamingOnly);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private View createGridView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(LayoutIds.fragment_tv_guide_grid, container, false);
        gridView = (RecyclerView) rootView.findViewById(Ids.TvGuideView);
        channelsView = (RecyclerView) rootView.findViewById(Ids.TvGuideChannels);
        timeOfDayView = (RecyclerView) rootView.findViewById(Ids.TvGuideTimeOfDay);
        timeIndicatorGroup = rootView.findViewById(Ids.tv_guide_current_time_indicator_group);
        timeIndicator = rootView.findViewById(Ids.tvGuideTimeIndicator);
        viewingGroup = rootView.findViewById(Ids.tv_guide_viewing_group);
        progressBar = rootView.findViewById(Ids.tv_guide_grid_progress);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        gridLayoutManager = new GridLayoutManager(displayMetrics);
        // A day has 1440 minutes, so at 6 per minute the cross size is 1440 × 6 = 8640.
        gridLayoutManager.setStripSize(75);
        gridLayoutManager.setCrossSize(8640); // 6 dp per minute of the day
        // The layout manager reports absolute offsets, so each follower is scrolled by the gap to
        // its own current offset. For example, offsetY 300 with the channel list at 120 scrolls
        // the list by 180.
        gridLayoutManager.setOffsetListener((offsetX, offsetY) -> {
            // The previous flag value is restored instead of cleared. If this callback runs inside
            // a scroll another listener is already forwarding, the guard then stays on for the
            // rest of that scroll.
            boolean wasSyncing = scrollSyncing;
            scrollSyncing = true;

            int currentVerticalOffset = channelsView.computeVerticalScrollOffset();
            channelsView.scrollBy(0, offsetY - currentVerticalOffset);

            int currentHorizontalOffset = timeOfDayView.computeHorizontalScrollOffset();
            timeOfDayView.scrollBy(offsetX - currentHorizontalOffset, 0);

            scrollSyncing = wasSyncing;

            // update indicator
            updateTimeIndicator();
        });
        // A separate pool keeps up to 50 spare grid views of view type 0 for reuse.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(0, 50);
        gridView.setRecycledViewPool(pool);

        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(gridLayoutManager);

        LinearLayoutManager channelLayoutManager = new LinearLayoutManager(getActivity());
        channelLayoutManager.setOrientation(RecyclerView.VERTICAL);
        channelsView.setLayoutManager(channelLayoutManager);
        // When the user scrolls the channel list, its vertical delta goes to the grid. The grid's
        // own listener returns early while the flag is set.
        channelsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrollSyncing)
                    return;
                scrollSyncing = true;
                gridView.scrollBy(0, dy);
                scrollSyncing = false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        LinearLayoutManager timeOfDayLayoutManager = new LinearLayoutManager(getActivity());
        timeOfDayLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        timeOfDayView.setLayoutManager(timeOfDayLayoutManager);
        timeOfDayView.setClipToPadding(false);
        // Header scrolls move the grid horizontally. The indicator is updated here because the
        // flag mutes the grid's listener during that scroll.
        timeOfDayView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrollSyncing)
                    return;
                scrollSyncing = true;
                gridView.scrollBy(dx, 0);
                scrollSyncing = false;
                updateTimeIndicator();
            }
        });


        // Assigned here so setupAdapters, which runs later in onCreateView, can attach the bouquet
        // adapter.
        bouquetSpinner = rootView.findViewById(Ids.tv_guide_channel_package_filter_spinner);
        // Without this call, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Runs only for today (selected day 0). Other days keep their current horizontal position.
     */
    private void scrollToCurrentTime() {
        if (getSelectedDay() != 0) {
            return;
        }

        // half an hour before now, at 6 dp per minute
        int minutes = org.threeten.bp.ZonedDateTime.now().get(ChronoField.MINUTE_OF_DAY);
        // For example, at 14:00 the minute of day is 840, which gives 810 minutes and 4860 dp.
        // Before 00:30 the result is negative and scrolls back toward the start of the day.
        minutes = minutes - 30;
        minutes = minutes * 6;

        int pixels = ViewUtils.dpToPx(getContext(), minutes);

        // scrollBy is relative, so the header's current offset is subtracted to land on the
        // target. The header's listener then moves the grid by the same delta.
        int rawOffset = timeOfDayView.computeHorizontalScrollOffset();
        int delta = pixels - rawOffset;

        timeOfDayView.scrollBy(delta, 0);
    }

    private void showErrorToast(Throwable t) {
        // The fragment may be detached when an error arrives, and then no toast is shown.
        if (getContext() == null)
            return;
        Toast.makeText(getContext(), getString(Strings.tv_guide_generic_error, t.toString()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Places the current-time line at the current minute of the day, converted at 6 dp per minute,
     * minus how far the time header has scrolled, so the line stays over the matching time.
     */
    private void updateTimeIndicator() {
        long selectedDay = getSelectedDay();
        boolean isToday = selectedDay == 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) timeIndicator.getLayoutParams();

        int minutes = org.threeten.bp.ZonedDateTime.now().get(ChronoField.MINUTE_OF_DAY);
        int pixels = ViewUtils.dpToPx(getContext(), minutes * 6);
        int offset = timeOfDayView.computeHorizontalScrollOffset();
        // For example, at 10:00 the time is 3600 dp in. If the header has scrolled by the pixel
        // value of 3400 dp, the margin is 200 dp in pixels.
        marginLayoutParams.leftMargin = pixels - offset;
        timeIndicator.setLayoutParams(marginLayoutParams);


        // The line is shown only for today, when it is not left of the visible area and channels
        // are present. INVISIBLE keeps its space in the layout.
        boolean visible = isToday &&
                marginLayoutParams.leftMargin >= 0 &&
                channelAdapter.getItemCount() > 0;

        timeIndicatorGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: views and layout managers come first, then the inherited initViews and
        // setupListeners, then the adapters and scroll listener that depend on them.
        View view = createGridView(inflater, container);
        initViews(view);
        setupListeners();
        setupAdapters();
        return view;
    }

    @Override
    protected boolean isGridMode() {
        return true;
    }

    /**
     * Collects the ids of the channel rows now visible in the channel list. For example, first
     * visible 3 and last visible 9 give positions 3 to 9. With no child views or no visible
     * position the list is empty, and the end is capped at the adapter's item count.
     */
    @Override
    protected ArrayList<String> getChannelIds() {
        ArrayList<String> channelIds = new ArrayList<>();
        int count = channelsView.getChildCount();
        final int itemCount = channelAdapter.getItemCount();
        int from = 0;
        int to = 0;
        if (count != 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) channelsView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION)
                return channelIds;
            int items = layoutManager.findLastVisibleItemPosition() - first + 1;
            from = Math.max(first, 0);
            to = Math.min(first + items, itemCount);
        }

        for (int i = from; i < to; i++) {
            channelIds.add(channelAdapter.getChannelId(i));
        }
        return channelIds;
    }

    @Override
    public void showEvents(List<EventDto> events) {
        Timber.d("showEvents() called with: [channels: %d] [events: %d ]", channels.size(), events.size());
        // The cells come from the stored channels paired with these events. One GridIndex goes to
        // both the adapter and the layout manager, so the cells bound and the cells laid out
        // match.
        EpgGridAdapter epgGridAdapter = new EpgGridAdapter(channels, events);
        GridIndex gridIndex = new GridIndex<>();
        gridIndex.setSource(epgGridAdapter);
        gridAdapter.setEvents(gridIndex);
        gridLayoutManager.setCellIndex(gridIndex);

        // Setting the adapter again rebinds the grid from the new index.
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void showEventsError(Throwable t) {
        showErrorToast(t);
    }

    @Override
    public void setEventsLoading(boolean loading) {}

    @Override
    public void showError(Throwable t) {
        // Hides the progress bar, the content and the time line, then hands the error to the retry
        // screen.
        progressBar.setVisibility(View.GONE);
        viewingGroup.setVisibility(View.INVISIBLE);
        timeIndicatorGroup.setVisibility(View.INVISIBLE);

        showRetryState(retryScreen, t);
    }

    @Override
    public void showProgress(boolean show) {
        // Content and the time line are hidden while loading, and retry stays disabled until
        // loading ends.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        timeIndicatorGroup.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        viewingGroup.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

        retryScreen.setRetryEnabled(!show);
    }

    @Override
    protected void onDaySelected(int position) {
        // The time line's visibility depends on the selected day, so it is recomputed on a day
        // change.
        updateTimeIndicator();
    }

    @Override
    public void showChannels(List<ChannelItem> channelItems) {
        Timber.d("showChannels() called with: [channels: %d]", channelItems.size());

        // Loads the events once the channel list first scrolls, then detaches itself
        channelsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                loadEvents();
                channelsView.removeOnScrollListener(this);
            }
        });

        progressBar.setVisibility(View.INVISIBLE);
        viewingGroup.setVisibility(View.VISIBLE);
        timeIndicatorGroup.setVisibility(View.VISIBLE);

        // Retry is turned off once channels have arrived.
        retryScreen.setRetryEnabled(false);

        // Must be assigned before showEvents, which builds its rows from this field. Old events
        // are cleared until loadEvents returns new ones.
        channels = channelItems;
        channelAdapter.submitList(channelItems);
        showEvents(new ArrayList<>());

        // With no channels, the three lists are hidden and the no-channels state takes their
        // place. Otherwise the retry screen is dismissed.
        if (channelItems.isEmpty()) {
            gridView.setVisibility(View.INVISIBLE);
            timeOfDayView.setVisibility(View.INVISIBLE);
            channelsView.setVisibility(View.INVISIBLE);
            showNoChannelsState(retryScreen);
        } else {
            gridView.setVisibility(View.VISIBLE);
            timeOfDayView.setVisibility(View.VISIBLE);
            channelsView.setVisibility(View.VISIBLE);
            retryScreen.hide();
        }
        // The view jumps to the current time before the line is placed, so the line is computed
        // against the new scroll offset.
        scrollToCurrentTime();
        updateTimeIndicator();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the TV guide menu items after whatever the base class added.
        inflater.inflate(MenuIds.dstv_tab_tvguide_menu, menu);
    }


}
