// Stand-in for Huawei HMF Tasks (com.huawei.hmf:tasks, not served): the executors listeners run on.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutors {
    private static final Executor IMMEDIATE = Runnable::run;
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static volatile Executor uiThread;

    private TaskExecutors() {
    }

    /** Runs the listener on the main thread (the default for listeners added without an executor). */
    public static Executor uiThread() {
        if (uiThread == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            uiThread = handler::post;
        }
        return uiThread;
    }

    /** Runs the listener on the thread that completes the task. */
    public static Executor immediate() {
        return IMMEDIATE;
    }

    static Executor background() {
        return BACKGROUND;
    }
}
