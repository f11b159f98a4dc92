/*
 * Downloads article images in the background and rewrites each article to use local copies. submit
 * registers a ProcessArticle per item id, holding the page, the HTML content and the set of
 * pending image URLs, then queues one prioritised runnable per URL. Each runnable caches its image
 * file, swaps the image source on the page and in the content, writes the content to the article
 * cache file, and removes its URL from the pending set. The last one to finish saves the content
 * if needed and drops the entry. The runnables, submit and clean change pending sets only while
 * holding the map's monitor.
 */
package com.qualeto.android.model.service;

import android.content.Context;

import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ProcessArticle;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.PriorityThreadPoolExecutor;
import com.qualeto.android.util.RunnableWithPriority;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ArticlePage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class ImageDownloadService extends ThreadPoolService {

	private static Logger logger = new Logger(ImageDownloadService.class);

	private class ImageDownloadRunnable extends RunnableWithPriority<ImageDownloadRunnable> {
		private String itemId;
		private String remoteImageUrl;
		// 降序排列，将order大的放在优先队列头部
		private int order;

		public ImageDownloadRunnable(String itemId, String remoteImageUrl, int order) {
			this.itemId = itemId;
			this.remoteImageUrl = remoteImageUrl;
			this.order = order;
		}

		@Override
		public void run() {
			ProcessArticle pa = itemIdToProcessArticle.get(itemId);
			boolean updateSyndicationCache = false;
			String unescapedImageUrl = StringEscapeUtils.unescapeHtml(remoteImageUrl);
			try {
				try {
					File imageFile = Utils.getImageCacheFile(context, unescapedImageUrl);
					// An image file already in the cache is reused without downloading again.
					if (!imageFile.exists()) {
						Utils.copyURLToFile(new URL(unescapedImageUrl), imageFile, 0, 10000);
					}
					// The lock on the ProcessArticle keeps runnables of one article from losing
					// each other's edits. The pattern captures the wumii-image paragraph up to
					// this URL's quoted href, then the text from the next ">" to src=". The old
					// src (the default placeholder or any http URL) and everything up to the
					// closing span become the local path, the quote and a width of
					// articleWebViewWidth pixels.
					synchronized (pa) {
						pa.getPage().replaceImageSrc(unescapedImageUrl, imageFile.getAbsolutePath());
						// point the image tag of the cached content at the local file
						pa.setContent(pa.getContent().replaceAll(
								"(<p.+?class=\"wumii-image\">.+?href=\"" + Pattern.quote(remoteImageUrl) + "\").+?(>.+?src=\")("
										+ Pattern.quote("images/default.png") + "|http.+?)(\").+?/span>", "$1$2" + imageFile.getAbsolutePath() + "$4 width=\""
										+ articleWebViewWidth + "px\"/>"));
					}
					// The result records whether the content was saved, so the final step can skip
					// a second write.
					updateSyndicationCache = fileHelper.tryWrite(pa.getContent(), Utils.filePath(articleCacheFilename, itemId), false);
				} catch (IOException io) {
					// On failure the page's image source is cleared and the content stays
					// unchanged; the finally block still counts this URL as done.
					pa.getPage().replaceImageSrc(unescapedImageUrl, "");
					logger.e("Fail to update article content when replacing image url: " + unescapedImageUrl + " for itemId: " + itemId, io);
				}
			} finally {
				synchronized (itemIdToProcessArticle) {
					pa.getImageUrls().remove(remoteImageUrl);
					// The equals check skips the final step when the entry was replaced or removed
					// in the meantime.
					if (pa.getImageUrls().size() == 0 && pa.equals(itemIdToProcessArticle.get(itemId))) {
						// If the last tryWrite failed or never ran, one more write of the full
						// content is attempted.
						if (!updateSyndicationCache) {
							try {
								fileHelper.write(pa.getContent(), Utils.filePath(articleCacheFilename, itemId), false);
							} catch (IOException io) {
								logger.e("Fail to update article content for itemId: " + itemId, io);
							}
						}
						itemIdToProcessArticle.remove(itemId);
						logger.i("Removed itemId: " + itemId + " from itemIdToProcessArticle, current size: " + itemIdToProcessArticle.size() + "."
								+ (itemId.equals(pa.getPage().getItemId()) ? " Relative title: " + pa.getPage().getTitle() : ""));
					}
				}
			}
		}

		@Override
		public int compareTo(ImageDownloadRunnable another) {
			// Subtracting this order from the other's gives descending order, so an order of 5
			// sorts before 3.
			return another.order - order;
		}
	}

	private FileHelper fileHelper;
	private PriorityThreadPoolExecutor<ImageDownloadRunnable> executor;
	private Context context;
	private Map<String, ProcessArticle> itemIdToProcessArticle;
	private int articleWebViewWidth;
	private String articleCacheFilename;
	private AtomicInteger topOrder;

	public ImageDownloadService(ExecutorManager executorManager, FileHelper fileHelper, int articleWebViewWidth, Context context) {
		super(executorManager);

		this.fileHelper = fileHelper;
		this.articleWebViewWidth = articleWebViewWidth;
		this.context = context;
		executor = new PriorityThreadPoolExecutor<ImageDownloadRunnable>(2);
		itemIdToProcessArticle = new ConcurrentHashMap<String, ProcessArticle>(new WeakHashMap<String, ProcessArticle>());
		articleCacheFilename = context.getString(R.string.path_article_filename);
		topOrder = new AtomicInteger();
	}

	@Override
	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Running downloads keep going. Because every pending set is now empty, each one that finishes
	 * saves its article and removes the entry. The map is cleared outright only when no task is
	 * active.
	 */
	public void clean() {
		executor.getQueue().clear();
		synchronized (itemIdToProcessArticle) {
			for (Map.Entry<String, ProcessArticle> e : itemIdToProcessArticle.entrySet()) {
				e.getValue().getImageUrls().clear();
			}
		}
		if (executor.getActiveCount() == 0) {
			itemIdToProcessArticle.clear();
		}
	}

	/**
	 * For an item already in progress, the page is replaced if it differs and URLs already pending
	 * are removed from the caller's set, which is modified. Only the remaining new URLs are
	 * queued. Otherwise the content comes from itemContent, or from the article cache file when it
	 * is null; a read failure skips the item.
	 */
	public void submit(String itemId, Set<String> imageUrls, ArticlePage page, String itemContent) {
		synchronized (itemIdToProcessArticle) {
			ProcessArticle pa = itemIdToProcessArticle.get(itemId);
			if (pa != null) {
				if (!pa.getPage().equals(page)) {
					pa.setPage(page);
				}
				imageUrls.removeAll(pa.getImageUrls());
				if (pa.getImageUrls().addAll(imageUrls)) {
					submit(itemId, imageUrls);
				}
				return;
			}
		}

		String content;
		try {
			content = itemContent == null ? fileHelper.readAsString(Utils.filePath(articleCacheFilename, itemId)) : itemContent;
		} catch (IOException io) {
			logger.e("Ignore process imageUrls: " + imageUrls + " because fail to read item content for itemId: " + itemId);
			return;
		}
		itemIdToProcessArticle.put(itemId, new ProcessArticle(page, content, imageUrls));
		submit(itemId, imageUrls);
	}

	/**
	 * topOrder advances by the batch size, and the batch takes the orders just below it, so newer
	 * batches outrank older ones. Starting from 0, three URLs get 2, 1 and 0, and a later pair
	 * gets 4 and 3.
	 */
	private void submit(String itemId, Set<String> imageUrls) {
		int curOrder = topOrder.addAndGet(imageUrls.size());
		for (String imageUrl : imageUrls) {
			executor.execute(new ImageDownloadRunnable(itemId, imageUrl, --curOrder));
		}
	}
}
