package com.braneria.sdk.utils;

import android.os.Looper;

/**
 * Utility class providing access to {@link Thread} services.
 */
public class ThreadUtils {
    /**
     * Return {@code true} if the calling thread is the main thread of
     * the application.
     * 
     * @return {@code true} if the calling thread is the main thread of
     *         the application, {@code false} otherwise.
     */
    public static boolean isMainThread() {
        // On a thread without a Looper, myLooper() is null, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Get the ID of the calling thread.
     */
    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * Provide a description of the calling thread.
     * 
     * The description contains the name of the thread along with its
     * {@link Thread#getId() ID}, {@link Thread#getPriority() priority},
     * and owning {@link ThreadGroup thread group}. 
     * 
     * @return a description of the calling thread.
     */
    public static String describeCurrentThread() {
        Thread t = Thread.currentThread();
        long tid = t.getId();
        // Gives output such as "worker, id=12, priority=5, group=main".
        return t.getName() + ", id=" + tid + ", priority=" + (long) t.getPriority() + ", group=" + t.getThreadGroup().getName();
    }
}
