/*
 * Runs batch article preloads on its own fixed pool of three threads, and only while the device is
 * on Wi-Fi. preload hands the item ids and every helper it holds to a BatchLoadArticlesTask and
 * queues that task's future. On any other network, or with no network, the request is logged and
 * dropped, not deferred. getExecutor exposes this pool, which is what ExecutorManager.closeAll
 * shuts down for registered services.
 */
package com.qualeto.android.model.service;

import android.util.DisplayMetrics;

import com.qualeto.android.activity.task.BatchLoadArticlesTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkStatusHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.model.service.JacksonMapper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArticleBatchDownloadService extends ThreadPoolService {

	private static final Logger logger = new Logger(ArticleBatchDownloadService.class);

	private NetworkStatusHelper networkHelper;
	private HttpHelper httpHelper;
	private FileHelper fileHelper;
	private JacksonMapper jacksonMapper;
	private DisplayMetrics displayMetrics;
	private String articleCacheFilename;
	private ExecutorService executor;

	public ArticleBatchDownloadService(ExecutorManager executorManager, NetworkStatusHelper networkHelper, HttpHelper httpHelper, FileHelper fileHelper,
			JacksonMapper jacksonMapper, DisplayMetrics displayMetrics, String articleCacheFilename) {
		super(executorManager);
		this.networkHelper = networkHelper;
		this.httpHelper = httpHelper;
		this.fileHelper = fileHelper;
		this.jacksonMapper = jacksonMapper;
		this.displayMetrics = displayMetrics;
		this.articleCacheFilename = articleCacheFilename;
		// Three threads bound how many batch tasks run at once; further preload calls wait in the
		// pool's queue.
		executor = Executors.newFixedThreadPool(3);
	}

	@Override
	public ExecutorService getExecutor() {
		return executor;
	}

	public void preload(List<String> loadItemIds) {
		// The Wi-Fi check uses NetworkStatusHelper's cached snapshot, which may be up to two
		// seconds old.
		if (!networkHelper.isWifiConnected()) {
			logger.w("Preload articles only available in wifi network.");
		} else {
			executor.execute(new BatchLoadArticlesTask(httpHelper, fileHelper, jacksonMapper, displayMetrics, articleCacheFilename, loadItemIds).future());
		}
	}
}
