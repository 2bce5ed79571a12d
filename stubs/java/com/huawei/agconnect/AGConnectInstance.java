// Stand-in for AGConnect core's instance (com.huawei.agconnect.AGConnectInstance, not served):
// holds the application context given to initialize(), from which AGConnect services are built.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectInstance {
    private static volatile AGConnectInstance instance;
    private final Context context;
    private final AGConnectOptions options;

    private AGConnectInstance(Context context) {
        this.context = context;
        this.options = new AGConnectOptions(context);
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        }
    }

    /** Null until initialize() has been called. */
    public static AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AGConnectOptions getOptions() {
        return options;
    }
}
