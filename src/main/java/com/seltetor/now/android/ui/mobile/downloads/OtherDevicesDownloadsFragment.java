/*
 * Shows downloads grouped under device headers in a pull-to-refresh list, and swaps the list for
 * an error panel when login, credentials or loading fail. onCreateView builds the views and a
 * presenter attached to this fragment as its view; the presenter then calls back showLoading,
 * showUserDownloads, showLoginRequired, showCredentialsError or showError. onStart and each swipe
 * reload through the presenter and tell the hosting activity, which must implement
 * DownloadsChangeListener, that downloads changed. Login runs in a separate activity started for a
 * result, and onActivityResult maps its outcome back onto the same panels. Each list shown also
 * posts its size on the event bus, tagged with the fragment type.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.di.AnalyticsConfigHolder;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.channel.DownloadQuotaEvent;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.presentation.downloads.DownloadsChangeListener;
import com.seltetor.now.android.presentation.downloads.user.UserDownloadsPresenter;
import com.seltetor.now.android.presentation.downloads.user.UserDownloadsPresenterImpl;
import com.seltetor.now.android.presentation.downloads.user.UserDownloadsView;
import com.seltetor.now.android.presentation.widgets.DrawableDividerItemDecoration;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.Colors;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that lists the downloads made on the user's other devices.
 */
public class OtherDevicesDownloadsFragment extends Fragment implements UserDownloadsView {

    /**
     * Request code that ties the login activity's result to onActivityResult; results with any
     * other code go to the superclass.
     */
    private static final int REQUEST_LOGIN = 5432;

    private CoordinatorLayout coordinatorLayout;

    private UserDownloadsPresenter presenter;
    private DownloadsChangeListener host;
    private OtherDevicesAdapter adapter;
    private ErrorPanel retryView;
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Starts at 2, but onCreateView overwrites it from the "arg_fragment_type" argument; it
     * travels with the download count in every DownloadQuotaEvent.
     */
    private int fragmentType = 2;

    /**
     * Assigned only in onCreateView, so it is null before the view exists; setUserVisibleHint
     * checks for that because the hint can arrive earlier.
     */
    private AppPreferences settingsRepository;

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    // Sorts the downloads and inserts a device header (0) before each device's downloads (1)
    private List<Pair<Integer, UserDownload>> buildListItems(List<UserDownload> downloadList) {
        // Sorts the caller's list in place, so the list passed to showUserDownloads is reordered
        // too; one header per device results only if the comparator keeps each device's downloads
        // next to each other.
        Collections.sort(downloadList, UserDownload.COMPARATOR);
        List<Pair<Integer, UserDownload>> list = new ArrayList<>();
        String lastDeviceId = null;
        for (UserDownload d : downloadList) {
            // TextUtils.equals treats two nulls as equal, and lastDeviceId starts null, so the
            // first item gets a header unless its device id is null; device ids A, A, B give
            // header A, A, A, header B, B, five pairs in all.
            if (!TextUtils.equals(lastDeviceId, d.getDeviceId())) {
                list.add(new Pair<>(0, d));
            }
            lastDeviceId = d.getDeviceId();
            list.add(new Pair<>(1, d));
        }
        return list;
    }

    /**
     * Used by both the login-required and the credentials-error states: the list is hidden and the
     * panel's button opens the login activity instead of retrying the load.
     */
    private void showOtherDevicesMessage(String message, String buttonText) {
        stopRefreshing();
        refreshLayout.setVisibility(View.GONE);
        retryView.setRetryText(buttonText);
        retryView.setRetryMessage(message);
        retryView.setRetryClickListener(view -> openLogin());
        retryView.showError();
    }

    /**
     * onCreateView calls getArguments().getInt, so instances must come from this factory; the
     * bundle also keeps the type when the system recreates the fragment.
     */
    public static OtherDevicesDownloadsFragment newInstance(int fragmentType) {
        Bundle args = new Bundle();
        args.putInt("arg_fragment_type", fragmentType);
        OtherDevicesDownloadsFragment fragment = new OtherDevicesDownloadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads through the presenter and then notifies the host; if the presenter throws the
     * device-id exception, the host is not notified and the exception is only logged.
     */
    private void refreshDownloads() {
        try {
            presenter.reloadUserDownloads();
            if (host != null) {
                host.onDownloadsChanged();
            }
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            timber.log.Timber.e(e, "Exception");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        timber.log.Timber.d("onActivityResult() called with: requestCode = [%s], resultCode = [%s], data = [%s]",
                requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // RESULT_CANCELED shows the login prompt again, RESULT_OK falls through without
            // action, and any other code is treated as a failure described by the intent's extras.
            if (resultCode == Activity.RESULT_CANCELED) { // User has not logged in
                showLoginRequired();
            } else if (resultCode != Activity.RESULT_OK) {
                String description = data.getStringExtra("error_description");
                String error = data.getStringExtra("error");
                // The message reads as the description followed by " [code: " and the error code,
                // e.g. "expired [code: 401]".
                showError(new CredentialsInvalidException(description + " [code: " + error + "]"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showLoginRequired() {
        showOtherDevicesMessage(
                getString(Strings.downloads_need_to_login),
                getString(Strings.downloads_login)
        );
    }

    @Override
    public void showUserDownloads(List<UserDownload> userDownloadList) {
        timber.log.Timber.d("displayUserDownloads() called with: userDownloadList = [ %s ]", userDownloadList);
        refreshLayout.setVisibility(View.VISIBLE);
        stopRefreshing();
        adapter.clear();
        adapter.setItems(buildListItems(userDownloadList));

        // A null list is reported as 0 downloads; subscribers get the count paired with this
        // fragment's type.
        EventBus.getInstance().post(new DownloadQuotaEvent(fragmentType,
                userDownloadList != null ? userDownloadList.size() : 0));

        retryView.hide();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement
        // DownloadsChangeListener; onDetach clears it again.
        host = (DownloadsChangeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentType = getArguments().getInt("arg_fragment_type");

        final View view = inflater.inflate(LayoutIds.fragment_downloads_other_devices, container, false);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(Ids.downloads_other_coordinatorlayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(Ids.downloads_pull_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDownloads();
            }
        });
        final View errorView = view.findViewById(Ids.other_downloads_retry);

        retryView = new ErrorPanel(errorView);
        refreshLayout.setColorSchemeResources(Colors.app_primary_color);

        recyclerView = (RecyclerView) view.findViewById(Ids.downloads_recycler_view_other_downloads);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        timber.log.Timber.d("onLoadFinished()");
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; showUserDownloads fills it with the grouped header and
        // download pairs.
        adapter = new OtherDevicesAdapter(new ArrayList<Pair<Integer, UserDownload>>());

        Drawable itemDivider = androidx.core.content.ContextCompat.getDrawable(getActivity(), Drawables.list_item_divider);
        recyclerView.addItemDecoration(new DrawableDividerItemDecoration(itemDivider));

        recyclerView.setAdapter(adapter);
        ServiceModule serviceModule = AppComponents.getAppManager();
        // A new presenter, with a new download store from the app-wide service module, is made
        // each time the view is created.
        presenter = new UserDownloadsPresenterImpl(serviceModule.getSessionManager(), serviceModule.createDownloadStore());
        // The presenter is attached here and detached in onDestroyView before super runs.
        presenter.attachView(this);
        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching first keeps presenter callbacks from reaching views this fragment is about to
        // drop.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that refreshes after detach skip the host callback.
        host = null;
    }

    @Override
    public void showLoading() {
        startRefreshing();
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each start asks the presenter twice, reload then load; they share one try, so if the
            // reload throws, loadUserDownloads is skipped.
            refreshDownloads();
            presenter.loadUserDownloads();
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void refreshView() {
        // Only stops the spinner; visibility of the list and panel is left as it is.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The snackbar appears only when the fragment becomes visible, preferences are loaded and
        // isSecure is true; setCaching(false) is then written to the preferences.
        if (isVisibleToUser && settingsRepository != null && settingsRepository.isSecure()) {
            showSnackbar(coordinatorLayout);
            settingsRepository.setCaching(false);
        }
    }

    @Override
    public void showCredentialsError() {
        showOtherDevicesMessage(
                getString(Strings.downloads_reauthenticate),
                getString(Strings.downloads_reauthenticate_button));
    }

    public void openLogin() {
        // The result returns to onActivityResult under REQUEST_LOGIN.
        startActivityForResult(new Intent(getContext(), ConnectLoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    public void showError(Throwable error) {
        stopRefreshing();
        retryView.setLoading(false);
        refreshLayout.setVisibility(View.GONE);
        // Unlike the login panel, this retry reloads in place, and the panel shows loading until
        // the presenter calls back again.
        retryView.setRetryClickListener(view -> {
            retryView.setLoading(true);
            refreshDownloads();
        });
        // ErrorHandler fills the panel's text and appearance from the given error.
        ErrorHandler.applyErrorPanel(getActivity(), error, retryView);
    }

    private void showSnackbar(View view) {
        final Snackbar snackbar = Snackbar.make(view,
                Strings.downloads_other_devices_snackbar_text, 10000);
        TextView textView = (TextView) snackbar.getView().findViewById(Ids.snackbar_text);
        // Lets long text wrap to five lines instead of being cut at the default limit.
        textView.setMaxLines(5);
        snackbar.setAction(Strings.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
