package com.qualeto.android.util;

/**
 * A command for a PriorityExecutor: its queue orders commands by compareTo, smallest first.
 */
public abstract class RunnableWithPriority<E extends RunnableWithPriority<E>> implements Runnable, Comparable<E> {
}
