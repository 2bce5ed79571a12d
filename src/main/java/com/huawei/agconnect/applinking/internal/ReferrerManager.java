/*
 * Process-wide singleton that finds a first-launch click id from up to three sources and caches
 * it. getReferrer starts all sources at once: the app gallery read, the custom provider if one is
 * set, and the clipboard if enabled. It waits for all of them, then takes the first success in
 * that fixed order and records its source. Later calls return the cached id without reading again.
 * AppLinkingImpl writes clipboardEnabled and the custom provider on this shared instance.
 */
package com.huawei.agconnect.applinking.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.agconnect.common.api.Logger;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferrerManager {
    private static final ReferrerManager INSTANCE = new ReferrerManager();

    private final AppGalleryReader appGalleryReader = new AppGalleryReader();
    private final ClipboardReader clipboardReader = new ClipboardReader();
    /**
     * Written by AppLinkingImpl from manifest metadata; stays true when the metadata does not
     * decide.
     */
    public boolean clipboardEnabled = true;

    /**
     * Set by the first successful lookup; while set, getReferrer returns it without reading any
     * source.
     */
    private String clickId;
    /**
     * Changes only together with clickId, so it stays 0 until a lookup succeeds.
     */
    private int referrerSource = 0; //0 none 1 app gallery 2 custom 3 clipboard

    private ReferrerProvider customProvider;

    public static ReferrerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds only when the referrer's parameters contain agc_click_id. A null row, an empty
     * referrer or a missing key fails with 107, and a read failure passes through.
     */
    private Task<String> readAppGalleryReferrer(final Context context) {

        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        Task<AppGalleryData> readTask = appGalleryReader.readAppGalleryData(context);

        readTask.addOnSuccessListener(new OnSuccessListener<AppGalleryData>() {

            @Override
            public void onSuccess(AppGalleryData data) {
                if (data != null && !TextUtils.isEmpty(data.getReferrer())) {
                    Map<?, ?> params = UrlParser.getParams(data.getReferrer());

                    String id = (String) params.get("agc_click_id");

                    if (id != null) {

                        taskSource.setResult(id);

                        return;
                    }
                }
                taskSource.setException(new AppLinkingException("not find refer from app gallery", 107));

            }
        });

        readTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskSource.setException(e);

            }
        });

        return taskSource.getTask();
    }

    /**
     * Same checks over clipboard text; clearing happens only after getReferrer picks this source.
     */
    private Task<String> readClipboardReferrer(Activity activity) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        Task<String> clipboardTask = clipboardReader.readClipboard(activity);

        clipboardTask.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String clipboardText) {
                Map<?, ?> params = UrlParser.getParams(clipboardText);

                String id = (String) params.get("agc_click_id");

                if (id != null) {
                    taskSource.setResult(id);
                } else {
                    taskSource.setException(new AppLinkingException("not find refer from clipboard", 107));
                }
            }
        });

        clipboardTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskSource.setException(e);
            }
        });

        return taskSource.getTask();
    }

    private Task<String> readCustomReferrer() {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        // With no provider the task never completes; getReferrer calls this only when a provider
        // is set.
        if (customProvider == null) {
            return taskSource.getTask();
        }

        Task<String> customRefTask = customProvider.getCustomReferrer();

        customRefTask.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String customReferrer) {
                Map<?, ?> params = UrlParser.getParams(customReferrer);

                String id = (String) params.get("agc_click_id");

                if (id != null) {
                    taskSource.setResult(id);
                } else {
                    taskSource.setException(new AppLinkingException("not find refer from custom", 107));
                }
            }
        });

        customRefTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskSource.setException(e);
            }
        });

        return taskSource.getTask();
    }

    public Task<String> getReferrer(final Activity activity) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        if (this.clickId != null) {
            taskSource.setResult(this.clickId);
        } else {
            List<Task<?>> taskList = new ArrayList<>();

            final Task<String> appGalleryTask = readAppGalleryReferrer(activity);

            taskList.add(appGalleryTask);

            final Task<String> customTask;
            if (customProvider != null) {
                customTask = readCustomReferrer();
                taskList.add(customTask);
            } else {
                customTask = null;
            }

            final Task<String> clipboardTask;

            if (clipboardEnabled) {
                clipboardTask = readClipboardReferrer(activity);
                taskList.add(clipboardTask);
            } else {
                clipboardTask = null;
            }

            // sources are tried in order: app gallery, custom referrer, clipboard
            Tasks.whenAllComplete(taskList)
                .addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                    // Priority is decided only after every source finishes, so a slow source
                    // delays the result even when an earlier one succeeded. For example, if app
                    // gallery fails and both others succeed, the custom id wins and the source
                    // becomes 2.
                    @Override
                    public void onComplete(Task<List<Task<?>>> task) {
                        if (appGalleryTask.isSuccessful()) {
                            referrerSource = 1;
                            clickId = appGalleryTask.getResult();

                            Logger.d("AppLinkingSDK", "read referrer from app gallery : " + clickId);

                            taskSource.setResult(clickId);
                        } else {
                            Logger.w("AppLinkingSDK", "read referrer from app gallery fail :" + appGalleryTask.getException());
                            if (customTask != null && customTask.isSuccessful()) {
                                referrerSource = 2;
                                clickId = customTask.getResult();

                                Logger.d("AppLinkingSDK", "read referrer from custom : " + clickId);

                                taskSource.setResult(clickId);
                            } else {
                                Logger.w("AppLinkingSDK", "read referrer from custom fail :" + (customTask != null ? customTask.getException() : null));
                                if (clipboardTask != null && clipboardTask.isSuccessful()) {
                                    referrerSource = 3;
                                    clickId = clipboardTask.getResult();

                                    Logger.d("AppLinkingSDK", "read referrer from clipboard : " + clickId);

                                    taskSource.setResult(clickId);

                                    // Cleared only when the clipboard id is the one used, so the
                                    // text is kept when a higher-priority source won.
                                    clipboardReader.clearClipboard(activity);
                                } else {
                                    Logger.w("AppLinkingSDK", "read referrer from clipboard fail :" + (clipboardTask != null ? clipboardTask.getException() : null));
                                    // Code 103 covers every source failing or being disabled; the
                                    // individual errors are only logged.
                                    taskSource.setException(new AppLinkingException("not find click id", 103));
                                }
                            }
                        }
                    }
                });
        }

        return taskSource.getTask();
    }

    public void setCustomReferrer(ReferrerProvider customReferrer) {
        // Replacing the provider does not clear a click id that is already cached.
        this.customProvider = customReferrer;
    }

    /**
     * Only app gallery and custom have labels; clipboard and none both return null, which
     * AppLinkingImpl attaches to requests as is.
     */
    public String getReferrerSource() {
        switch (referrerSource) {
            case 1:
                return "AG";
            case 2:
                return "GP";
            default:
                return null;
        }
    }
}
