package com.qualeto.android.model.service;

import java.util.concurrent.ExecutorService;

/**
 * A service with its own thread pool; it registers with the ExecutorManager, which shuts the
 * pool down when the app closes.
 */
public abstract class ThreadPoolService {

    public ThreadPoolService(ExecutorManager executorManager) {
        // Registered under the runtime class name, so two instances of one class share a key.
        executorManager.addService(getClass().getName(), this);
    }

    public abstract ExecutorService getExecutor();
}
