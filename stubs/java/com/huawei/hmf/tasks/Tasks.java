// Stand-in for Huawei HMF Tasks (com.huawei.hmf:tasks, not served): task factories.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public final class Tasks {
    private Tasks() {
    }

    /** Runs the callable on a background thread; its value or exception completes the task. */
    public static <T> Task<T> callInBackground(final Callable<T> callable) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        TaskExecutors.background().execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Completes, always successfully, with the given tasks once every one of them is complete. */
    public static Task<List<Task<?>>> whenAllComplete(Collection<? extends Task<?>> tasks) {
        final TaskCompletionSource<List<Task<?>>> source = new TaskCompletionSource<>();
        final List<Task<?>> list = new ArrayList<>(tasks);
        if (list.isEmpty()) {
            source.setResult(list);
            return source.getTask();
        }
        final AtomicInteger remaining = new AtomicInteger(list.size());
        for (Task<?> task : list) {
            addCompletion(task, () -> {
                if (remaining.decrementAndGet() == 0) {
                    source.setResult(list);
                }
            });
        }
        return source.getTask();
    }

    private static <T> void addCompletion(Task<T> task, final Runnable done) {
        task.addOnCompleteListener(TaskExecutors.immediate(), t -> done.run());
    }
}
