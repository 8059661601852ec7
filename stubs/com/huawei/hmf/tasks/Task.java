// Stand-in for HMF tasks' Task (com.huawei.hmf.tasks.Task): a callable run on a background thread; its
// listeners run on the main thread once it has a result, also when added after that.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Task<T> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hmf-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> Task<T> callInBackground(final Callable<T> callable) {
        final Task<T> task = new Task<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.finish(callable.call(), null);
                } catch (Exception e) {
                    task.finish(null, e);
                }
            }
        });
        return task;
    }

    private synchronized void finish(T value, Exception e) {
        result = value;
        exception = e;
        complete = true;
        for (OnSuccessListener<? super T> listener : successListeners) {
            dispatch(listener, null);
        }
        for (OnFailureListener listener : failureListeners) {
            dispatch(null, listener);
        }
    }

    private void dispatch(final OnSuccessListener<? super T> success, final OnFailureListener failure) {
        final T value = result;
        final Exception e = exception;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null && success != null) {
                    success.onSuccess(value);
                } else if (e != null && failure != null) {
                    failure.onFailure(e);
                }
            }
        });
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        if (complete) {
            dispatch(listener, null);
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            dispatch(null, listener);
        }
        return this;
    }
}
