/*
 * An Activity that hands its work to a single static RequestHelper shared by all instances. start
 * passes the caller's context and callback to the helper, and onCreate attaches the new activity
 * and forwards its creation; onResume is forwarded too. The static instance field points at the
 * live activity between onCreate and onDestroy.
 */
package com.im.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import unnamed.RequestHelper;

public final class RequestActivity extends Activity {

    private static RequestHelper helper = new RequestHelper();
    public static void start(Context context, RequestCallback callback) {
        helper.start(context, callback);
    }

    public static RequestActivity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Although written through this, instance is static, so the newest created activity
        // overwrites it.
        this.instance = this;
        helper.attach(this);
        helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }

    /**
     * Callback given to start; it receives the created activity and a readiness notice from the
     * helper.
     */
    public interface RequestCallback {
        void onCreated(Activity activity);
        void onReady();
    }

}
