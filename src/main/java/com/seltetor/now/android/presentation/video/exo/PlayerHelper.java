/*
 * Static helpers for the video player: closing the player's task, reading and writing per-user DRM
 * state, preparing manifest and stream-key inputs for downloads, and rewriting .ism and .isml URLs
 * to their .mpd form. Each DRM-related method gets the DrmSessionStore through AppComponents and
 * keys it by the current user id, so results follow whichever user is signed in.
 * appendStreamingFilter builds on fetchDrmSession, while the other methods stand alone.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.drm.session.DrmSessionStore;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;
public class PlayerHelper {

    /**
     * Finishes and removes at most one task: the first whose top activity is in this app's package
     * and whose base activity is one of the player classes. Any exception is caught and handed to
     * Timber.e.
     */
    public static void finishPlayerTasks() {
        Context appContext = AppComponents.getAppManager().getContext();
        String appPackage = appContext.getPackageName();

        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Matched against the task's base activity by full class name, so renaming or moving
        // either player class stops it from matching.
        Set<String> allowedActivities = new HashSet<>();
        allowedActivities.add("com.seltetor.now.android.ui.mobile.player.PlayerActivity");
        allowedActivities.add("com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity");

        try {
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                ComponentName topActivity = taskInfo.topActivity;
                ComponentName bottomActivity = taskInfo.baseActivity;

                // Either component can be null for a task, so both are checked before use; the
                // package test uses the top activity while the class test uses the base one.
                if (topActivity != null
                        && bottomActivity != null
                        && topActivity.getPackageName().equals(appPackage)
                        && allowedActivities.contains(bottomActivity.getClassName())) {
                    appTask.finishAndRemoveTask();
                    // Stops after the first match, so any second player task stays open.
                    break;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Reads the retry-playback flag stored for the current user id; updateDrmFlag below writes the
     * same per-user entry.
     */
    public static Boolean getDrmFlag() {
        return AppComponents.getAppManager().getDrmSessionStore(AppComponents.getAppManager().getContext())
                .isRetryPlayback(AppComponents.getAppManager().getUserProvider().getUserId());
    }

    public static void updateDrmFlag(boolean drmFlag) {
        AppComponents.getAppManager().getDrmSessionStore(AppComponents.getAppManager().getContext())
                .setRetryPlayback(AppComponents.getAppManager().getUserProvider().getUserId(), drmFlag);
    }

    /**
     * True loads the download session with TRUE and false loads the streaming session with FALSE;
     * a null preLoad throws NullPointerException when it is unboxed.
     */
    public static DrmSessionDto fetchDrmSession(Boolean preLoad) {
        DrmSessionStore drmSessionStore = AppComponents.getAppManager().getDrmSessionStore(AppComponents.getAppManager().getContext());
        return preLoad
                ? drmSessionStore.loadDownloadSession(AppComponents.getAppManager().getUserProvider().getUserId(), Boolean.TRUE)
                : drmSessionStore.loadStreamingSession(AppComponents.getAppManager().getUserProvider().getUserId(), Boolean.FALSE);
    }

    public static String appendStreamingFilter(String url) {
        // Always looks up the download session. With none stored the URL comes back unchanged;
        // otherwise the control DTO's streaming filter is appended as is, with no separator added.
        DrmSessionDto drmSessionDto = fetchDrmSession(Boolean.TRUE);
        if (drmSessionDto != null) {
            return url + drmSessionDto.getIrdetoControlDto().getStreamingFilter();
        }
        return url;
    }

    public static com.google.android.exoplayer2.source.dash.manifest.DashManifest loadDashManifest(Context context, String url) throws IOException {
        // DashUtil.loadManifest fetches and parses synchronously through a new
        // DefaultHttpDataSource, so the network read happens on the calling thread and failures
        // surface as IOException.
        return DashUtil.loadManifest(new DefaultHttpDataSource.Factory().createDataSource(), Uri.parse(url));

    }

    /**
     * Maps each stored key to a StreamKey in list order, passing width, height and bitrate as its
     * three int arguments; null or empty input yields an immutable empty list.
     */
    public static List<StreamKey> toStreamKeys(List<DownloadRepresentationKey> repKeys) {
        List<StreamKey> keys = new ArrayList<>();
        if (repKeys == null || repKeys.isEmpty()) {
            return Collections.emptyList();
        }
        for (int i = 0; i < repKeys.size(); i++) {
            Integer width = repKeys.get(i).getWidth();
            Integer height = repKeys.get(i).getHeight();
            Integer bitrate = repKeys.get(i).getBitrate();

            // A height of 0 passes all three values through unchanged, so (0, 0, 3) gives
            // StreamKey(0, 0, 3); any other height lowers the third value by one, so (0, 1, 3)
            // gives StreamKey(0, 1, 2). A null width, height or bitrate throws
            // NullPointerException on unboxing.
            if (height == 0) {
                keys.add(new StreamKey(width, height, bitrate));
            } else {
                keys.add(new StreamKey(width, height, bitrate -= 1));
            }
        }

        return keys;
    }

    /**
     * Lays out downloads as rootDir/username/downloadServerId; only File paths are built and
     * nothing is created on disk.
     */
    public static File getDownloadFile(Download current, File rootDir) {
        File userDir = new File(rootDir, current.getUsername());
        return new File(userDir, current.getDownloadServerId());
    }

    public static String normalizeIsmUrl(String url) {
        // Null or empty input is returned as is.
        if (StringUtils.isEmpty(url)) {
            return url;
        }

        // leave URLs that already point at the DASH manifest untouched
        if (!url.contains(".isml/.mpd") && !url.contains(".ism/.mpd")) {
            // The .isml test must come first because .ism is a prefix of .isml: testing .ism first
            // would turn a.isml into a.ism/.mpdl. String.replace rewrites every occurrence, so
            // a.isml becomes a.isml/.mpd.
            if (url.contains(".isml")) {
                return url.replace(".isml", ".isml/.mpd");
            } else if (url.contains(".ism")) {
                return url.replace(".ism", ".ism/.mpd");
            } else {
                return url;
            }
        }

        return url;
    }
}
