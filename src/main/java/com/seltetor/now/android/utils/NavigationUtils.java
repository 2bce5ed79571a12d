/*
 * Checks a list item's content and series ids before handing navigation to the app navigator. It
 * shows an "unavailable" toast when there is nothing to open. The activity passed to the
 * constructor serves as the context for toasts and for obtaining the navigator.
 */
package com.seltetor.now.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.listholders.ItemKeys;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;

import app.res.shared.android.R;

import timber.log.Timber;
public class NavigationUtils {
    private final Context context;

    public NavigationUtils(Activity activity) {
        this.context = activity;
    }

    public void navigateFromListItemVideo(final ItemKeys itemKeys, RequestParamsBuilder requestParams) {
        if (context == null) {
            Timber.d("NavigationUtils: Context is null");
            return;
        }
        if (itemKeys == null) {
            Toast.makeText(context, context.getString(R.string.video_currently_unavailable), Toast.LENGTH_LONG).show();
            return;
        }

        String videoId = itemKeys.contentId;
        String programId = itemKeys.seriesId;
        Timber.i("navigateFromListItemVideo: %s. Program Id: %s", videoId, programId);


        // Only one of the two ids has to be present; an item with just a series id still
        // navigates, with an empty or null videoId.
        if (TextUtils.isEmpty(programId) && TextUtils.isEmpty(videoId)) {
            Timber.d("Video id and program id is null");
            Toast.makeText(context, context.getString(R.string.video_currently_unavailable), Toast.LENGTH_LONG).show();
            return;
        }

        playVideo(videoId, programId, requestParams);
    }

    public void playVideo(String videoId, String epgId, RequestParamsBuilder requestParams) {
        // The series id is passed in the epgId position, and the third argument is always false.
        AppComponents.getAppManager().getNavigator(context).openShowPages(videoId, epgId, false, requestParams);
    }

}
