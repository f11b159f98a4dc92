/*
 * Checks that PriorityThreadPoolExecutor runs queued tasks by their compareTo order. A latch task
 * holds the pool's only thread so the three tasks wait in the queue, then the latch opens and the
 * run order is recorded in ran.
 */
package com.qualeto.android.util;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;

/** Job 18: queued tasks run larger order first, as ImageDownloadService orders them. */
public class PriorityThreadPoolExecutorTest {
    /**
     * Shared by all tasks; only the pool's single worker writes to it.
     */
    static List<Integer> ran = new ArrayList<>();

    static class Task extends RunnableWithPriority<Task> {
        int order;

        Task(int order) { this.order = order; }
        public void run() { ran.add(order); }
        /**
         * Reversed order: a task with a larger order compares lower, so it is taken first; 3
         * against 1 gives -2.
         */
        public int compareTo(Task t) { return t.order - order; }
    }

    @Test
    public void queuedTasksRunByOrder() throws Exception {
        var executor = new PriorityThreadPoolExecutor<Task>(1);
        CountDownLatch gate = new CountDownLatch(1);
        // Occupies the only thread, with a 10-second cap, so the tasks below queue up instead of
        // running.
        executor.submit(() -> gate.await(10, TimeUnit.SECONDS));
        for (int order : new int[] { 1, 3, 2 }) {
            executor.execute(new Task(order));
        }
        gate.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // Queued as 1, 3, 2 and run as 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), ran);
    }
}
