/*
 * Lists live TV channels under genre tabs and starts playback, casting or remote recording from a
 * tapped channel. onCreateView builds the views and calls observeViewModels, which creates the EPG
 * and recording view models and observes channel, section and recording states; the tab listener
 * feeds the chosen section back into the EPG view model. A tap casts the channel when the cast
 * presenter is connected, and otherwise fetches the channel EPG for an ad request before local
 * playback. A long tap shows event info in grid layouts and starts a remote recording in list
 * layouts. Alert dialogs share one field, and the RxJava 1 and 2 subscriptions are released in
 * onStop and onDestroy.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.epg.EpgViewModel;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.watermark.WatermarkTokenService;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.pojos.RemoteRecordingItem;
import com.seltetor.now.android.pojos.WatermarkAccessToken;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.EventItems;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.presentation.cast.CastContract;
import com.seltetor.now.android.presentation.cast.CastPresenter;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.EligibilityViewHelper;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.StyleRes;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.settings.ManageDevicesActivity;
import com.seltetor.now.android.ui.mobile.tvguide.RemoteRecordingInfoDialog;
import com.seltetor.now.android.ui.mobile.tvguide.DecoderSelectionDialog;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import app.network.di.NetworkModule;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelsFragment extends Fragment implements CastContract.View {
    /**
     * Each new alert dialog passes through dismissDialog before it is stored here, so a dialog
     * that is showing is closed before a new one replaces it.
     */
    private AlertDialog dialog;
    private RecyclerView channelList;
    private ChannelAdapter adapter;

    private TextView noDataText;
    private View progressBar;
    private ErrorPanel errorScreen;

    /**
     * This is assigned in observeViewModels, which onCreateView calls, so the retry and tab
     * listeners that use it must not fire before the view exists.
     */
    private EpgViewModel channelsViewModel;
    private com.seltetor.now.android.presentation.widgets.RemoteRecordingViewModel remoteRecordingViewModel;
    private TabLayout genreTabs;

    /**
     * This is the RxJava 1 subscription of the smartcard-linking request started from
     * showAddSmartCardDialog; cancelSmartcardLinking unsubscribes and clears it before each new
     * request.
     */
    private Subscription linkSubscription = null;
    /**
     * This holds the channel EPG fetch from playChannel; onStop unsubscribes it while it is still
     * active.
     */
    Subscription eventSubscription = null;
    /**
     * This stays null when createCastContext returns null in onCreate, so each use checks it
     * first.
     */
    private CastContract.Presenter castPresenter;
    private WatermarkTokenService tokenService;
    private AppPreferences settings;
    /**
     * onDestroy clears this container of RxJava 2 watermark fetches; clear disposes the fetches it
     * holds but leaves the container usable.
     */
    private final io.reactivex.disposables.CompositeDisposable watermarkDisposables = new io.reactivex.disposables.CompositeDisposable();


    /**
     * Retry shows progress, asks the view model to reload sections and hides the panel; the
     * observers then replace the progress with data or a new error.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress(true);
            channelsViewModel.refreshSections();
            errorScreen.hide();
        }
    };


    /**
     * Casting is chosen only when a presenter exists and reports a connection; otherwise the
     * channel plays locally after its EPG is fetched. The card click is tracked on both paths
     * right away, before the asynchronous fetch or cast finishes.
     */
    private void playChannel(ChannelItem channel) {
        ServiceModule appManager = AppComponents.getAppManager();

        if (castPresenter != null && castPresenter.isConnected()) {
            final VideoMetadata videoMetadata = appManager.getVideoMetadataMapper().toChannelMetadata(channel);
            // Live items with captions on need a watermark token before casting; everything else
            // is cast with an empty token.
            if (videoMetadata.isLiveFlag() && settings.isCaptionsOn()) {
                fetchWatermarkAndCast(videoMetadata.getExtendedManItemId(), videoMetadata);
            } else {
                castMedia(videoMetadata, "");
            }
        } else {
            // When the channel, its current event or its tag is missing, an empty code is sent,
            // and the repository result or error is still handled below.
            String channelCode = "";
            if (channel != null && channel.getCurrentEvent() != null && channel.getCurrentEvent().getChannelTag() != null) {
                channelCode = channel.getCurrentEvent().getChannelTag();
            }

            // The fetch runs on the io scheduler and delivers on the main thread, where the
            // navigator and Toast are used.
            eventSubscription= appManager.getEpgRepository().getChannelEpg(channelCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(eventItemsResponse -> {
                        List<EventItems> items = new ArrayList<>();
                        if (eventItemsResponse != null && eventItemsResponse.getData() != null) {
                            items = eventItemsResponse.getData().getItems();
                        }
                        // Only the first EPG item's ad request is used; a response with no data
                        // gives the empty list, and then null, so the channel plays without ads.
                        playChannelWithAds(items.isEmpty() ? null : items.get(0).getAdRequest(), channel, appManager);

                    }, e -> {
                        timber.log.Timber.e(e);
                        // A failed EPG fetch is logged but does not block playback; the channel
                        // plays without an ad request.
                        playChannelWithAds(null, channel, appManager);
                    });
        }
        AppComponents.getAppManager().requireTrackingManager().onChannelCardClicked(channel, buildTrackingData());
    }

    /**
     * The view models are scoped to this fragment, so they outlive configuration changes. The
     * observers use the view lifecycle owner, so they are removed when the view is destroyed and
     * registered again on the next onCreateView.
     */
    private void observeViewModels() {
        channelsViewModel = new ViewModelProvider(this).get(EpgViewModel.class);
        channelsViewModel.setSelectedSectionOnly(true);

        remoteRecordingViewModel = new ViewModelProvider(this).get(com.seltetor.now.android.presentation.widgets.RemoteRecordingViewModel.class);
        channelsViewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), channelsState -> {
            List<ChannelItem> channelItems = channelsState.getChannels();
            // Loading takes precedence over data. Once loading ends, a channel list takes
            // precedence over an error, and a state with neither leaves the current list on
            // screen.
            if (channelsState.isLoading()) {
                showProgress(true);
            } else {
                showProgress(false);
                if (channelItems != null) {
                    showChannels(channelItems);
                } else {
                    Throwable error = channelsState.getError();
                    if (error != null) {
                        showError(error);
                    }
                }
            }
        });

        channelsViewModel.getSections().observe(getViewLifecycleOwner(), state -> {
            Pair<List<EpgSection>, EpgSection> sections = state.getSections();
            // An error and sections can arrive together: the error panel is applied first, then
            // updateGenreTabs hides it again while it updates the tabs.
            Throwable e = state.getError();
            if (e != null) {
                showError(e);
            }
            if (sections != null) {
                setTabsVisible(true);
                updateGenreTabs(
                        sections.first,
                        sections.second
                );
            } else {
                // When sections are null the tab strip is hidden rather than left showing old
                // tabs.
                setTabsVisible(false);
            }
        });


        remoteRecordingViewModel.getRecordingLiveData().observe(getViewLifecycleOwner(), new Observer<DataState<RemoteRecordingItem>>() {
            @Override
            public void onChanged(DataState<RemoteRecordingItem> remoteRecDataState) {
                // A null state, or a state without an item, throws on the main thread, so every
                // emission must carry a recording item.
                if (remoteRecDataState == null) {
                    throw new IllegalStateException("Cannot pass an empty state");
                }
                RemoteRecordingItem remoteRecordingItem = remoteRecDataState.getData();
                if (remoteRecordingItem == null) {
                    throw new IllegalStateException("Cannot pass an empty data state");
                }
                Throwable e = remoteRecDataState.getException();
                com.seltetor.now.android.repository.realm.data.EpgEvent epgEvent = remoteRecordingItem.getEvent();
                // Errors are reported only when an event is also present. State 5 and unlisted
                // states show the resolved error message, and state 1 shows a fixed server-error
                // text; the title is the event synopsis except in the last branch, which uses the
                // generic error title.
                if (e != null && epgEvent != null) {
                    if (remoteRecordingItem.getState() == 5) {
                        final String errorMsg = ErrorHandler.resolveErrorMessage(e, requireContext());
                        showDialog(errorMsg, epgEvent.getSynopsis());
                    } else if (remoteRecordingItem.getState() == 1) {
                        showDialog(getString(Strings.server_error_setting_remote_recording), epgEvent.getSynopsis());
                    } else {
                        final String errorMsg = ErrorHandler.resolveErrorMessage(e, requireContext());
                        showDialog(errorMsg, getString(Strings.generic_error));
                    }
                    // Returning here skips the loading and decoder handling below for every error
                    // state.
                    return;
                }

                if (remoteRecordingItem.getState() == 4) {
                    setRecordingLoading(true);
                } else {
                    setRecordingLoading(false);
                }

                // State 2 chooses what to do from the decoder list. No decoders opens the info
                // dialog with the device flagged off. One decoder records directly only when it is
                // online, active and carries the channel, and otherwise the dialog shows which
                // checks failed. Two or more decoders open the selection dialog.
                if (remoteRecordingItem.getState() == 2) {
                    List<LinkedSmartcardsResponse> linkedSmartcards = remoteRecordingItem.getDecoders();
                    if (linkedSmartcards == null || linkedSmartcards.isEmpty()) {
                        showRemoteRecordingDialog(false, true, true);
                        return;
                    }

                    if (linkedSmartcards.size() == 1) {
                        LinkedSmartcardsResponse decoder = linkedSmartcards.get(0);
                        boolean isDecoderOn = decoder.getDecoderOnline();
                        boolean isDecoderActive = decoder.getIsActive();
                        boolean isChannelAuthorised = decoder.getChannelInBouquet();
                        if (isChannelAuthorised && isDecoderOn && isDecoderActive) {
                            remoteRecordingViewModel.loadLinkedSmartcards(decoder);
                        } else {
                            showRemoteRecordingDialog(isDecoderOn, isChannelAuthorised, isDecoderActive);
                        }
                    } else {
                        DecoderSelectionDialog.newInstance(linkedSmartcards).show(getChildFragmentManager(), "RemoteRecordingDialog");
                    }
                }

                // State 3 shows the response message under the heading followed by a space and the
                // synopsis; with no event the title is the heading plus a trailing space.
                if (remoteRecordingItem.getState() == 3) {
                    timber.log.Timber.d("Remote Recording successful");
                    RemoteRecordResponse recordResponse = remoteRecordingItem.getRecordResponse();
                    String epgEventName = epgEvent != null ? epgEvent.getSynopsis() : "";
                    showDialog(recordResponse.getMessage(), getString(Strings.remote_recording_heading) + " " + epgEventName);
                }

            }
        });
    }

    /**
     * The eligibility view and the error panel are hidden and the list made visible before the new
     * items go to the adapter, whose empty-state observer is registered in onCreateView.
     */
    private void showChannels(List<ChannelItem> channelItems) {
        timber.log.Timber.d("showChannelsWithEvents");
        showEligibility(false);
        errorScreen.hide();
        channelList.setVisibility(View.VISIBLE);
        adapter.submitList(channelItems);
    }

    /**
     * getView is null before onCreateView returns and after the view is destroyed, so the helper
     * is called only when a view exists.
     */
    private void showEligibility(boolean show) {
        timber.log.Timber.d("showEligibility() called with: show = [%s]", show);
        final View v = getView();
        if (v != null) {
            EligibilityViewHelper.setEligibilityVisible(v, show);
        }
    }

    /**
     * Unlike showError, the retry button here launches the given intent instead of reloading
     * sections; that listener stays in place until another call replaces it.
     */
    private void showActionError(String title, String message, Intent intent) {
        showProgress(false);
        errorScreen.setAlertIconText(title);
        errorScreen.setRetryMessage(message);
        errorScreen.setRetryClickListener(view -> startActivity(intent));
        errorScreen.showError();
    }

    /**
     * Once the fragment is detached or being removed this does nothing, so no panel or intent is
     * set up.
     */
    private void showDeviceLimitError(String title, String message) {
        if (!isDetached() && !isRemoving()) {
            final Intent intent = new Intent(getActivity(), ManageDevicesActivity.class);
            showActionError(title, message, intent);
        }
    }

    private void showErrorIfAttached(String title, String message) {
        if (!isDetached() && !isRemoving()) {
            showError(title, message);
        }
    }

    private void setTabsVisible(boolean visible) {
        if (visible) {
            genreTabs.setVisibility(View.VISIBLE);
        } else {
            genreTabs.setVisibility(View.GONE);
        }
    }

    /**
     * The navigator returns false when it cannot play the channel, and a long toast is shown
     * instead.
     */
    private void playChannelWithAds(AdRequestModel adRequestModel, ChannelItem channel, ServiceModule appManager) {
        if (!appManager.getNavigator(requireActivity()).playChannel(channel, buildTrackingData(), adRequestModel)) {
            Toast.makeText(requireActivity(), Strings.tv_guide_no_channels, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, and its one button dismisses it.
     * Note that the message comes first and the title second in the parameters.
     */
    private void showDialog(String message, String title) {

        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity(), StyleRes.AppCompatAlertDialogStyle);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton(Strings.ok, (dialog, whichButton) -> dialog.dismiss());

        dismissDialog();
        dialog = alert.create();

        dialog.show();
    }

    private void setRecordingLoading(boolean isRecording) {

    }

    /**
     * Tabs are rebuilt only when the count differs or a non-null section differs from its tab's
     * tag. For example, three tabs and three equal sections leave the strip and its selection as
     * they are. This matters because adding a selected tab fires the tab listener, which calls
     * selectSection again.
     */
    private void updateGenreTabs(List<EpgSection> sections, EpgSection selected) {
        errorScreen.hide();

        boolean updateTabs = false;
        final int currentTabCount = genreTabs.getTabCount();
        if (currentTabCount != sections.size()) {
            updateTabs = true;
        } else {
            for (int i = 0; i < currentTabCount; i++) {
                TabLayout.Tab tab = genreTabs.getTabAt(i);
                if (tab != null) {
                    EpgSection tabSection = (EpgSection) tab.getTag();
                    final EpgSection section = sections.get(i);

                    // Null sections and missing tabs are skipped in the comparison, so neither
                    // alone forces a rebuild.
                    if (section != null && !Objects.equals(tabSection, section)) {
                        updateTabs = true;
                        break;
                    }
                }
            }
        }

        if (updateTabs) {
            genreTabs.removeAllTabs();
            for (EpgSection section : sections) {
                final String selectedTitle = section.getName();
                final TabLayout.Tab tab = genreTabs.newTab();
                tab.setText(section.getName());
                tab.setTag(section);
                // The selected tab is matched by section name, not by identity, so selected must
                // be non-null whenever there are sections to add.
                boolean isSelected = TextUtils.equals(selectedTitle, selected.getName()) ;
                genreTabs.addTab(tab, isSelected);
            }
        }
    }

    /**
     * When no request is running this does nothing, and clearing the field means a second call
     * also does nothing.
     */
    private void cancelSmartcardLinking() {
        timber.log.Timber.d("Stopping linking smartcard subscription");
        if (linkSubscription != null) {
            linkSubscription.unsubscribe();
            linkSubscription = null;
        }
    }

    private void showRemoteRecordingDialog(boolean isDeviceOn, boolean isChannelAuthorised, boolean isDecoderActive) {
        RemoteRecordingInfoDialog
                .newInstance(isDeviceOn, isChannelAuthorised, isDecoderActive)
                .show(getChildFragmentManager(), "RemoteRecordingDialog");
    }

    /**
     * This resets the retry listener to reloading sections, which replaces any intent listener
     * left by showActionError.
     */
    private void showError(String title, String message) {
        showProgress(false);
        errorScreen.setAlertIconText(title);
        errorScreen.setRetryMessage(message);
        errorScreen.setRetryClickListener(retryClickListener);
        errorScreen.showError();
    }

    /**
     * Showing progress also hides the error panel; hiding progress leaves the panel as it is.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            errorScreen.hide();
        }
    }

    /**
     * Playback starts at zero offset, and the token is empty when no watermark was fetched.
     */
    private void castMedia(VideoMetadata data, String token) {
        castPresenter.loadRemoteMedia(org.threeten.bp.Duration.ZERO, data, buildTrackingData(), token);
    }

    /**
     * Only a showing dialog is dismissed and cleared. A created dialog that is not showing stays in
     * the field.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A null quality setting is sent as an empty string. An empty item id shows the unavailable
     * dialog without a request. Otherwise the token request runs on io and times out after 6000
     * ms, and its result returns on the main thread. A null access token, a timeout and any other
     * error all end in the same dialog.
     */
    private void fetchWatermarkAndCast(String manId, VideoMetadata metadata) {
        String quality = Optional.ofNullable(settings.getSelectedQuality()).orElse("");
        if (TextUtils.isEmpty(manId)) {
            showDialog(getString(Strings.cast_unavailable_message), getString(Strings.cast_unavailable_title));
            return;
        }

        watermarkDisposables.add(tokenService.fetchAccessToken(manId, quality)
                .timeout(6000L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<WatermarkAccessToken>() {
                    @Override
                    public void onSuccess(WatermarkAccessToken token) {
                        String accessToken = token.getAccess_token();
                        if (accessToken != null) {
                            castMedia(metadata, accessToken);
                        } else {
                            showDialog(getString(Strings.cast_unavailable_message), getString(Strings.cast_unavailable_title));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showDialog(getString(Strings.cast_unavailable_message), getString(Strings.cast_unavailable_title));
                    }
                }));
    }

    /**
     * The id is fixed. The type is the selected tab's section name, and it is set only when the
     * tabs exist and one is selected, since the position is -1 when none is.
     */
    private AnalyticsListener.RequestParamsBuilder buildTrackingData() {
        AnalyticsListener.RequestParamsBuilder requestParamsBuilder = new AnalyticsListener.RequestParamsBuilder();
        requestParamsBuilder.setId("Live TV");
        if (genreTabs != null) {
            int index = genreTabs.getSelectedTabPosition();
            if (index >= 0) {
                TabLayout.Tab tab = genreTabs.getTabAt(index);
                EpgSection section = (EpgSection) tab.getTag();
                requestParamsBuilder.setType(section.getName());
            }
        }
        return requestParamsBuilder;
    }

    /**
     * These services are fetched before onCreateView, so the playback and cast paths find them
     * set. The cast presenter stays null when no cast context is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceModule appManager = AppComponents.getAppManager();
        tokenService = appManager.createWatermarkRepository();
        settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();

        com.google.android.gms.cast.framework.CastContext castContext = appManager.createCastContext();
        if (castContext != null) {
            castPresenter = new CastPresenter(castContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_livetvchannels, container, false);
        View errorScreenView = rootView.findViewById(Ids.channels_retry_screen_mobile);
        progressBar = rootView.findViewById(Ids.events_loading_progressbar);

        errorScreen = new ErrorPanel(errorScreenView);
        errorScreen.setAlertIconText(getString(Strings.live_tv));
        errorScreen.setRetryClickListener(retryClickListener);

        Context context = rootView.getContext();

        channelList = rootView.findViewById(Ids.channel_list);
        noDataText = rootView.findViewById(Ids.tv_no_data);

        boolean isMultiColumn;

        LinearLayoutManager layoutManager;
        // The span count comes from a resource, so it can change with the screen configuration. A
        // value of 1 or less gives a vertical list with dividers, and 3, for example, gives a
        // three-column grid with row dividers. isMultiColumn also decides what a long tap does.
        int spanCount = context.getResources().getInteger(DimenIds.live_tv_channel_row_count);
        if (spanCount <= 1) {
            isMultiColumn = false;
            layoutManager = new LinearLayoutManager(context);
            DividerItemDecoration dividerDecoration = new DividerItemDecoration(
                    channelList.getContext(),
                    androidx.recyclerview.widget.LinearLayoutManager.VERTICAL);
            channelList.addItemDecoration(dividerDecoration);
        } else {
            isMultiColumn = true;
            layoutManager = new GridLayoutManager(context, spanCount);
            com.seltetor.now.android.presentation.widgets.ChannelRowDividerDecoration rowDivider = new com.seltetor.now.android.presentation.widgets.ChannelRowDividerDecoration(requireActivity());
            channelList.addItemDecoration(rowDivider);
        }

        genreTabs = rootView.findViewById(Ids.channels_tabs_genres);
        // Selecting a tab sends its section, taken from the tag set in updateGenreTabs, to the
        // view model and records its name for tracking.
        genreTabs.addOnTabSelectedListener(new LoggingTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                timber.log.Timber.d("onTabSelected - %s - %s - %s", tab.getPosition(), tab.getText(), tab.getTag());
                EpgSection section = (EpgSection) tab.getTag();
                channelsViewModel.selectSection(section);
                AppComponents.getAppManager().requireTrackingManager().setSection(section.getName());
            }
        });

        channelList.setLayoutManager(layoutManager);
        adapter = new ChannelAdapter(context, isMultiColumn);
        // A tap plays the channel held by the tapped view holder.
        adapter.setSelectListener(new ItemActionListener<LiveTvEventViewHolder>() {
            @Override
            public void onItemClick(LiveTvEventViewHolder holder) {
                playChannel(holder.channel);
            }

            @Override
            public boolean onItemLongClick(LiveTvEventViewHolder viewHolder) {
                return false;
            }
        });
        // What the long-select path does depends on the layout: grids show extended event info
        // with a play action, and lists start a remote recording of the current event.
        adapter.setLongSelectListener(new ItemActionListener<LiveTvEventViewHolder>() {
            @Override
            public void onItemClick(LiveTvEventViewHolder holder) {
                if (isMultiColumn) {
                    if (holder.eventTitle != null && !TextUtils.isEmpty(holder.eventTitle.getText())) {
                        AppComponents.getAppManager().requireTrackingManager()
                                .trackClick(holder.eventTitle.getText().toString(), "More Info", "Live TV");
                    }

                    // In the info sheet, the play action plays the channel in the same way as a
                    // plain tap.
                    ExtendedEventInfoFragment.showEventInfo(getChildFragmentManager(), holder.channel, false, true, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playChannel(holder.channel);
                        }
                    });
                } else {
                    timber.log.Timber.d("onSelected - Remote Recording");
                    EventDto currentEvent = holder.channel.getCurrentEvent();
                    // A channel without a current event does nothing. Otherwise the event is
                    // mapped to a stored event, and the outcome arrives through the recording
                    // observer.
                    if (currentEvent != null) {
                        AppComponents.getAppManager().requireTrackingManager().trackClick(currentEvent.getTitle(), "Record", "Live TV");
                        remoteRecordingViewModel.startRecording(ItemMapper.getInstance().toRealmEvent(currentEvent), holder.channel.getId());
                    }
                }
            }

            @Override
            public boolean onItemLongClick(LiveTvEventViewHolder viewHolder) {
                return false;
            }
        });
        // The observers are registered before the adapter is attached, but LiveData delivers
        // values only once the view lifecycle has started, and by then the adapter is set.
        observeViewModels();
        adapter.registerAdapterDataObserver(new com.seltetor.now.android.ui.selection.EmptyStateObserver(noDataText, adapter));
        channelList.setAdapter(adapter);

        return rootView;
    }

    /**
     * OK only closes the dialog. Add smart card cancels any running request and converts the
     * RxJava 2 user id stream to an RxJava 1 single, which is fetched on io and passed to
     * ChannelPlaySubscriber on the main thread.
     */
    protected void showAddSmartCardDialog(String title, String message) {
        final AlertDialog.Builder alert = DialogHelper.buildDialog(getActivity(), title, message);
        alert.setPositiveButton(getString(Strings.ok), (dialog, whichButton) -> {

        });

        alert.setNegativeButton(getString(Strings.add_smart_card), (dialog, whichButton) -> {
            cancelSmartcardLinking();
            linkSubscription = hu.akarnokd.rxjava.interop.RxJavaInterop
                    .toV1Single(AppComponents.getAppManager().getSessionManager().getUserIdObservable())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ChannelPlaySubscriber(this));
        });

        dismissDialog();
        dialog = alert.create();
        dialog.setCancelable(false);

        // The dialog is created and stored even when the fragment is detached or being removed,
        // but it is shown only while attached.
        if (!isDetached() && !isRemoving()) {
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A showing dialog is closed on pause so it does not stay open over a screen that is no
        // longer in front.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Clearing the pending token fetches means their callbacks do not call showDialog after
        // the fragment is gone.
        watermarkDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracked section is cleared on each start; the tab listener sets it again when a tab
        // is selected.
        AppComponents.getAppManager().requireTrackingManager().setSection(null);
        if (castPresenter != null) {
            // The presenter view is attached here and detached in onStop, so cast callbacks reach
            // this fragment only while it is started.
            castPresenter.attachView(this);
        }
    }


    @Override
    public void onStop() {
        if (castPresenter != null) {
            castPresenter.detachView();
        }

        super.onStop();

        // A pending EPG fetch is cancelled on stop, so its result does not start playback after
        // the fragment has stopped.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }


    // Cast player events
    @Override
    public void onApplicationConnected(com.google.android.gms.cast.framework.CastSession castSession) {
        // Do nothing
    }

    @Override
    public void onApplicationDisconnected() {
        // Do nothing
    }

    @Override
    public void onCastInitCompleted() {
        // Do nothing
    }

    @Override
    public void showAccountStatusNotValid() {
        // Invalid account status from the presenter leads to the add-smart-card dialog, not to the
        // error panel.
        showAddSmartCardDialog(getString(Strings.video_playback_error), getString(Strings.must_be_subscriber));
    }

    @Override
    public void showCastUnavailable() {
        showError(getString(Strings.cast_unavailable_title), getString(Strings.cast_unavailable_message));
    }

    @Override
    public void showCountryBlocked() {
        showErrorIfAttached(getResources().getString(Strings.app_name), getResources().getString(Strings.geo_blocked));
    }

    @Override
    public void showDeregistrationLimitReached() {
        showError(getString(Strings.registration_error), getString(Strings.device_deregistration_limit_reached));
    }

    @Override
    public void showDeviceLimitReached() {
        showDeviceLimitError(NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getRegionId(),
                NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getUserType());
    }

    @Override
    public void showDeviceNotRegistered() {
        showDeviceLimitError(getString(Strings.video_playback_error), getString(Strings.device_not_registered));
    }

    @Override
    public void showDeviceRegisteredToAnotherUser() {
        final String message = getString(Strings.device_access_registered_to_another_user);
        showError(getString(Strings.registration_error), message);
    }

    /**
     * Unlike the string overload, this also hides the channel list, and ErrorHandler fills the
     * panel from the error; the view-model observers also call it for load errors.
     */
    @Override
    public void showError(Throwable error) {
        timber.log.Timber.d("showError: an error occurred while loading data from the database.");
        showProgress(false);
        channelList.setVisibility(View.GONE);
        ErrorHandler.applyErrorPanel(getActivity(), error, errorScreen);
    }

    @Override
    public void showLoginScreen() {
        startActivityForResult(new Intent(getActivity(), ConnectLoginActivity.class), 5432);
    }

    @Override
    public void showNetworkError() {
        showError(getString(Strings.video_playback_error), NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getNoInternetMessage());
    }

    @Override
    public void startCastPlayer() {
        // Any exception from the navigator is caught, and the screen stays as it is.
        try {
            AppComponents.getAppManager().getNavigator(getActivity()).startCastPlayer();
        } catch (Exception e) { /* Do nothing */ }
    }
}
