// Stand-in for AGConnect core's options (com.huawei.agconnect.AGConnectOptions, not served):
// the app's AGConnect settings; the services built here read nothing from it.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectOptions {
    private final Context context;

    public AGConnectOptions(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
