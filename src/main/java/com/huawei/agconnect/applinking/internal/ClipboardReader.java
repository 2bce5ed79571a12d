/*
 * Reads the first text item of the primary clip and retries when the clipboard is empty.
 * readClipboard resets the attempt counter and installs one ClipboardListener, which receives each
 * delayed read. If the text is still empty after the first read and two retries 300 ms apart, the
 * task fails with code 105. The counter and listener are instance fields shared by the whole
 * chain, so overlapping reads on one reader share the same counter.
 */
package com.huawei.agconnect.applinking.internal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.AppLinkingException;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.lang.ref.WeakReference;

public class ClipboardReader {
    private ClipboardListener listener;
    /**
     * Counts retries already scheduled for the current read; readClipboard resets it to 0.
     */
    private int attemptCount;

    /**
     * Posts through a Handler bound to the calling thread's looper, which that thread must have.
     * The task never fails; an empty clipboard yields null.
     */
    private Task<String> readClipboardDelayed(final Activity context, int delay) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                taskSource.setResult(getClipboardText(context));
            }
        }, delay);

        return taskSource.getTask();
    }

    public Task<String> readClipboard(Activity context) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        attemptCount = 0;
        listener = new ClipboardListener(context, taskSource);

        Task<String> task = readClipboardDelayed(context, 0);
        task.addOnCompleteListener(listener);

        return taskSource.getTask();
    }

    /**
     * Returns null for a null context, no service, no primary clip, no items, a non-text first
     * item or empty text, so callers see only non-empty strings or null.
     */
    public String getClipboardText(Context context) {
        if (context == null) {
            return null;
        }

        ClipboardManager clipboard = ((ClipboardManager) context.getApplicationContext()
            .getSystemService(Context.CLIPBOARD_SERVICE));
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }

        ClipData clip = clipboard.getPrimaryClip();

        if (clip != null && clip.getItemCount() > 0) {
            CharSequence source = clip.getItemAt(0).getText();

            String srcString = source != null ? source.toString() : null;

            return !TextUtils.isEmpty(srcString) ? srcString : null;
        }

        return null;
    }

    public void clearClipboard(Context context) {
        if (context == null) {
            return;
        }

        ClipboardManager clipboard = ((ClipboardManager) context.getApplicationContext()
            .getSystemService(Context.CLIPBOARD_SERVICE));

        if (clipboard != null) {
            // Overwrites the clip with empty plain text, so a later getClipboardText returns null.
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    private class ClipboardListener implements OnCompleteListener<String> {
        private final TaskCompletionSource<String> result;
        /**
         * Held weakly so a pending retry does not keep the activity alive; if it has been
         * collected, the retry reads with a null context and gets null.
         */
        private final WeakReference<Activity> activityRef;

        public ClipboardListener(Activity context, TaskCompletionSource<String> result) {
            this.activityRef = new WeakReference<>(context);
            this.result = result;
        }

        @Override
        public void onComplete(Task<String> task) {
            String clipboardText = task.getResult();

            if (TextUtils.isEmpty(clipboardText)) {
                // retry twice, 300 ms apart
                if (attemptCount < 2) {
                    // Example: reads happen at about 0, 300 and 600 ms; a third empty result fails
                    // with 105.
                    Task<String> nextTask = readClipboardDelayed(activityRef.get(), 300);
                    nextTask.addOnCompleteListener(this);
                    attemptCount++;
                } else {
                    result.setException(new AppLinkingException("clipboard empty", 105));
                }
            } else {
                result.setResult(clipboardText);
            }
        }
    }
}
