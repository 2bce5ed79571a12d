/*
 * Shows the detail screen for one TV guide event and lets the user act on it. The launching intent
 * or a deep link decides the first request to the guide presenter, and each answer leads to the
 * next: the event, then the channel list, then the full details, then other airings, each rendered
 * by the matching view callback. Once details are rendered, the user can watch the channel now,
 * locally or on a cast device (fetching a watermark token first when needed), toggle a reminder,
 * share, or start a remote recording that loads linked smartcards and may ask the user to pick a
 * decoder. Presenters, the reminder broadcast receiver and the Rx subscriptions are set up in
 * onCreate/onStart and released in onStop/onDestroy, so results are only handled while the
 * matching view is attached.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.common.events.EventBus2;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.channel.ChannelEventHolder;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.watermark.WatermarkTokenService;
import com.seltetor.now.android.catchup.GuideContract;
import com.seltetor.now.android.catchup.GuideDetails;
import com.seltetor.now.android.catchup.GuideView;
import com.seltetor.now.android.tvguide.remoterecord.RemoteRecordPresenter;
import com.seltetor.now.android.tvguide.remoterecord.RemoteRecordView;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.pojos.ReminderOption;
import com.seltetor.now.android.pojos.Share;
import com.seltetor.now.android.pojos.WatermarkAccessToken;
import com.seltetor.now.android.pojos.rest.epg.EventItems;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.presentation.cast.CastContract;
import com.seltetor.now.android.presentation.cast.CastPresenter;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.R;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.ui.mobile.settings.ManageDevicesActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.Navigator;
import com.seltetor.now.android.utils.ShareIntentBuilder;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.settings.repository.AppPreferences;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.ZonedDateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.network.di.AnalyticsConfigHolder;
import shared.resources.tv.base.AppStrings;

/**
 * Implements the view callbacks of the guide, remote record and cast presenters, and the listeners
 * of the decoder and reminder option dialogs, so their results come back through the overridden
 * methods below.
 */
public class TvGuideItemDetailActivity extends BaseActivity implements GuideView, DecoderSelectionDialog.Listener,
        RemoteRecordView, ReminderOptionsDialog.Listener, CastContract.View {

    /**
     * Created in onCreate just before loadEventFromIntent makes the first load request; its view
     * is attached in onStart and detached in onStop.
     */
    private GuideContract tvGuidePresenter;
    /**
     * Attached in onCreate and detached in onDestroy, so remote record results can reach this
     * screen for its whole life, not only while it is started.
     */
    private RemoteRecordPresenter remoteRecordPresenter;
    /**
     * Stays null when the service module gives no cast context; every path that reaches it checks
     * for null or for a connected session first.
     */
    private CastContract.Presenter castPresenter;

    /**
     * Shown or hidden by showProgress, always opposite the content scroll view.
     */
    private CircularProgressBar loadingView;

    private ScrollView contentScrollView;

    private TextView titleText;
    private TextView synopsisText;
    private TextView seasonEpisodeText;
    private TextView yearText;
    private TextView channelText;
    private TextView runtimeText;
    private TextView pgRatingText;
    private ProgressBar recordProgress;
    private ImageView channelImage;
    private ImageView eventImage;
    private TextView dateOfAiringText;
    private TextView timeOfAiringText;
    private ProgressBar onNowProgress;
    private TextView shareButton;
    private TextView reminderButton;
    private TextView recordButton;
    private TextView watchNowButton;
    private LinearLayout otherAiringsLayout;
    private TextView otherAiringsHeading;
    /**
     * Checks, stores and toggles reminders; created in onCreate with this activity as its context.
     */
    private TvGuideReminderManager reminderHelper;

    private ErrorPanel retryView;
    private View eventUnavailableView;

    /**
     * Holds the user-id request started from the add-smartcard dialog; stopLinkingSubscription
     * unsubscribes and clears it before a new request starts and again in onDestroy.
     */
    private Subscription linkSubscription = null;

    /**
     * This class only reads these three filter values and passes them to loadChannels; they start
     * as an empty query, an empty genre list and false.
     */
    protected String contentQuery = "";
    protected final List<String> selectedGenres = new ArrayList<>();
    protected Boolean filterFlag = false;
    /**
     * Comes from the event_id extra or, for a deep link, from the schedule_id extra; it can stay
     * null when the screen is opened with only a main content id.
     */
    private String eventId;
    /**
     * Set by showChannels to the channel whose code equals the event's episodeName; the retry
     * button reloads details only once this is set.
     */
    private Channel selectedChannel;
    private List<Channel> channels;
    /**
     * The event being shown; it is written from several places: the reminder broadcast's event_
     * extra, the shared event bus and showEvent.
     */
    private EpgEvent eventData;
    /**
     * Full details from the presenter; null until showEventDetails runs. The record, share,
     * reminder and watch-now handlers read it, and they are only wired up after it is set.
     */
    private GuideDetails eventDetails;
    /**
     * The most recent dialog built by the helper methods; the device-limit and geo-blocked dialogs
     * dismiss a showing one before replacing it, so at most one of them is visible.
     */
    private AlertDialog alertDialog;
    private Drawable placeholderDrawable;
    /**
     * Fetches the watermark access token that casting a live channel needs when captions are on.
     */
    private WatermarkTokenService tokenRepository;
    private ServiceModule appComponent;
    /**
     * Event bus subscription made in onCreate and disposed in onStop; subscribeToRxBus creates it
     * only while this is null.
     */
    private io.reactivex.disposables.Disposable eventSubscription;
    /**
     * Token request started by castWithWatermark; disposed in onDestroy so its callback cannot
     * show a dialog on a destroyed activity.
     */
    private io.reactivex.disposables.Disposable castTokenDisposable;
    private AppPreferences settingsRepository;
    /**
     * Comes from the main_content_id extra, or from the event's name once showEvent runs; passed
     * to the details and other-airings requests.
     */
    private String mainContentId;
    /**
     * Channel EPG request started by the watch-now button; unsubscribed in onStop if it is still
     * running.
     */
    Subscription watchNowSubscription = null;

    /**
     * Registered in onStart and unregistered in onStop for the broadcastReminderAction local
     * broadcast, so reminder changes made elsewhere reach the button only while the screen is
     * started.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                timber.log.Timber.d("Intent is null in onReceive :(");
                return;
            }
            // broadcast_event_id names the event whose reminder changed; the id check below
            // compares it with the shown event.
            String intentEventId = intent.getStringExtra("broadcast_event_id");
            // This replacement runs before the id check, so it applies whichever event the
            // broadcast names.
            if (intent.getSerializableExtra("event_") != null) {
                eventData = (EpgEvent) intent.getSerializableExtra("event_");
            }
            if (intentEventId == null) {
                timber.log.Timber.d("intentEventId is null :O");
                return;
            }
            // The shown event's id, which a screen opened without an event id learns from its details.
            String shownEventId = eventDetails != null && eventDetails.event != null ? eventDetails.event.eventId : eventId;
            // A broadcast for another event returns here; for example, a change to event "A" while
            // "B" is shown leaves the button untouched.
            if (!intentEventId.equals(shownEventId)) {
                return;
            }
            timber.log.Timber.d("Got message: %s", eventId);
            boolean isReminderSet = intent.getBooleanExtra("is_set", false);
            if (reminderButton == null) {
                timber.log.Timber.d("remindLinearLayout is null");
                return;
            }
            // The shown event matches intentEventId here, so the button state follows the is_set
            // extra, which defaults to not set.
            updateReminderButton(isReminderSet);
        }
    };

    /**
     * Recomputed in renderEventDetails just before setupRecordButton reads it; true while the
     * event has not yet ended.
     */
    private boolean isUpcoming = false;

    /**
     * Builds the back stack for the deep-link routes in the annotation. The route values, such as
     * schedule_id, arrive in the extras, and loadEventFromIntent reads schedule_id only when the
     * is_deep_link_flag extra is true.
     */
    @Keep
    @DeepLink({
            "http://guide.tvapp.example/event/{schedule_id}?mainGroupId={mainGroupId}",
            "https://guide.tvapp.example/event/{schedule_id}?mainGroupId={mainGroupId}",
            "tvapp://guide.tvapp.example/event/{schedule_id}?mainGroupId={mainGroupId}"
    })
    public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
        Class cls = TvGuideItemDetailActivity.class;
        return AppComponents.getAppManager().getNavigator(context.getApplicationContext()).buildDeepLinkStack(cls, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide_item);
        // The bus may set eventData, and eventData decides which load request loadEventFromIntent
        // makes, so the subscription comes first.
        subscribeToRxBus();

        Toolbar toolbar = findViewById(R.id.toolbar);

        // With no toolbar in the layout the support action bar is not replaced, and the action bar
        // set-up below only runs if one exists.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.tv_guide_item_detail_title));
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        appComponent = AppComponents.getAppManager();
        tvGuidePresenter = appComponent.createEventTracker();
        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();

        tokenRepository = appComponent.createWatermarkRepository();

        timber.log.Timber.d("Fetched selected genres from preferences : %s", selectedGenres);
        // Makes the first load request while the views below are not yet looked up; the
        // presenter's view is only attached later, in onStart.
        loadEventFromIntent(getIntent());

        timber.log.Timber.d("Selected [mainContentId:%s] [eventId:%s]", mainContentId, eventId);

        loadingView = findViewById(R.id.activity_tv_guide_loading);
        contentScrollView = findViewById(R.id.activity_tv_guide_scrollview);
        titleText = findViewById(R.id.activity_tv_guide_event_title);
        synopsisText = findViewById(R.id.activity_tv_guide_event_synopsis);

        channelText = findViewById(R.id.activity_tv_guide_channel);
        channelImage = findViewById(R.id.activity_tv_guide_channel_image);
        eventImage = findViewById(R.id.activity_tv_guide_event_image);

        dateOfAiringText = findViewById(R.id.activity_tv_guide_date_of_airing);
        timeOfAiringText = findViewById(R.id.activity_tv_guide_time_of_airing);

        onNowProgress = findViewById(R.id.on_now_progress);
        shareButton = findViewById(R.id.activity_tv_guide_share);
        reminderButton = findViewById(R.id.activity_tv_guide_reminder);
        recordButton = findViewById(R.id.activity_tv_guide_record);
        runtimeText = findViewById(R.id.activity_tv_guide_runtime);
        yearText = findViewById(R.id.activity_tv_guide_year);
        eventUnavailableView = findViewById(R.id.activity_tv_guide_event_unavailable);
        retryView = new ErrorPanel(findViewById(R.id.tvguide_retry));
        retryView.setRetryClickListener(v -> {
            // Tracks the retry with the shown event's synopsis, preferring the loaded details over
            // eventData, or null when neither is set yet.
            String contentId = eventDetails == null && eventData == null ? null :
                    (eventDetails != null ? eventDetails.event : eventData).getSynopsis();

            AppComponents.getAppManager()
                         .requireTrackingManager().trackClick(contentId, "Retry", "Tv Guide");
            // Without a matched channel there are no details to reload, so the click is only
            // tracked.
            if (selectedChannel != null) {
                tvGuidePresenter.loadEventDetails(mainContentId, eventData, eventId, selectedChannel);
            }
        });
        recordProgress = findViewById(R.id.activity_tv_guide_record_progress);
        otherAiringsLayout = findViewById(R.id.linear_layout_other_airings);
        seasonEpisodeText = findViewById(R.id.activity_tv_guide_seasons_episode);
        otherAiringsHeading = findViewById(R.id.activity_tv_guide_other_airings_heading);
        watchNowButton = findViewById(R.id.activity_tv_guide_watch_now);
        pgRatingText = findViewById(R.id.activity_tv_guide_pg_rating);

        reminderHelper = new TvGuideReminderManager(this);

        // Stays hidden until replaceOtherAirings receives at least one airing.
        otherAiringsHeading.setVisibility(View.GONE);

        // Bounds each of the four action icons to the button_icon_size dimension so they draw at
        // the same size whatever their intrinsic sizes.
        int drawableSize = getResources().getDimensionPixelSize(R.dimen.button_icon_size);
        watchNowButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(this, R.drawable.ic_play, drawableSize), null, null, null);
        reminderButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(this, R.drawable.ic_reminder_set, drawableSize), null, null, null);
        shareButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(this, R.drawable.ic_share, drawableSize), null, null, null);
        eventImage.requestFocus();
        recordButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(this, R.drawable.ic_record, drawableSize), null, null, null);
        // Hidden until setupRecordButton shows it for an upcoming event when the settings flag is
        // on.
        recordButton.setVisibility(View.GONE);
        // Shows the spinner and hides the content and retry panel until a presenter result
        // arrives.
        showProgress(true);

        // Used by renderEventDetails as the event image's placeholder, error and fallback
        // drawable.
        placeholderDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_event_placeholder);

        updateBackgroundImage();

        ServiceModule serviceModule = AppComponents.getAppManager();
        remoteRecordPresenter = serviceModule.createRemoteRecordPresenter();
        remoteRecordPresenter.attachView(this);
        // With no cast context, castPresenter stays null and the watch-now button always plays
        // locally.
        com.google.android.gms.cast.framework.CastContext castContext = serviceModule.createCastContext();
        if (castContext != null) {
            castPresenter = new CastPresenter(castContext);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv_guide_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and the dialogs started: the remote-record view, the smartcard
        // linking request and the cast token request.
        remoteRecordPresenter.detachView();
        stopLinkingSubscription();
        if (castTokenDisposable != null) {
            castTokenDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_search) {
            AppComponents.getAppManager()
                         .requireTrackingManager().onMenuButtonTapped("Search");
            SearchResultActivity.openLiveTv(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Each step here is undone in onStop, so presenter callbacks and reminder broadcasts only
        // reach the screen while it is started.
        super.onStart();
        tvGuidePresenter.attachView(this);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(reminderReceiver, new IntentFilter("broadcastReminderAction"));
        if (castPresenter != null) {
            castPresenter.attachView(this);
        }
    }

    @Override
    protected void onStop() {
        // Besides undoing onStart, this also disposes the event bus subscription made in onCreate
        // and any running watch-now EPG request.
        super.onStop();
        disposeEventSubscription();
        if (castPresenter != null) {
            castPresenter.detachView();
        }
        tvGuidePresenter.detachView();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderReceiver);
        if (watchNowSubscription != null && !watchNowSubscription.isUnsubscribed()) {
            watchNowSubscription.unsubscribe();
        }
    }

    /**
     * Records on the given decoder only when all three checks pass: the channel is in its bouquet,
     * the decoder is online and the subscription is active. Otherwise the info dialog shows which
     * checks failed; for example, online and active but not in the bouquet shows (true, false,
     * true). The event to record comes from eventDetails, so details must be loaded first.
     */
    private void handleSingleDecoder(LinkedSmartcardsResponse decoder) {
        boolean decoderActive = decoder.getDecoderOnline();
        boolean isSubscriptionActive = decoder.getIsActive();
        boolean channelInBouquet = decoder.getChannelInBouquet();
        if (channelInBouquet && decoderActive && isSubscriptionActive) {
            remoteRecordPresenter.recordRemotely(decoder, eventDetails.event);
        } else {
            showRemoteRecordingChecks(decoderActive, channelInBouquet, isSubscriptionActive);

        }
    }

    /**
     * Active shows the cancel icon, primary colour and cancel text; inactive shows the set icon,
     * white text and set text. It uses intrinsic drawable bounds, not the fixed icon size set in
     * onCreate.
     */
    private void updateReminderButton(boolean isActive) {
        if (isActive) {
            reminderButton.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_reminder_cancel),
                                                                   null,
                                                                   null,
                                                                   null);
            reminderButton.setTextColor(getResources().getColor(R.color.app_primary_color));
            reminderButton.setText(R.string.reminder_cancel);
        } else {
            reminderButton.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_reminder_set),
                                                                   null,
                                                                   null,
                                                                   null);
            reminderButton.setTextColor(getResources().getColor(R.color.white));
            reminderButton.setText(R.string.reminder_set);
        }
    }

    /**
     * Swaps the record button and its progress bar. INVISIBLE rather than GONE keeps the hidden
     * view's space, so the row does not shift; passing false always makes the record button
     * visible.
     */
    private void setRecordLoading(boolean isLoading) {
        if (isLoading) {
            recordProgress.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
        } else {
            recordProgress.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog through runOnUiThread and skips it when finishing. Showing a fragment after
     * the state is saved throws IllegalStateException, which is logged and ignored. The tag is how
     * onDecoderSelected later finds and dismisses the dialog.
     */
    private void showDecoderSelection(List<LinkedSmartcardsResponse> decoders) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }

            try {
                DecoderSelectionDialog dialogFragment = DecoderSelectionDialog.newInstance(decoders);
                dialogFragment.show(getSupportFragmentManager(), "DialogFragmentDecoder");
            } catch (IllegalStateException e) {
                timber.log.Timber.d("Ignore showDecoderListForSelection dialog. Activity paused.");
            }
        });
    }

    /**
     * Non-cancelable, so the user must choose: the positive button opens device management and the
     * negative one only closes the dialog.
     */
    private void showDeviceLimitDialog(String errorTitle, String errorMessage) {
        if (isFinishing()) {
            return;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(R.string.settings_devices,
                                        (dialog, id) -> ManageDevicesActivity.start(this))
                     .setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> dialog.dismiss());
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same pattern as the device-limit dialog, with a single OK button that only closes it.
     */
    private void showGeoBlockedDialog(String errorTitle, String errorMessage) {
        if (isFinishing()) {
            return;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Clears the record spinner first, then shows the checklist dialog telling which of the link,
     * bouquet and active checks passed.
     */
    private void showRemoteRecordingChecks(boolean isLinked, boolean isInBouquet, boolean isActive) {
        setRecordLoading(false);
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }

            try {
                RemoteRecordingInfoDialog dialog = RemoteRecordingInfoDialog.newInstance(isLinked,
                                                                                             isInBouquet,
                                                                                             isActive);
                dialog.show(getSupportFragmentManager(), "RemoteRecordingDialog");
            } catch (IllegalStateException e) {
                timber.log.Timber.d("Ignore showListOfChecksUserShouldMake dialog. Activity paused.");
            }
        });
    }

    /**
     * Plays the channel through the navigator with the TV Guide request id and the ad request,
     * which may be null. A false return means the navigator could not play it, and a long toast is
     * shown.
     */
    private void requestAds(AdRequestModel adRequestModel, Channel selectedChannel, ServiceModule appComponent) {
        Navigator navigator = appComponent.getNavigator(this);
        RequestParamsBuilder requestParams = new RequestParamsBuilder();
        requestParams.setId("TV Guide");
        if (!navigator.playRealmItem(selectedChannel, requestParams, adRequestModel)) {
            Toast.makeText(this, R.string.tv_guide_no_channels, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the message first and the title second. It also stops the record spinner, because
     * record results, smartcard errors and share failures end here.
     */
    private void showAlertDialog(final String message, final String title) {
        setRecordLoading(false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                                             (dialog, which) -> alertDialog.dismiss());
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows the record spinner and asks for the smartcards linked for the event's channel code;
     * the answer arrives in showSmartcards or showSmartcardsError.
     */
    private void startSmartcardLinking() {
        setRecordLoading(true);
        remoteRecordPresenter.loadSmartcards(eventDetails.channel.getCode());
    }

    /**
     * Clearing the field after unsubscribing makes repeated calls harmless.
     */
    private void stopLinkingSubscription() {
        timber.log.Timber.d("Stopping linking smartcard subscription");
        if (linkSubscription != null) {
            linkSubscription.unsubscribe();
            linkSubscription = null;
        }
    }

    /**
     * Only shows the button when the settings flag is on and the event has not ended; otherwise
     * the button is left as it was, which is GONE from onCreate. A logged-out user is sent to
     * login instead of loading smartcards.
     */
    private void setupRecordButton() {
        if (settingsRepository.isDolbyEnabled() && isUpcoming) {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setOnClickListener(view -> {
                AppComponents.getAppManager().requireTrackingManager()
                        .trackClick(eventDetails.event.synopsis, "Record", "Tv Guide");
                if (!sessionRepository.isLoggedIn()) {
                    startLogin();
                } else {
                    startSmartcardLinking();
                }
            });
        }
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    /**
     * OK only closes the dialog. "Add smart card" stops any earlier request and then fetches the
     * user id on the io scheduler, delivering it on the main thread to SmartcardLinkSubscriber, so
     * only one linking request runs at a time. RxJavaInterop turns the source into an RxJava 1
     * Single so the result fits the Subscription field. The dialog is built but not shown when the
     * activity is finishing.
     */
    protected void showAddSmartcardDialog(String errorTitle, String errorMessage) {
        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                        (dialog, id) -> {
                            // NO OP
                        });
        dialogBuilder.setNegativeButton(getString(R.string.add_smart_card),
                        (dialog, id) -> {
                            stopLinkingSubscription();
                            linkSubscription = hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionRepository.getUserIdObservable()).subscribeOn(Schedulers.io())
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new SmartcardLinkSubscriber(this));
                        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Starts remote playback from position zero with the TV Guide request id; callers pass an
     * empty token when no watermark is needed.
     */
    private void castMedia(VideoMetadata item, String accessToken) {
        RequestParamsBuilder requestParams = new RequestParamsBuilder();
        requestParams.setId("TV Guide");
        castPresenter.loadRemoteMedia(org.threeten.bp.Duration.ZERO, item, requestParams, accessToken);
    }

    /**
     * Inflates one row per airing with its start time, its short date followed by " |", its
     * channel number and its logo, loaded with a channel placeholder. Each row uses the airing's
     * own channel. Rows are appended, so the caller clears the layout first.
     */
    private void renderOtherAirings(final List<EpgEvent> airingDetails, final Channel channel) {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        DateFormatHelper dateFormatHelper = new DateFormatHelper();

        for (EpgEvent currentAiringDetails : airingDetails) {
            View otherAirings = LayoutInflater.from(context).inflate(R.layout.list_item_tv_guide_other_airings,
                                                                     null);
            ImageView channelImage = otherAirings.findViewById(R.id.list_item_tv_guide_channel_image);
            TextView channelName = otherAirings.findViewById(R.id.list_item_tv_guide_channel_name);
            TextView dateAired = otherAirings.findViewById(R.id.list_item_tv_guide_date_of_airing);
            TextView timeAired = otherAirings.findViewById(R.id.list_item_tv_guide_time_of_airing);
            final ZonedDateTime startDateTime = currentAiringDetails.getStartDateTime();

            timeAired.setText(dateFormatHelper.formatHourMinute(startDateTime));
            dateAired.setText(dateFormatHelper.formatShortWeekdayDayMonth(startDateTime) + " |");
            channelName.setText(getString(R.string.other_airings_channel_text,
                                          currentAiringDetails.channel.getChannelNumber()));
            GlideAccessor.getForActivity(this).load(currentAiringDetails.channel.getLogoPath())
                         .placeholder(R.drawable.dstv_channel_placeholder)
                         .into(channelImage);
            otherAiringsLayout.addView(otherAirings);
        }
    }

    /**
     * Nulling the field lets subscribeToRxBus create a new subscription later.
     */
    private void disposeEventSubscription() {
        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
    }

    /**
     * An empty content id shows the cast-unavailable alert at once. Otherwise the token is
     * requested for the content id and selected quality, with an empty quality when none is set.
     * The request runs on io, delivers on the main thread and fails after 6000 ms. A token is cast
     * with; an empty token, an error or a timeout shows the same alert.
     */
    private void castWithWatermark(String contentIdentifier, VideoMetadata item) {
        String selectedQuality = Optional.ofNullable(settingsRepository.getSelectedQuality()).orElse("");
        if (TextUtils.isEmpty(contentIdentifier)) {
            showAlertDialog(getString(R.string.cast_unavailable_message), getString(R.string.cast_unavailable_title));
        } else {
            castTokenDisposable = tokenRepository.fetchAccessToken(contentIdentifier, selectedQuality)
                           .timeout(6_000, TimeUnit.MILLISECONDS)
                           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                           .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                           .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<WatermarkAccessToken>() {
                               @Override
                               public void onSuccess(WatermarkAccessToken token) {
                                   String tokenText = token.getAccess_token();
                                   if (!TextUtils.isEmpty(tokenText)) {
                                       castMedia(item, tokenText);
                                   } else {
                                       showAlertDialog(getString(R.string.cast_unavailable_message),
                                                       getString(R.string.cast_unavailable_title));
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   showAlertDialog(getString(R.string.cast_unavailable_message),
                                                   getString(R.string.cast_unavailable_title));
                               }
                           });
        }
    }

    /**
     * Builds the share title using index as the season and duration as the episode. Both must be
     * positive: index 2 and duration 5 give the formatted string with the synopsis, 2 and 5, while
     * index 2 and duration 0 give the synopsis alone.
     */
    private String buildEventTitle(EpgEvent event) {
        int seasonNumber = event.getIndex() != null ? event.getIndex() : 0;
        int episodeNumber = event.getDuration() != null ? event.getDuration() : 0;

        boolean isValidSeasonAndEpisode = seasonNumber > 0 && episodeNumber > 0;

        if (!isValidSeasonAndEpisode) {
            return event.getSynopsis();
        }

        return getString(AppStrings.android_tv_title_season_episode_only_formatting, event.getSynopsis(), seasonNumber, episodeNumber);
    }

    /**
     * Reads the ids from the intent, then picks the first request. If eventData is already set, it
     * loads channels; otherwise, with a main content id, it loads other airings; otherwise it
     * loads the event by eventId. The deep-link branch only runs when neither id extra is present
     * and the flag is true; it then takes schedule_id as eventId and requests that event.
     */
    private void loadEventFromIntent(Intent intent) {
        eventId = getIntent().getStringExtra("event_id");
        mainContentId = getIntent().getStringExtra("main_content_id");
        if (eventId == null && mainContentId == null && intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String id = extras.getString("schedule_id");
                eventId = id;
                tvGuidePresenter.loadEvent(id);
            }
        }

        if (eventData != null) {
            tvGuidePresenter.loadChannels(contentQuery, selectedGenres, filterFlag);
        } else if (mainContentId != null) {
            tvGuidePresenter.loadOtherAirings(mainContentId, null, eventId);
        } else {
            tvGuidePresenter.loadEvent(eventId);
        }
    }

    /**
     * Hides the spinner and shows a non-cancelable alert. OK has no listener but still closes it,
     * since AlertDialog buttons dismiss by default. Nothing is shown while finishing.
     */
    private void showError(String errorTitle, String errorMessage) {
        showProgress(false);
        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(getString(R.string.ok), null);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, id) -> dialogInterface.dismiss());
        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The content is made visible even when the list is null or empty, since replaceOtherAirings
     * returns early in those cases.
     */
    @Override
    public void showOtherAirings(List<EpgEvent> airingDetails) {
        replaceOtherAirings(airingDetails);
        contentScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAccountStatusNotValid() {
        showAddSmartcardDialog(getString(R.string.video_playback_error), getString(R.string.must_be_subscriber));
    }

    @Override
    public void showCastUnavailable() {
        showError(getString(R.string.cast_unavailable_title), getString(R.string.cast_unavailable_message));
    }

    @Override
    public void showCountryBlocked() {
        showGeoBlockedDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.geo_blocked));
    }

    @Override
    public void showDeregistrationLimitReached() {
        showError(getString(R.string.registration_error), getString(R.string.device_deregistration_limit_reached));
    }

    @Override
    public void showDeviceLimitReached() {
        // The dialog title and message come from the settings repository's getRegionId and
        // getUserType values.
        showDeviceLimitDialog(AnalyticsConfigHolder.provideSettingsRepository().getRegionId(),
                AnalyticsConfigHolder.provideSettingsRepository().getUserType());
    }

    @Override
    public void showDeviceNotRegistered() {
        showDeviceLimitDialog(getString(R.string.video_playback_error), getString(R.string.device_not_registered));
    }

    @Override
    public void showDeviceRegisteredToAnotherUser() {
        String message = getString(R.string.device_access_registered_to_another_user);
        showError(getString(R.string.registration_error), message);
    }

    /**
     * Logs the error, hides the spinner and content, and lets ErrorHandler fill the retry panel.
     * If the returned action carries an intent, it is started right away.
     */
    @Override
    public void showError(Throwable error) {
        timber.log.Timber.e(error, "showError()");
        showProgress(false);
        contentScrollView.setVisibility(View.INVISIBLE);
        ActionItem actionItem = ErrorHandler.applyErrorPanel(this, error, retryView);
        if (actionItem.getIntent() != null) {
            startActivity(actionItem.getIntent());
        }
    }

    @Override
    public void showLoginScreen() {
        // LOGIN_REQUEST_CODE comes from the base class, which handles the login result.
        startActivityForResult(new Intent(this, ConnectLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    @Override
    public void showNetworkError() {
        showError(getString(R.string.video_playback_error),
                AnalyticsConfigHolder.provideSettingsRepository().getNoInternetMessage());
    }

    /**
     * Second step of the chain: stores the event, uses its name as mainContentId, then requests
     * channels so showChannels can find the event's channel.
     */
    @Override
    public void showEvent(final EpgEvent event) {
        eventData = event;
        mainContentId = event.name;
        tvGuidePresenter.loadChannels(contentQuery, selectedGenres, filterFlag);
    }

    @Override
    public void showRecordError(Throwable throwable) {
        timber.log.Timber.e(throwable);
        showAlertDialog(getString(R.string.server_error_setting_remote_recording), eventDetails.event.synopsis);
    }

    @Override
    public void showRecordSuccess(RemoteRecordResponse setRecordingResponse) {
        timber.log.Timber.d("Remote Recording response %s", setRecordingResponse.getMessage());
        showAlertDialog(setRecordingResponse.getMessage(),
                getString(R.string.remote_recording_heading) + " " + eventDetails.event.synopsis);
    }

    /**
     * Third step: requests details for each channel whose code equals the event's episodeName. The
     * loop does not stop at a match, so with duplicate codes the last match stays in
     * selectedChannel and details are requested once per match. A null list or no event does
     * nothing.
     */
    @Override
    public void showChannels(List<Channel> value) {
        channels = value;

        if (channels != null && eventData != null) {
            for (Channel channel : channels) {
                if (eventData.episodeName.equals(channel.getCode())) {
                    selectedChannel = channel;
                    tvGuidePresenter.loadEventDetails(mainContentId, eventData, eventId, channel);
                }
            }
        }
    }

    /**
     * The spinner and content are always shown opposite each other; showing progress also hides
     * the retry panel, while hiding progress leaves the panel as it is.
     */
    @Override
    public void showProgress(boolean isVisible) {
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        contentScrollView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (isVisible) {
            retryView.hide();
        }
    }

    /**
     * One decoder is used directly and several open the selection dialog. A null or empty list
     * shows the checks dialog with the link check failed and the other two passed.
     */
    @Override
    public void showSmartcards(final List<LinkedSmartcardsResponse> value) {
        timber.log.Timber.d("decoders info %s", value);
        if (value != null && value.size() > 0) {
            if (value.size() == 1) {
                handleSingleDecoder(value.get(0));
            } else {
                showDecoderSelection(value);
            }
        } else {
            showRemoteRecordingChecks(false, true, true);
        }
    }

    /**
     * The message comes from ErrorHandler and the title is the event synopsis, so eventDetails
     * must be set.
     */
    @Override
    public void showSmartcardsError(final Throwable throwable) {
        timber.log.Timber.e(throwable);
        showAlertDialog(ErrorHandler.resolveErrorMessage(throwable, getApplicationContext()), eventDetails.event.synopsis);
    }

    /**
     * Fills and shows the retry panel. showProgress(false) makes the content visible again, which
     * is why the last line hides it after that call.
     */
    @Override
    public void showEventNotFound() {
        timber.log.Timber.d("showDetailsEmpty() ");
        loadingView.setVisibility(View.GONE);
        retryView.setRetryMessage(getString(R.string.event_retrieval_failed));
        retryView.setAlertIconText(settingsRepository.getGenericMessageTitle());
        retryView.showError();
        showProgress(false);
        contentScrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * Records on the chosen decoder, or shows its checks, then dismisses the selection dialog
     * found by the tag showDecoderSelection used.
     */
    @Override
    public void onDecoderSelected(LinkedSmartcardsResponse decoder) {
        timber.log.Timber.d("Remote recording selecting decoder with smart card number: %s", decoder.getSmartCardNumber());
        handleSingleDecoder(decoder);
        androidx.fragment.app.DialogFragment previousFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentDecoder");
        if (previousFragment != null) {
            previousFragment.dismiss();
        }
    }

    @Override
    public void showOtherAiringsError() {
        Toast.makeText(getApplicationContext(), R.string.other_airings_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the chosen option to whole minutes, sets it as the lead time and stores the
     * reminder; for example, a 15-minute option reminds 15 minutes before the start time.
     */
    @Override
    public void onReminderOptionSelected(Reminder reminder, ReminderOption reminderOption) {
        org.threeten.bp.Duration reminderDuration = org.threeten.bp.Duration.ofMinutes(reminderOption.getReminderOptionTimeValue(TimeUnit.MINUTES).intValue());
        reminder.setReminderBeforeTime(reminderDuration);
        reminderHelper.addReminder(this, reminder);
    }

    /**
     * Fourth step: stores and renders the details, then requests other airings, which arrive in
     * showOtherAirings or showOtherAiringsError.
     */
    @Override
    public void showEventDetails(final GuideDetails details) {
        timber.log.Timber.d("showDetails() %s", details);
        this.eventDetails = details;
        renderEventDetails();
        tvGuidePresenter.loadOtherAirings(mainContentId, eventData, eventId);
    }

    @Override
    public void startCastPlayer() {

        ServiceModule appComponent = AppComponents.getAppManager();
        Navigator navigator = appComponent.getNavigator(this);
        navigator.startCastPlayer();
    }

    /**
     * Null leaves the screen as it is; an empty list hides the heading but keeps any earlier rows;
     * otherwise the rows are cleared and rebuilt.
     */
    private void replaceOtherAirings(List<EpgEvent> otherAirings) {
        if (isFinishing()) {
            return;
        }
        if (otherAirings == null) {
            return;
        }
        if (otherAirings.size() <= 0) {
            otherAiringsHeading.setVisibility(View.GONE);
            return;
        }

        otherAiringsHeading.setVisibility(View.VISIBLE);
        otherAiringsLayout.removeAllViews();

        renderOtherAirings(otherAirings, selectedChannel);
    }

    /**
     * Keeps one subscription at a time; ChannelEventHolder items replace eventData and other item
     * types are ignored.
     */
    private void subscribeToRxBus() {
        if (eventSubscription != null) {
            return;
        }

        eventSubscription = EventBus2.getSharedSubject().subscribeWith(
                new ErrorLoggingObserver<Object>() {
                    @Override
                    public void onNext(Object t) {
                        if (t instanceof ChannelEventHolder) {
                            eventData = ((ChannelEventHolder) t).getChannelEvent();
                        }
                    }
                });
    }

    /**
     * Fills every view from eventDetails and wires the action buttons; eventDetails, its event and
     * its channel must be set.
     */
    private void renderEventDetails() {
        timber.log.Timber.d("renderEventDetails: [id: %s] [title: %s] [image:%s]",
                eventDetails.event.eventId, eventDetails.event.synopsis, eventDetails.event.title);

        // The event's title field is the image source passed to Glide, and the placeholder shows
        // while loading and on error.
        if (eventDetails.event.title != null) {
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholderDrawable)
                                                                .error(placeholderDrawable)
                                                                .fallback(placeholderDrawable);

            Glide.with(this)
               .load(eventDetails.event.title)
               .apply(requestOptions)
               .into(eventImage);
        }

        final EpgEvent event = eventDetails.event;
        titleText.setText(event.synopsis);
        synopsisText.setText(event.subtitle);

        final DateFormatHelper dateFormatHelper = new DateFormatHelper();
        final ZonedDateTime startDateTime = event.getStartDateTime();
        // getStartTimeIn(MINUTES) is used as the length: the end time is start plus this, so a
        // 20:00 start with 90 gives "20:00 - 21:30" in the helper's time format.
        final int durationMinutes = event.getStartTimeIn(TimeUnit.MINUTES);
        timeOfAiringText.setText(dateFormatHelper.formatTime(startDateTime) + " - " + dateFormatHelper.formatTime(startDateTime
                        .plusMinutes(durationMinutes)));
        dateOfAiringText.setText(dateFormatHelper.formatWeekdayDayMonthYearShort(startDateTime));

        // An empty category hides the rating. Otherwise the spaced format string is used when
        // durationMinutes is 0, and the plain category when it is not.
        if (TextUtils.isEmpty(event.category)) {
            pgRatingText.setText("");
            pgRatingText.setVisibility(View.GONE);
        } else {
            if (durationMinutes == 0) {
                pgRatingText.setText(getString(R.string.tv_guide_item_spaced_text, event.category));
            } else {
                pgRatingText.setText(event.category);
            }
            pgRatingText.setVisibility(View.VISIBLE);
        }
        // A zero length hides the runtime; 45 shows the duration string filled with 45.
        if (durationMinutes == 0) {
            runtimeText.setText("");
            runtimeText.setVisibility(View.GONE);
        } else {
            runtimeText.setText(getString(R.string.tv_guide_item_duration_mins,
                                          durationMinutes));
            runtimeText.setVisibility(View.VISIBLE);
        }

        // A null flagged value counts as false, so the unavailable view only shows for an explicit
        // true.
        final boolean isCountryBlocked = event.flagged != null && event.flagged;
        eventUnavailableView.setVisibility(isCountryBlocked ? View.VISIBLE : View.GONE);

        // seasonNumber is shown in the year view when it is 1 or more. It is plain when startTime
        // and category are both empty, and in the spaced format otherwise.
        Integer year = event.seasonNumber;
        if (year != null && year >= 1) {
            if (TextUtils.isEmpty(event.startTime) && TextUtils.isEmpty(event.category)) {
                yearText.setText(String.valueOf(year));
            } else {
                yearText.setText(getString(R.string.tv_guide_item_spaced_text, String.valueOf(year)));
            }
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setText("");
            yearText.setVisibility(View.GONE);
        }

        int duration = event.duration != null ? event.duration : 0;
        int index = event.index != null ? event.index : 0;

        // Shown when either value is positive, so index 0 with duration 3 still shows the
        // formatted text with 0 and 3, unlike buildEventTitle, which needs both.
        if ((duration > 0 || index > 0)) {
            seasonEpisodeText.setText(getString(R.string.season_episode_formatting, index, duration));
            seasonEpisodeText.setVisibility(View.VISIBLE);
        } else {
            seasonEpisodeText.setText("");
            seasonEpisodeText.setVisibility(View.GONE);
        }

        final Channel channel = eventDetails.channel;
        final Reminder newReminder = new Reminder();

        if (!TextUtils.isEmpty(channel.getLogoUrl())) {
            Glide.with(getBaseContext()).load(channel.getLogoUrl()).into(channelImage);
        }

        channelText.setText(String.valueOf(channel.getNumber()));
        final ZonedDateTime now = ZonedDateTime.now();
        // For a same-day airing, the date becomes a bold "today" label followed by the short date,
        // replacing the text set above.
        if (dateFormatHelper.isSameDay(startDateTime, now)) {
            String todayText = getString(R.string.tv_guide_item_today);
            String dateLabel = dateFormatHelper.formatDayMonthYearShort(startDateTime);
            final SpannableString finalDateText = new SpannableString(todayText + dateLabel);
            finalDateText.setSpan(new StyleSpan(Typeface.BOLD), 0, todayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateOfAiringText.setText(finalDateText);
        }

        final ServiceModule appComponent = AppComponents.getAppManager();

        // Watch now is only offered while the event is currently airing
        if (channel.hasAssetId() && startDateTime.isBefore(now) &&
                startDateTime.plusSeconds(event.getStartTimeIn(TimeUnit.SECONDS))
                             .isAfter(now)) {
            // Example: a 20:00 start lasting 3600 seconds is on now at 20:30, but not at 21:00,
            // since the end must be strictly after now. The bold on-now label then replaces any
            // date text set above.
            watchNowButton.setVisibility(View.VISIBLE);
            onNowProgress.setVisibility(View.VISIBLE);
            onNowProgress.setProgress(event.getPercentComplete());

            String onNowLabel = getString(R.string.tv_guide_item_on_now);
            final SpannableString finalDateText = new SpannableString(onNowLabel);
            finalDateText.setSpan(new StyleSpan(Typeface.BOLD), 0, onNowLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateOfAiringText.setText(finalDateText);

            // With a connected cast session, the channel is mapped to metadata: live metadata with
            // captions on fetches a watermark token first, and anything else casts with an empty
            // token. Without a session, the channel EPG is fetched only to take the first item's
            // ad request, and the channel then plays locally; an error plays it with no ad
            // request.
            watchNowButton.setOnClickListener(view -> {
                AppComponents.getAppManager().requireTrackingManager()
                        .trackClick(eventDetails.event.synopsis, "Watch Now", "Tv Guide");
                if (castPresenter != null && castPresenter.isConnected()) {
                    VideoMetadata metadata = appComponent.getVideoMetadataMapper()
                                                         .toDownloadMetadata(channel);
                    if (metadata.isLiveFlag() && settingsRepository.isCaptionsOn()) {
                        castWithWatermark(metadata.getExtendedManItemId(), metadata);
                    } else {
                        castMedia(metadata, "");
                    }
                } else {
                    // An empty id is used when the details carry no episodeName.
                    String eventDetailsId = "";
                    if (eventDetails != null && eventDetails.event != null && eventDetails.event.episodeName != null) {
                        eventDetailsId = eventDetails.event.episodeName;
                    }
                    watchNowSubscription = appComponent.getEpgRepository().getChannelEpg(eventDetailsId).subscribeOn(Schedulers.io())
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(response -> {
                                     ArrayList<EventItems> eventItems = new ArrayList<>();
                                     if (response != null && response.getData() != null) {
                                         eventItems = response.getData().getItems();
                                     }
                                     // An empty item list gives a null ad request, which
                                     // requestAds passes on.
                                     AdRequestModel adRequestModel = eventItems.isEmpty() ? null : eventItems.get(0).getAdRequest();
                                     requestAds(adRequestModel, channel, appComponent);
                                 }, error ->  {
                                     timber.log.Timber.e(error);
                                     requestAds(null, channel, appComponent);
                                 });
                }
            });
        } else {
            watchNowButton.setVisibility(View.GONE);
            onNowProgress.setVisibility(View.GONE);
        }

        // True until the event ends, so an on-now event still counts; for example, start 20:00,
        // end 21:00, now 20:30 gives true.
        isUpcoming = startDateTime.isAfter(now) || startDateTime.plusSeconds(event.getStartTimeIn(TimeUnit.SECONDS))
                                                          .isAfter(now);

        setupRecordButton();

        newReminder.setChannelTag(channel.getTag());
        newReminder.setChannelName(channel.getName());
        newReminder.setEventId(event.eventId);
        // The reminder duration uses the same getStartTimeIn value, in seconds, that sets the end
        // time above.
        newReminder.setReminderDuration(org.threeten.bp.Duration.ofSeconds(event.getStartTimeIn(TimeUnit.SECONDS)));
        newReminder.setEventStartTime(event.getStartDateTime());
        newReminder.setEventTitle(event.synopsis);
        newReminder.setLongSynopsis(event.subtitle);
        newReminder.setEventImageThumb(event.title);


        // The reminder is offered only while the helper says the start time is still valid. The
        // button's state comes from whether the same reminder is already stored, and a click hands
        // toggling to the helper with the framework fragment manager.
        if (reminderHelper.isStillValid(newReminder.getEventStartTime())) {
            reminderButton.setVisibility(View.VISIBLE);
            updateReminderButton(reminderHelper.isStored(newReminder));

            reminderButton.setOnClickListener(view -> {
                AppComponents.getAppManager().requireTrackingManager()
                        .trackClick(eventDetails.event.synopsis, "Remind", "Tv Guide");
                reminderHelper.toggleReminder(getFragmentManager(),
                                                  newReminder);
            });
        } else {
            reminderButton.setVisibility(View.GONE);
        }

        // Builds the share from the channel, start time, buildEventTitle and the length in
        // minutes, tracks both the click and a SHARE event carrying the synopsis, and shows an
        // alert when the builder reports no suitable app.
        shareButton.setOnClickListener(v -> {
            Share share = new Share();
            share.setChannel(channel);
            share.setStartsAt(event.getStartDateTime());
            share.setTitle(buildEventTitle(event));
            share.setDuration(event.getStartTimeIn(TimeUnit.MINUTES));
            share.setLink(event.getEventUrl());
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("dstv.video.title", event.synopsis);
            AppComponents.getAppManager().requireTrackingManager()
                    .trackClick(eventDetails.event.synopsis, "Share", "Tv Guide");
            appComponent.requireTrackingManager().trackEvent(AnalyticsEvent.SHARE, AppSection.TVGUIDE, eventMap);
            new ShareIntentBuilder(this, share, result -> {
                if (!result) {
                    showAlertDialog(getString(R.string.share_no_suitable_options), getString(R.string.share));
                }
            }).share();
        });

        // Runs last, so the content only appears once every view and listener is set.
        showProgress(false);
    }

    /**
     * These cast session callbacks need no change on this screen, so their bodies are empty.
     */
    @Override
    public void onApplicationConnected(com.google.android.gms.cast.framework.CastSession castSession) {

    }

    @Override
    public void onApplicationDisconnected() {

    }

    @Override
    public void onCastInitCompleted() {

    }

}
