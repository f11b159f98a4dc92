package com.qualeto.android.util;

/**
 * Commands carry their own ordering through RunnableWithPriority, which compares against its own
 * type.
 */
public interface PriorityExecutor<E extends RunnableWithPriority<E>> {
    /** Executes the given command at some time in the future. */
    void execute(E command);
}
