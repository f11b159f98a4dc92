/*
 * A fixed pool of nThreads threads whose waiting tasks sit in an unbounded PriorityBlockingQueue.
 * Queued commands are taken in their natural order, not in arrival order, so they must be mutually
 * comparable.
 */
package com.qualeto.android.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor<E extends RunnableWithPriority<E>> extends ThreadPoolExecutor
        implements PriorityExecutor<E> {

    public PriorityThreadPoolExecutor(int nThreads) {
        // Core and maximum sizes are equal and the queue never fills, so the pool never grows past
        // nThreads.
        super(nThreads, nThreads, 0L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    @Override
    public void execute(E command) {
        super.execute(command);
    }
}
