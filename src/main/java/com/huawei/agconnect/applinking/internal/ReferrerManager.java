package com.huawei.agconnect.applinking.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.agconnect.common.api.Logger;

import d.h.b.a.d_2;
import d.h.b.a.e_2;
import d.h.b.a.f_2;
import d.h.b.a.g_2;
import d.h.b.a.h_2;
import d.h.b.a.j_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that finds a click id from AppGallery, a custom ReferrerProvider or the
 * clipboard, and remembers which source gave it. The first id found is cached and returned on
 * every later call without reading the sources again.
 */
public class ReferrerManager {
    private static final ReferrerManager INSTANCE = new ReferrerManager();

    private final AppGalleryReader appGalleryReader = new AppGalleryReader();
    private final ClipboardReader clipboardReader = new ClipboardReader();
    /**
     * Defaults to true; AppLinkingImpl changes it only from manifest meta-data.
     */
    public boolean clipboardEnabled = true;

    private String clickId;
    private int referrerSource = 0; //0 none 1 app gallery 2 custom 3 clipboard

    private ReferrerProvider customProvider;

    public static ReferrerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ends with code 107 when AppGallery gives no referrer, or one without agc_click_id. Reader
     * errors such as code 102 are passed on.
     */
    private g_2<String> readAppGalleryReferrer(final Context context) {

        final h_2<String> taskSource = new h_2<>();

        g_2<AppGalleryData> readTask = appGalleryReader.readAppGalleryData(context);

        readTask.f(new f_2<AppGalleryData>() {

            @Override
            public void onSuccess(AppGalleryData data) {
                if (data != null && !TextUtils.isEmpty(data.getReferrer())) {
                    Map<?, ?> params = UrlParser.getParams(data.getReferrer());

                    String id = (String) params.get("agc_click_id");

                    if (id != null) {

                        taskSource.c(id);

                        return;
                    }
                }
                taskSource.b(new AppLinkingException("not find refer from app gallery", 107));

            }
        });

        readTask.d(new e_2() {
            @Override
            public void onFailure(Exception e) {
                taskSource.b(e);

            }
        });

        return taskSource.a();
    }

    private g_2<String> readClipboardReferrer(Activity activity) {
        final h_2<String> taskSource = new h_2<>();
        g_2<String> clipboardTask = clipboardReader.readClipboard(activity);

        clipboardTask.f(new f_2<String>() {
            @Override
            public void onSuccess(String s) {
                Map<?, ?> params = UrlParser.getParams(s);

                String id = (String) params.get("agc_click_id");

                if (id != null) {
                    taskSource.c(id);
                } else {
                    taskSource.b(new AppLinkingException("not find refer from clipboard", 107));
                }
            }
        });

        clipboardTask.d(new e_2() {
            @Override
            public void onFailure(Exception e) {
                taskSource.b(e);
            }
        });

        return taskSource.a();
    }

    /**
     * Custom referrer text must contain agc_click_id, or the read ends with code 107.
     */
    private g_2<String> readCustomReferrer() {
        final h_2<String> taskSource = new h_2<>();
        if (customProvider == null) {
            return taskSource.a();
        }

        g_2<String> customRefTask = customProvider.getCustomReferrer();

        customRefTask.f(new f_2<String>() {
            @Override
            public void onSuccess(String s) {
                Map<?, ?> params = UrlParser.getParams(s);

                String id = (String) params.get("agc_click_id");

                if (id != null) {
                    taskSource.c(id);
                } else {
                    taskSource.b(new AppLinkingException("not find refer from custom", 107));
                }
            }
        });

        customRefTask.d(new e_2() {
            @Override
            public void onFailure(Exception e) {
                taskSource.b(e);
            }
        });

        return taskSource.a();
    }

    public g_2<String> getReferrer(final Activity activity) {
        final h_2<String> taskSource = new h_2<>();

        // A cached id skips every source, so referrerSource keeps the value from the first
        // successful lookup.
        if (this.clickId != null) {
            taskSource.c(this.clickId);
        } else {
            // Sources are added only when available, so the list holds one to three tasks.
            List<g_2<?>> taskList = new ArrayList<>();

            final g_2<String> appGalleryTask = readAppGalleryReferrer(activity);

            taskList.add(appGalleryTask);

            final g_2<String> customTask;
            if (customProvider != null) {
                customTask = readCustomReferrer();
                taskList.add(customTask);
            } else {
                customTask = null;
            }

            final g_2<String> clipboardTask;

            if (clipboardEnabled) {
                clipboardTask = readClipboardReferrer(activity);
                taskList.add(clipboardTask);
            } else {
                clipboardTask = null;
            }

            // sources are tried in order: app gallery, custom referrer, clipboard
            j_2.a(taskList)
                .b(new d_2<List<g_2<?>>>() {
                    @Override
                    public void onComplete(g_2<List<g_2<?>>> task) {
                        // Every source was started before this point, so the clipboard is read
                        // even when AppGallery wins. Precedence is applied only here, and the
                        // clipboard is cleared only when it is the source used.
                        if (appGalleryTask.l()) {
                            referrerSource = 1;
                            clickId = appGalleryTask.j();

                            Logger.d("AppLinkingSDK", "read referrer from app gallery : " + clickId);

                            taskSource.c(clickId);
                        } else {
                            Logger.w("AppLinkingSDK", "read referrer from app gallery fail :" + appGalleryTask.i());
                            if (customTask != null && customTask.l()) {
                                referrerSource = 2;
                                clickId = customTask.j();

                                Logger.d("AppLinkingSDK", "read referrer from custom : " + clickId);

                                taskSource.c(clickId);
                            } else {
                                Logger.w("AppLinkingSDK", "read referrer from custom fail :" + appGalleryTask.i());
                                if (clipboardTask != null && clipboardTask.l()) {
                                    referrerSource = 3;
                                    clickId = clipboardTask.j();

                                    Logger.d("AppLinkingSDK", "read referrer from clipboard : " + clickId);

                                    taskSource.c(clickId);

                                    clipboardReader.clearClipboard(activity);
                                } else {
                                    Logger.w("AppLinkingSDK", "read referrer from clipboard fail :" + appGalleryTask.i());
                                    // Code 103 when no source gives a click id. clickId stays
                                    // null, so the next call tries all sources again.
                                    taskSource.b(new AppLinkingException("not find click id", 103));
                                }
                            }
                        }
                    }
                });
        }

        return taskSource.a();
    }

    public void setCustomReferrer(ReferrerProvider customReferrer) {
        this.customProvider = customReferrer;
    }

    /**
     * Maps 1 to "AG" and 2 to "GP". Every other value, including 0, gives null.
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
