/*
 * Shows a frameless dialog for one channel: its number, logo and watch status, plus its current
 * event when live or its next event otherwise, with image, time range, title, episode line,
 * synopsis and, for live only, a progress bar. Callers go through show or showWithClickListener,
 * which replace an earlier dialog under the same tag and write the fields directly. onCreateView
 * runs bindViews before bindEventDetails, which fills the views those fields point at.
 * onCreateDialog adds the remote-key handling, and every dismissal reaches the optional dismiss
 * listener through onDismiss.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.utils.EventUtils;

/**
 * Dialog showing a channel's current event when live, or its next event otherwise. Every input is
 * assigned straight to a field before show(). None is read from arguments or savedInstanceState, so
 * a dialog the system makes again closes.
 */
public class ExtendedEventInfoFragment extends DialogFragment {

    private TextView statusText;
    private TextView channelNumberText;
    private ImageView logoImage;
    private ImageView eventImage;
    private ImageView playImage;
    private ProgressBar eventProgress;
    private TextView noEventInfoText;
    private TextView eventTimeText;
    private TextView eventTitleText;
    private TextView eventDescriptionText;
    private TextView episodeTitleText;
    private View detailsBackground;
    private View background;

    private ChannelItem channelItem;
    private DialogInterface.OnDismissListener dismissListener;
    private View.OnClickListener clickListener;
    private boolean transparentBackground;
    private boolean isLive;
    private boolean isEntitled;

    /**
     * Same as showWithClickListener with a null click listener, so centre and Enter keys fall
     * through to the dialog's default handling.
     */
    public static void show(FragmentManager fragmentManager, ChannelItem channelItem, boolean transparentBackground, boolean isLive, boolean isEntitled, DialogInterface.OnDismissListener dismissListener) {
        showWithClickListener(fragmentManager, channelItem, transparentBackground, isLive, isEntitled, dismissListener, null);
    }

    /**
     * Builds a new instance, copies each argument into its fields and shows it under the fixed tag
     * ExtendedEventInfoFragment; the lookup below uses that tag, so an earlier dialog shown this
     * way is removed in the same transaction.
     */
    public static void showWithClickListener(FragmentManager fragmentManager, ChannelItem channelItem, boolean transparentBackground, boolean isLive, boolean isEntitled, DialogInterface.OnDismissListener dismissListener, View.OnClickListener clickListener) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Remove any currently showing dialog
        Fragment prev = fragmentManager.findFragmentByTag("ExtendedEventInfoFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        // show commits this transaction, and with a back stack entry DialogFragment's dismiss pops
        // that entry rather than doing a plain remove.
        transaction.addToBackStack(null);

        ExtendedEventInfoFragment dialog = new ExtendedEventInfoFragment();
        dialog.setChannelItem(channelItem);
        dialog.transparentBackground = transparentBackground;
        dialog.dismissListener = dismissListener;
        dialog.isLive = isLive;
        dialog.isEntitled = isEntitled;
        dialog.clickListener = clickListener;
        dialog.show(transaction, "ExtendedEventInfoFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless, translucent theme with no title bar, so the inflated layout and its own
        // backgrounds decide what covers the screen beneath.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a configuration change, a restored process): the channel and
        // listeners were never saved and cannot be, so the dialog closes.
        if (channelItem == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(LayoutRes.tv_channel_browse_card_extended_item_dialog, container, false);
        bindViews(view);
        bindEventDetails();

        return view;
    }

    /**
     * Channel-level parts (number, status, play icon, logo) are always filled; event-level parts
     * only when the chosen event exists.
     */
    private void bindEventDetails() {
        channelNumberText.setText(String.valueOf(channelItem.getNumber()));
        statusText.setVisibility(View.VISIBLE);
        // Primary color only when entitled and live together; every other case gets the inactive
        // color, e.g. entitled but not live is inactive.
        statusText.setBackgroundColor(ContextCompat.getColor(requireContext(), isEntitled && isLive ? ColorRes.app_primary_color : ColorRes.android_tv_event_status_indicator_inactive_background));
        statusText.setText(EventUtils.getWatchingLabel(requireContext(), isEntitled, isLive));
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // channels.
        if (!isEntitled && isLive) {
            playImage.setVisibility(View.VISIBLE);
        } else {
            playImage.setVisibility(View.INVISIBLE);
        }

        GlideAccessor.getForFragment(this)
                .load(channelItem.getLogoUrl())
                .into(logoImage);

        // Live picks the airing event and otherwise the upcoming one, which is why progress below
        // is tied to isLive too.
        EventDto event = isLive ? channelItem.getCurrentEvent() : channelItem.getNextEvent();
        // With no event only the placeholder image and the no-info text are set; time, title,
        // description, episode line and progress keep what the layout inflated with.
        if (event == null) {
            GlideAccessor.getForFragment(this)
                    .load(DrawableRes.ic_event_placeholder)
                    .into(eventImage);
            noEventInfoText.setVisibility(View.VISIBLE);
            return;
        }

        String episodeTitle = EventUtils.formatEpisodeTitle(event, requireContext());

        // Without an episode title the line holds the rating alone; otherwise both go through the
        // pipe-divider string, episode title first.
        if (StringUtils.isEmpty(episodeTitle)) {
            episodeTitleText.setText(event.getRating());
        } else {
            episodeTitleText.setText(getString(StringRes.string_pipe_divider, episodeTitle, event.getRating()));
        }


        ImageTypes images = event.getThumbnailImages();
        String eventImageUrl = null;

        if (images != null) {
            // The large image wins whenever it is non-null, else the thumbnail; with no image set
            // the URL stays null and the placeholder branch below is taken.
            eventImageUrl = images.getLarge() != null ? images.getLarge() : images.getThumb();
        }

        // The percent from EventUtils goes straight into the bar; a next event hides the bar but
        // keeps its space.
        if (isLive) {
            int progress = EventUtils.getProgressPercent(event);
            eventProgress.setProgress(progress);
            eventProgress.setVisibility(View.VISIBLE);
        } else {
            eventProgress.setVisibility(View.INVISIBLE);
        }

        eventTimeText.setText(EventUtils.formatLiveTimeRange(event, requireContext()));
        eventTitleText.setText(event.getTitle());
        eventDescriptionText.setText(event.getLongSynopsis());

        // A null or empty URL shows the placeholder at once; a real URL shows it only until the
        // load finishes.
        if (TextUtils.isEmpty(eventImageUrl)) {
            GlideAccessor.getForFragment(this)
                    .load(DrawableRes.ic_event_placeholder)
                    .into(eventImage);
        } else {
            GlideAccessor.getForFragment(this)
                    .load(eventImageUrl)
                    .placeholder(DrawableRes.ic_event_placeholder)
                    .into(eventImage);
        }

    }

    /**
     * Looks up every view once per inflation; the play drawable is set here regardless of
     * entitlement, and bindEventDetails only toggles its visibility.
     */
    private void bindViews(View view) {
        statusText = view.findViewById(IdRes.tv_channel_item_extended_state);
        channelNumberText = view.findViewById(IdRes.tv_channel_item_extended_channel_no);
        logoImage = view.findViewById(IdRes.tv_channel_item_extended_logo);
        eventImage = view.findViewById(IdRes.tv_channel_item_extended_event_image);
        eventProgress = view.findViewById(IdRes.tv_channel_item_extended_event_progress);
        detailsBackground = view.findViewById(IdRes.tv_channel_item_extended_details_background);
        background = view.findViewById(IdRes.tv_channel_item_extended_background);
        noEventInfoText = view.findViewById(IdRes.tv_channel_item_extended_event_no_event_info);
        eventTimeText = view.findViewById(IdRes.tv_channel_item_extended_event_time);
        eventTitleText = view.findViewById(IdRes.tv_channel_item_extended_event_title);
        eventDescriptionText = view.findViewById(IdRes.tv_channel_item_extended_event_description);
        episodeTitleText = view.findViewById(IdRes.tv_channel_item_extended_event_episode_title);
        playImage = view.findViewById(IdRes.tv_channel_item_extended_play);
        playImage.setImageResource(DrawableRes.ic_play);

        // The root and both background views get the same transparent_black_30 color; without the
        // flag their layout backgrounds stay.
        if (transparentBackground) {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.transparent_black_30));
            detailsBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.transparent_black_30));
            background.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.transparent_black_30));
        }
    }

    /**
     * super runs first, then the optional listener gets the same DialogInterface, so it fires for
     * key dismissals and any other dismiss alike.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only ACTION_DOWN is handled, so each matching key-up returns false. DPAD_UP and BACK
        // close the dialog. Centre and Enter, only when a click listener was given, call it with
        // eventImage as the clicked view and then close; without one they return false and reach
        // the dialog's normal handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {

            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismiss();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && clickListener != null) {
                clickListener.onClick(eventImage);
                dismiss();
                return true;
            }
            return false;
        });
        return dialog;

    }
}
