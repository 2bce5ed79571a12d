package com.huawei.agconnect.applinking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.applinking.internal.AppLinkingImpl;
import com.huawei.hmf.tasks.Task;

/**
 * Entry point of App Linking: resolves the link an activity was opened with. The instance is
 * built from the context given to AGConnectInstance.initialize.
 */
public abstract class AGConnectAppLinking {
    private static AGConnectAppLinking instance;

    public static synchronized AGConnectAppLinking getInstance() {
        if (instance == null) {
            AGConnectInstance agc = AGConnectInstance.getInstance();
            instance = new AppLinkingImpl(agc.getContext(), agc.getOptions());
        }
        return instance;
    }

    public abstract Task<ResolvedLinkData> getAppLinking(Activity activity);

    public abstract Task<ResolvedLinkData> getAppLinking(Activity activity, Intent intent);

    public abstract Task<ResolvedLinkData> getAppLinking(Activity activity, Uri url);

    public abstract void setCustomReferrer(ReferrerProvider referrerProvider);
}
