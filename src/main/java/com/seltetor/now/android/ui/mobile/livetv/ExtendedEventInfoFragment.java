/*
 * showEventInfo replaces any earlier instance with the same tag, sets the channel, flags and
 * listeners as fields, and shows the dialog in a transaction added to the back stack. onCreate
 * fixes a frameless translucent style and gets a RemoteRecordingViewModel scoped to the dialog.
 * onCreateView then binds the views, fills them from the chosen event and starts observing
 * recording state, in that order. isCurrent picks the current or the next event for display and
 * sharing, but recording always uses the current event, and each recording state decides whether
 * the spinner, a decoder dialog or a message dialog appears.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.RemoteRecordingItem;
import com.seltetor.now.android.pojos.Share;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.presentation.widgets.RemoteRecordingViewModel;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.DimenResources;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MobileColors;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.Styles;
import com.seltetor.now.android.ui.mobile.tvguide.DecoderSelectionDialog;
import com.seltetor.now.android.ui.mobile.tvguide.RemoteRecordingInfoDialog;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.ShareIntentBuilder;
import com.seltetor.now.android.utils.ViewUtils;

import app.network.di.AnalyticsConfigHolder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dialog showing a channel's current or next event, with watch, share and remote-record actions.
 * showEventInfo sets its state through fields before show; none of it is put in the fragment arguments,
 * so a dialog the system makes again closes.
 */
public class ExtendedEventInfoFragment extends DialogFragment {

    /**
     * When true, bindViews paints the root and both background views translucent black.
     */
    private boolean transparentBackground;
    private ChannelItem channelItem;
    /**
     * Selects getCurrentEvent or getNextEvent for the close, bind and update paths. The record
     * listener and the recording observer ignore it and always use the current event.
     */
    private boolean isCurrent;
    /**
     * Together with isCurrent, decides the state badge and the play button. Example: isAvailable
     * false and isCurrent true give the inactive background, white text and a visible play button;
     * both true give the primary background, black text and no play button.
     */
    private boolean isAvailable;
    private TextView stateView;
    private TextView channelNumberView;
    private TextView noEventInfoView;
    private TextView eventTimeView;
    private TextView eventTitleView;
    private TextView episodeTitleView;
    private TextView eventDescriptionView;
    private android.widget.Button recordButton;
    private android.widget.Button shareButton;
    private TextView ratingView;
    private ImageView logoView;
    private ProgressBar progressBar;
    private ProgressBar recordProgress;
    private View detailsBackground;
    private View background;
    private View playView;
    /**
     * Invoked by the play button before the dialog closes.
     */
    private View.OnClickListener watchClickListener;
    private android.graphics.drawable.Drawable primaryBackground;
    private android.graphics.drawable.Drawable inactiveBackground;
    private RemoteRecordingViewModel viewModel;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Tracks the close only when the chosen event has a non-empty title, but always dismisses.
     */
    private View.OnClickListener closeClickListener = view -> {
        EventDto event;
        if (isCurrent) {
            event = channelItem.getCurrentEvent();
        } else {
            event = channelItem.getNextEvent();
        }

        if (event != null) {
            if (!TextUtils.isEmpty(event.getTitle())) {
                AppComponents.getAppManager().getAnalytics().trackEvent(event.getTitle(), "Close", "Live TV - Event Info");
            }
        }
        dismiss();
    };

    /**
     * Reads the views and badge drawables that bindViews sets, so it must run after it.
     */
    private void updateViews() {
        EventDto event;
        if (isCurrent) {
            event = channelItem.getCurrentEvent();
        } else {
            event = channelItem.getNextEvent();
        }

        channelNumberView.setText(String.valueOf(channelItem.getNumber()));

        stateView.setVisibility(View.VISIBLE);
        stateView.setBackground(isAvailable && isCurrent ? primaryBackground : inactiveBackground);
        stateView.setTextColor(ContextCompat.getColor(isAvailable && isCurrent ? requireContext() : requireContext(),
                isAvailable && isCurrent ? MobileColors.black : MobileColors.white));
        stateView.setText(EventUtils.getWatchingLabel(requireContext(), isAvailable, isCurrent));

        // The play button appears only for the current event when isAvailable is false.
        if (!isAvailable && isCurrent) {
            playView.setVisibility(View.VISIBLE);
            playView.setOnClickListener(v -> {
                if (event != null) {
                    AppComponents.getAppManager().getAnalytics().trackEvent(event.getTitle(), "Watch Now", "Live TV - Event Info");
                }
                // The watch action runs first, then the close listener tracks the close and
                // dismisses.
                watchClickListener.onClick(v);
                closeClickListener.onClick(v);
            });
        } else {
            playView.setVisibility(View.GONE);
        }

        GlideAccessor.getForFragment(this)
                .load(channelItem.getLogoUrl())
                .into(logoView);

        // With no event, only the no-info text is shown; title, time, description and progress
        // keep their inflated state.
        if (event == null) {
            noEventInfoView.setVisibility(View.VISIBLE);
            return;
        }

        String episode = EventUtils.formatEpisodeTitle(event, requireContext());
        // An empty episode string hides the episode line rather than leaving a blank row.
        if (StringUtils.isEmpty(episode)) {
            episodeTitleView.setVisibility(View.GONE);
        } else {
            episodeTitleView.setText(episode);
        }
        // Progress is only meaningful for the event now airing, so the next event hides the bar
        // while keeping its space.
        if (isCurrent) {
            progressBar.setProgress(EventUtils.getProgressPercent(event));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        eventTimeView.setText(EventUtils.formatLiveTimeRange(event, requireContext()));
        eventTitleView.setText(event.getTitle());
        eventDescriptionView.setText(event.getLongSynopsis());
        // ratingView is null-checked, so layouts without a rating view still bind.
        if (ratingView != null) {
            ratingView.setText(EventUtils.getRatingLabel(event));
            ratingView.setVisibility(View.VISIBLE);
        }
    }

    private void observeRecordingState() {
        // The observer is tied to this fragment's lifecycle. A null state or a state with null
        // data throws, so the view model must always post both.
        viewModel.getRecordingLiveData().observe(this, recordingState -> {
            if (recordingState == null)
                throw new IllegalStateException("Cannot pass an empty state");
            RemoteRecordingItem recordingItem = recordingState.getData();
            if (recordingItem == null)
                throw new IllegalStateException("Cannot pass an empty data state");
            Throwable error = recordingState.getException();

            EventDto event = channelItem.getCurrentEvent();

            // An error is handled only while a current event exists. State 5 shows the resolved
            // error message under the event title, state 1 a fixed server-error message, and any
            // other state the resolved message under a generic title. The return skips the spinner
            // and decoder handling below.
            if (error != null && event != null) {
                if (recordingItem.getState() == 5)
                    showErrorDialog(ErrorHandler.resolveErrorMessage(error, requireContext()), event.getTitle());
                else if (recordingItem.getState() == 1)
                    showErrorDialog(getString(Strings.server_error_setting_remote_recording), event.getTitle());
                else
                    showErrorDialog(ErrorHandler.resolveErrorMessage(error, requireContext()), getString(Strings.generic_error));
                return;
            }
            // State 4 swaps the record button for the spinner; every other state without a handled
            // error restores the button.
            if (recordingItem.getState() == 4)
                showRecordProgress(true);
            else showRecordProgress(false);

            if (recordingItem.getState() == 2) {
                List<LinkedSmartcardsResponse> linkedSmartcards = recordingItem.getDecoders();

                // A null or empty decoder list opens the info dialog with connected false and the
                // other two flags true.
                if (linkedSmartcards == null || linkedSmartcards.isEmpty()) {
                    showRemoteRecordingDialog(false, true, true);
                    return;
                }

                // With a single decoder, any false flag opens the info dialog with all three
                // flags; when all are true, the view model continues with that decoder.
                if (linkedSmartcards.size() == 1) {
                    LinkedSmartcardsResponse data = linkedSmartcards.get(0);
                    boolean connectLiteIsOnline = data.getDecoderOnline();
                    boolean accountIsActive = data.getIsActive();
                    boolean eventIsOnAccount = data.getChannelInBouquet();

                    if (!eventIsOnAccount || !connectLiteIsOnline || !accountIsActive) {
                        showRemoteRecordingDialog(connectLiteIsOnline, eventIsOnAccount, accountIsActive);
                    } else {
                        viewModel.loadLinkedSmartcards(data);
                    }
                } else {
                    // Several decoders open a selection dialog; it shares its tag with the info
                    // dialog in the child fragment manager.
                    DecoderSelectionDialog dialog = DecoderSelectionDialog.newInstance(linkedSmartcards);
                    dialog.show(getChildFragmentManager(), "RemoteRecordingDialog");
                }
            }

            // State 3 reuses the message dialog to show the response message, titled with the
            // heading and the current event's title.
            if (recordingItem.getState() == 3) {
                timber.log.Timber.d("Remote Recording successful");
                showErrorDialog(recordingItem.getRecordResponse().getMessage(), getString(Strings.remote_recording_heading)
                        + " " + channelItem.getCurrentEvent().getTitle());
            }
        });
    }

    /**
     * Finds the views and builds the two rounded badge backgrounds used by updateViews, so it must
     * run first.
     */
    private void bindViews(View view) {
        stateView = view.findViewById(Ids.channel_item_extended_state);
        channelNumberView = view.findViewById(Ids.channel_item_extended_channel_no);
        logoView = view.findViewById(Ids.channel_item_extended_logo);
        progressBar = view.findViewById(Ids.channel_item_extended_event_progress);
        detailsBackground = view.findViewById(Ids.channel_item_extended_details_background);
        background = view.findViewById(Ids.channel_item_extended_background);
        noEventInfoView = view.findViewById(Ids.channel_item_extended_event_no_event_info);
        eventTimeView = view.findViewById(Ids.channel_item_extended_event_time);
        eventTitleView = view.findViewById(Ids.channel_item_extended_event_title);
        eventDescriptionView = view.findViewById(Ids.channel_item_extended_event_description);
        episodeTitleView = view.findViewById(Ids.channel_item_extended_event_episode_title);
        ratingView = view.findViewById(Ids.channel_item_extended_event_rating);
        View close = view.findViewById(Ids.channel_item_extended_close);
        playView = view.findViewById(Ids.channel_item_extended_play);
        recordButton = view.findViewById(Ids.channel_item_extended_event_record);
        shareButton = view.findViewById(Ids.channel_item_extended_event_share);
        recordProgress = view.findViewById(Ids.channel_item_extended_event_record_progress);

        primaryBackground = ViewUtils.getRoundedBackground(requireContext(), ContextCompat.getColor(requireContext(), MobileColors.app_primary_color));
        inactiveBackground = ViewUtils.getRoundedBackground(requireContext(), ContextCompat.getColor(requireContext(), MobileColors.android_tv_event_status_indicator_inactive_background));

        if (transparentBackground) {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), MobileColors.transparent_black_30));
            detailsBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), MobileColors.transparent_black_30));
            background.setBackgroundColor(ContextCompat.getColor(requireContext(), MobileColors.transparent_black_30));
        }
        if (close != null) {
            close.setOnClickListener(closeClickListener);
        }

        // Pixel size used to bound the share and record icons.
        int iconSize = getResources().getDimensionPixelSize(DimenResources.button_icon_size);

        EventDto event;
        if (isCurrent) {
            event = channelItem.getCurrentEvent();
        } else {
            event = channelItem.getNextEvent();
        }

        // Sharing uses the event chosen by isCurrent; without one, the button stays in the layout
        // but is hidden.
        if (shareButton != null) {
            if (event != null) {
                shareButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(requireContext(), Drawables.ic_share, iconSize), null, null, null);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(v -> {
                    AppComponents.getAppManager().getAnalytics().trackEvent(event.getTitle(), "Share", "Live TV");
                    Share share = new Share();
                    share.setChannel(ItemMapper.getInstance().toRealmChannel(channelItem));
                    share.setStartsAt(event.getStartDateObject());
                    share.setTitle(EventUtils.getTitleWithEpisode(event, getActivity()));
                    share.setDuration(event.getDurationTime(TimeUnit.MINUTES));
                    share.setLink(event.getDeepLink());

                    HashMap<String, Object> analyticsData = new HashMap<>();
                    analyticsData.put("dstv.video.title", event.getTitle());
                    AppComponents.getAppManager().getAnalytics().trackEvent(AnalyticsEvent.SHARE, AppSection.LIVETV, analyticsData);

                    // When no app can take the share, a dialog that cannot be cancelled says so.
                    new ShareIntentBuilder(requireActivity(), share, canShare -> {
                        if (!canShare) {
                            Dialog alert = DialogHelper.buildDialog(requireActivity(), getResources().getString(Strings.share), getResources().getString(Strings.share_no_suitable_options)).create();
                            alert.setCancelable(false);
                            alert.show();
                        }
                    }).share();
                });

            } else {
                shareButton.setVisibility(View.INVISIBLE);
            }
        }

        if (recordButton != null) {
            // The record button is hidden when there is no event or when the AnalyticsConfigHolder
            // flag is false; its icon and listener are still set.
            if (event == null || !AnalyticsConfigHolder.getInstance().isDolbyEnabled()) {
                recordButton.setVisibility(View.GONE);
            }

            recordButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(requireContext(), Drawables.ic_record, iconSize), null, null, null);
            recordButton.setOnClickListener(v -> {
                // Always records the current event, whatever isCurrent says; the view model's
                // result then comes back through observeRecordingState.
                EventDto recordEvent = channelItem.getCurrentEvent();
                if (recordEvent != null) {
                    AppComponents.getAppManager().getAnalytics().trackEvent(recordEvent.getTitle(), "Record", "Live TV");
                    viewModel.startRecording(ItemMapper.getInstance().toRealmEvent(recordEvent), channelItem.getId());
                }
            });
        }
    }

    /**
     * Removes any earlier dialog with the same tag in the same transaction, so only one is shown,
     * and adds the transaction to the back stack.
     */
    public static void showEventInfo(FragmentManager fm, ChannelItem channelItem, boolean transparentBackground, boolean isCurrent,
                            boolean isAvailable, DialogInterface.OnDismissListener dismissListener, View.OnClickListener watchClickListener) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("ExtendedEventInfoFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ExtendedEventInfoFragment fragment = new ExtendedEventInfoFragment();
        // These fields must be set before show, because onCreateView reads them.
        fragment.setChannelItem(channelItem);
        fragment.transparentBackground = transparentBackground;
        fragment.dismissListener = dismissListener;
        fragment.isCurrent = isCurrent;
        fragment.isAvailable = isAvailable;
        fragment.watchClickListener = watchClickListener;
        fragment.show(ft, "ExtendedEventInfoFragment");
    }

    /**
     * Shows an alert that cannot be cancelled and closes on OK; it is used for errors and for the
     * successful recording message.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity(), Styles.AppCompatAlertDialogStyle);
        AlertDialog.Builder dialogBuilder = dialog.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * The button and spinner always take opposite states; INVISIBLE keeps both in the layout, so
     * the row does not shift.
     */
    private void showRecordProgress(boolean show) {
        recordButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        recordProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showRemoteRecordingDialog(boolean connected, boolean onAccount, boolean activeAccount) {
        RemoteRecordingInfoDialog dialog = RemoteRecordingInfoDialog.newInstance(connected, onAccount, activeAccount);
        dialog.show(getChildFragmentManager(), "RemoteRecordingDialog");
    }

    /**
     * Must be called before the dialog's view is created, since onCreateView dismisses when
     * channelItem is null.
     */
    void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent theme, so the inflated layout supplies all of the dialog's
        // visible background.
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // The view model is scoped to this dialog and is kept only while the dialog is alive.
        viewModel = new ViewModelProvider(this).get(RemoteRecordingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a turn, a restored process): the channel and listeners were
        // never saved and cannot be, so the dialog closes.
        if (channelItem == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(LayoutIds.channel_browse_card_extended_item_dialog, container, false);
        // bindViews must come first because updateViews reads its views and drawables; observing
        // last means recording states reach views that are already filled.
        bindViews(view);
        updateViews();
        observeRecordingState();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
