/*
 * Keeps a name-to-service registry of ThreadPoolService instances and tears them all down.
 * closeAll interrupts each executor in turn, waits up to ten seconds for each, and then kills the
 * whole process, so it never returns normally.
 */
package com.qualeto.android.model.service;

import com.google.inject.Singleton;
import com.qualeto.android.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@Singleton
public class ExecutorManager {
	private Logger logger = new Logger(ExecutorManager.class);
	private Map<String, ThreadPoolService> services = new HashMap<String, ThreadPoolService>();

	public void addService(String name, ThreadPoolService service) {
		// Names are unique; a second registration under an existing name throws and keeps the
		// first service.
		if (services.containsKey(name)) {
			throw new IllegalArgumentException("Can not add duplicated ThreadPoolService: " + service.getClass() + " with name: " + name);
		} else {
			services.put(name, service);
		}
	}

	public void closeAll() {
		CountDownLatch latch = new CountDownLatch(services.size());
		for (Map.Entry<String, ThreadPoolService> e : services.entrySet()) {
			ExecutorService executorService = e.getValue().getExecutor();
			String name = e.getKey();
			executorService.shutdownNow();
			try {
				// The waits run one after another, so three stuck services can delay the shutdown
				// by about 30 seconds.
				if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
					logger.e("Timeout waiting for " + name + " to shut down");
				}
			} catch (InterruptedException ie) {
				// On interruption the executor gets a second shutdownNow, and the loop moves on
				// without waiting for it.
				logger.w("Retry shutdown " + name + " due to interrupted");
				executorService.shutdownNow();
			} finally {
				latch.countDown();
			}
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			logger.e(e);
		} finally {
			// This runs in finally, so the process is killed even when the await is interrupted.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
