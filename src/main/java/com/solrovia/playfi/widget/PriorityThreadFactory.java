/*
 * Creates threads named PriorityAsyncTask #1, #2 and so on, numbered by an atomic counter so
 * concurrent calls get distinct names.
 */
package com.solrovia.playfi.widget;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} that creates the tasks threads.
 */
final class PriorityThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityAsyncTask #" + threadCount.getAndIncrement());
    }
}
