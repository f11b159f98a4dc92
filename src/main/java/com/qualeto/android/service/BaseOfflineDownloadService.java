/*
 * Runs offline downloads as an Android service. A start intent or a client message supplies a list
 * of process items, and one background thread works through them from the head. For each item it
 * fetches up to three pages of reader modules, saves them, caches thumbnails and batch loads
 * article HTML; when image mode is on, it also downloads article images and rewrites their tags to
 * point at local files. Subclasses supply the request parameters, the next-page parameter name,
 * the page fetch and the save. Each item's progress from 0 to 100 sits in a concurrent map, and
 * their average drives messages to one registered client Messenger and a foreground notification.
 * The binder handler and the download thread share the item lists and the map, and a new download
 * starts only when no runnable is processing.
 */
package com.qualeto.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.domain.OfflineDownloadMode;
import com.qualeto.android.activity.domain.ProcessItem;
import com.qualeto.android.activity.task.BatchLoadArticlesTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkStatusHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;
import com.qualeto.model.service.JacksonMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

import roboguice.service.RoboService;

public abstract class BaseOfflineDownloadService extends RoboService {
	private static final Logger logger = new Logger(BaseOfflineDownloadService.class);

	@Inject
	protected JacksonMapper jacksonMapper;
	@Inject
	protected HttpHelper httpHelper;
	@Inject
	protected FileHelper fileHelper;
	@Inject
	private BaseUserService userService;
	@Inject
	private NetworkStatusHelper networkHelper;
	@Inject
	private PowerManager powerManager;
	@Inject
	private WifiManager wifiManager;
	@Inject
	private PreferencesHelper prefHelper;
	@Inject
	private DisplayMetrics displayMetrics;
	/**
	 * work() puts the next page mark into the returned map between pages, so the map must accept
	 * put.
	 */
	protected abstract Map<String, Object> createReqParams(
			ProcessItem processItem);

	protected abstract String nextPageMarkParam(
			ProcessItem processItem);

	/**
	 * The returned module's next page mark is fed into the following request; an IOException still
	 * uses up one of the three page attempts.
	 */
	protected abstract MobileReaderModule httpGet(
			Map<String, Object> reqParams, ProcessItem processItem)
			throws IOException;

	/**
	 * An IOException here marks the item unfinished and skips its images and articles.
	 */
	protected abstract void save(MobileReaderModule readerModule, ProcessItem processItem)
			throws IOException;

	private OfflineDownloadRunnable downloadRunnable;
	/**
	 * Written in onStartCommand on the main thread and read by the download thread, hence
	 * volatile.
	 */
	private volatile boolean downloadImages;
	private BatchLoadArticlesTask batchLoadArticlesTask;
	private String articleCacheFilename;
	private List<ProcessItem> processItems;
	/**
	 * Holds only live items. Canceled and unfinished items are removed, so they drop out of the
	 * average that totalPercentage computes.
	 */
	private Map<ProcessItem, Float> processItemToProgress;
	private List<ProcessItem> canceledProcessItems;
	private List<ProcessItem> unfinishedProcessItems;

	private Thread downloadThread;
	/**
	 * The single registered client; it is set to null on unregister or when a send fails, and
	 * every later send is then skipped.
	 */
	private volatile Messenger messenger;
	private Notification notification;

	/**
	 * Percentage last shown in the notification, used to limit refreshes to steps of five points.
	 */
	private int lastPercentage;

	@Override
	public void onCreate() {
		super.onCreate();
		logger.i("Start OfflineDownloadService");
		userService.checkAuthentication();
		articleCacheFilename = getString(R.string.path_article_filename);
		batchLoadArticlesTask = new BatchLoadArticlesTask(httpHelper, fileHelper, jacksonMapper,
				displayMetrics, articleCacheFilename);

		processItemToProgress = new ConcurrentHashMap<ProcessItem, Float>();
		canceledProcessItems = Collections.synchronizedList(new ArrayList<ProcessItem>());
		unfinishedProcessItems = Collections.synchronizedList(new ArrayList<ProcessItem>());

		notification = new Notification();
		Intent notifyIntent = Utils.createIntent(this, R.string.uri_offline_download_component, null);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = resultPendingIntent;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_offline_download);
		notification.contentView = contentView;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a total that Utils.isComplete reports as done leaves the current state
		// alone. A start request arriving while a download runs only updates downloadImages.
		if (!Utils.isComplete(totalPercentage()) && intent != null) {
			downloadImages = OfflineDownloadMode.DOWNLOAD_ALL == prefHelper.get(
					OfflineDownloadMode.class, "offline_download_mode", OfflineDownloadMode.DOWNLOAD_ALL);
			Bundle bundle = intent.getExtras();
			if (downloadRunnable == null || !downloadRunnable.isProcessing()) {
				setTags(bundle);
				startDownload(bundle);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// A registering client gets a snapshot of all three lists plus the total. Copies
				// are sent so the download thread can keep changing the originals.
				if (what == R.id.offline_download_msg_register_client) {
					messenger = msg.replyTo;
					if (downloadRunnable != null) {
						Message syncMsg = Message
								.obtain(null, R.id.offline_download_msg_sync);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("processItems",
								new ArrayList<ProcessItem>(processItems));
						bundle.putParcelableArrayList("canceledProcessItems",
								new ArrayList<ProcessItem>(canceledProcessItems));
						bundle.putParcelableArrayList("unfinishedProcessItems",
								new ArrayList<ProcessItem>(unfinishedProcessItems));
						bundle.putFloat("totle", totalPercentage());
						syncMsg.setData(bundle);
						sendMsg(syncMsg);
					}
				} else if (what == R.id.offline_download_msg_unregister_client) {
					// Unregistering while idle ends the service; while busy, the download thread
					// stops it after the last item instead.
					messenger = null;
					if (downloadRunnable == null
							|| !downloadRunnable.isProcessing()) {
						stopService();
					}
				} else if (what == R.id.offline_download_msg_cancel_subscription) {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					ProcessItem processItem = bundle
							.getParcelable("processItem");
					// Reads the head before removing, because a cancel of the item being
					// downloaded must stop its thread and restart from the new head. An empty
					// list has no head.
					ProcessItem p = processItems.isEmpty() ? null : processItems.get(0);
					processItems.remove(processItem);
					if (processItem.equals(p)) {
						stopDownload();
						bundle.putBoolean("hideTicker", true);
						startDownload(bundle);
					}
					// Dropping the canceled item from the progress map makes the total average
					// over the items that remain.
					processItemToProgress.remove(processItem);
					canceledProcessItems.add(processItem);
					Message response = Message
							.obtain(null, R.id.offline_download_msg_update_progress);
					Bundle bundle1 = new Bundle();
					bundle1.putFloat("totle", totalPercentage());
					response.setData(bundle1);
					sendMsg(response);
					updateNotification();
				} else if (what == R.id.offline_download_msg_stop_downloading) {
					// Halts the thread and removes the notification but leaves the service and the
					// item lists in place.
					stopDownload();
					stopForeground(true);
				} else if (what == R.id.offline_download_msg_start_to_download
						&& (downloadRunnable == null || !downloadRunnable.isProcessing())) {
					// As with a start intent, a running download is not replaced; the message
					// is then left to the default handling, which ignores it.
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					setTags(bundle);
					startDownload(bundle);
				} else {
					super.handleMessage(msg);
				}
			}
		}).getBinder();
	}

	/**
	 * Replaces all per-run state: every item starts at 0 progress and lastPercentage is reset, so
	 * the first notification update always fires.
	 */
	private void setTags(Bundle bundle) {
		processItems = Collections.synchronizedList(bundle
				.<ProcessItem> getParcelableArrayList("processItems"));
		processItemToProgress.clear();
		for (ProcessItem item : processItems) {
			processItemToProgress.put(item, 0f);
		}
		canceledProcessItems.clear();
		unfinishedProcessItems.clear();
		lastPercentage = 0;
	}

	/**
	 * Clearing the flag releases the locks and makes sendProgress and sendUnfinished ignore the
	 * thread's last updates. The thread exits at its next isProcessing check without removing its
	 * head item.
	 */
	private void stopDownload() {
		if (downloadRunnable != null && downloadRunnable.isProcessing()) {
			downloadRunnable.setProcessing(false);
			downloadThread.interrupt();
		}
	}

	private void startDownload(Bundle bundle) {
		// An empty list starts nothing and leaves the notification untouched.
		if (!processItems.isEmpty()) {
			if (bundle.getBoolean("timingDownload")) {
				sendMsg(Message.obtain(null, R.id.offline_download_msg_start_timing_download));
			}

			int icResId = bundle.getInt("icResId");
			// An icResId of 0 (missing from the bundle) keeps the current icon. hideTicker is set
			// by the cancel path so a restart shows no begin ticker.
			if (icResId != 0) {
				notification.icon = icResId;
				notification.contentView.setImageViewResource(R.id.status_icon, icResId);
			}
			if (!bundle.getBoolean("hideTicker")) {
				notification.tickerText = getText(R.string.offline_download_begin);
			}
			updateNotification();

			downloadRunnable = new OfflineDownloadRunnable();
			downloadThread = new Thread(downloadRunnable);
			downloadThread.start();
		}
	}

	@SuppressWarnings("deprecation")
	private void updateNotification() {
		float total = totalPercentage();
		int percentage = Utils.getPercentage(total);
		// Refreshes only at 0, on completion, or after a rise of at least five points. For
		// example, with lastPercentage 10, a value of 14 is skipped and 15 redraws.
		if (percentage == 0 || Utils.isComplete(total) || (percentage - lastPercentage) >= 5) {
			lastPercentage = percentage;
			notification.contentView.setTextViewText(
					R.id.status_text,
					Utils.isComplete(total) ? getString(R.string.offline_download_finished) : getString(
							R.string.offline_downloading, percentage));
			notification.contentView.setProgressBar(R.id.status_progress, 100, percentage, false);
			if (Utils.isComplete(total)) {
				notification.tickerText = getText(R.string.offline_download_finished);
			}
			startForeground(R.id.notify_offline_download, notification);
			// The ticker is cleared after posting, so it shows once rather than on every later
			// refresh.
			notification.tickerText = null;
		}
	}

	private void stopService() {
		stopSelf();
		stopForeground(true);
		logger.i("Stop OfflineDownloadService");
	}

	private float totalPercentage() {
		float total = 0;
		if (processItemToProgress.size() != 0) {
			for (Map.Entry<ProcessItem, Float> e : processItemToProgress
					.entrySet()) {
				total += e.getValue();
			}
			// Dividing by size*100 and multiplying by 100 gives the mean progress. For example,
			// two items at 50 and 100 give 150/200*100 = 75. An empty map gives 0.
			total = total / (processItemToProgress.size() * 100) * 100;
		}
		return total;
	}

	private void sendMsg(Message msg) {
		if (messenger != null) {
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				logger.w(e);
				messenger = null;
			}
		}
	}

	private class OfflineDownloadRunnable implements Runnable {
		/**
		 * Written from the binder handler and read from the download thread.
		 */
		private volatile boolean processing;
		private PowerManager.WakeLock wakeLock;
		private WifiManager.WifiLock wifiLock;

		public boolean isProcessing() {
			return processing;
		}

		/**
		 * Locks are taken only when Wi-Fi is connected at start. Setting false releases whichever
		 * locks are still held.
		 */
		public void setProcessing(boolean processing) {
			this.processing = processing;
			if (processing && networkHelper.isWifiConnected()) {
				wakeLock = powerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "CPUOnly");
				wakeLock.acquire();
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
				wifiLock.acquire();
			} else {
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}

		@Override
		public void run() {
			setProcessing(true);
			work();
		}

		/**
		 * Handles the head item. The outer finally removes it and recurses on the same thread for
		 * the next one, so items run strictly one at a time, in order.
		 */
		private void work() {
			ProcessItem processItem = processItems.get(0);
			try {
				float progress = 0;
				sendProgress(processItem, progress);
				int remainDownloadPage = 3;
				// Progress budget: 4 points per page attempt (12 for three), 20 for thumbnails,
				// and, in image mode, 10 for article loading with the rest for article images.
				int perPageUnit = 12 / remainDownloadPage;
				MobileReaderModule readerModule = null;
				Map<String, Object> httpParams = createReqParams(processItem);
				do {
					try {
						MobileReaderModule readerModuleOfPage = httpGet(
								httpParams, processItem);
						if (readerModule == null) {
							readerModule = readerModuleOfPage;
						} else {
							readerModule.append(readerModuleOfPage);
						}
						httpParams.put(nextPageMarkParam(processItem), readerModuleOfPage
								.getNextPageMark());
					} catch (IOException e) {
						logger.e("Fail to load reader module for channelId: "
								+ processItem.getChannelId(), e);
					} finally {
						progress += perPageUnit;
						sendProgress(processItem, progress);
						remainDownloadPage--;
					}
				} while (remainDownloadPage > 0
						&& (readerModule == null || readerModule.hasNext()));

				// Every page failed, so the item is marked unfinished. A module with no items
				// counts as complete and is not saved.
				if (readerModule == null) {
					sendUnfinished(processItem);
					return;
				} else if (readerModule.getItemInfos().isEmpty()) {
					progress = 100f;
					sendProgress(processItem, progress);
					return;
				}

				try {
					save(readerModule, processItem);
				} catch (IOException e) {
					logger.e("Fail to save reader module for channelId: "
							+ processItem.getChannelId(), e);
					sendUnfinished(processItem);
					return;
				}
				// 20 points split evenly across items. For example, 4 items give 5 each, and an
				// item with 3 thumbnails adds 5/3 per image.
				float itemImagesUnit = 20f / readerModule.getItemInfos().size();
				for (MobileItemInfo itemInfo : readerModule.getItemInfos()) {
					List<String> thumbnailUrls = itemInfo.getThumbnailUrls();
					int downloadNum = 0;
					// Only the first thumbnail is fetched when there are one or two, and three
					// when there are three or more.
					if (thumbnailUrls.size() >= 3) {
						downloadNum = 3;
					} else if (thumbnailUrls.size() > 0) {
						downloadNum = 1;
					}
					if (downloadNum == 0) {
						progress += itemImagesUnit;
						sendProgress(processItem, progress);
						continue;
					}
					float singleImageUnit = itemImagesUnit / downloadNum;
					for (int i = 0; i < downloadNum; i++) {
						String url = thumbnailUrls.get(i);
						try {
							downloadImage(url);
							// A stop during a download returns at once; the finally then sees the
							// flag cleared and keeps the item at the head.
							if (!isProcessing()) {
								return;
							}
						} catch (IOException e) {
							logger.e(
									"Fail to download item image: " + url + " for itemId: "
											+ itemInfo.getItem().getId(), e);
						} finally {
							progress += singleImageUnit;
							sendProgress(processItem, progress);
						}
					}
				}

				List<String> itemIds = Utils.transformList(
								readerModule.getItemInfos(),
								new Utils.Transformer<MobileItemInfo, String>() {
									@Override
									public String transform(MobileItemInfo itemInfo) {
										return itemInfo.getItem().getId();
									}
								});
				try {
					batchLoadArticlesTask.setItemIds(itemIds);
					batchLoadArticlesTask.call();
				} catch (Exception e) {
					logger.e("Fail to load article content for itemIds: " + itemIds, e);
					sendUnfinished(processItem);
					return;
				}
				// Without image mode, the item jumps to 100 once articles are loaded.
				if (!downloadImages) {
					progress = 100f;
					sendProgress(processItem, progress);
					return;
				}

				progress += 10f;
				sendProgress(processItem, progress);
				// For example, after three pages, thumbnails and the extra 10, progress is 42,
				// leaving 58 split over the item ids.
				float articleUnit = (100f - progress) / itemIds.size();
				for (String itemId : itemIds) {
					String htmlContent;
					try {
						htmlContent = fileHelper.readAsString(Utils.filePath(articleCacheFilename, itemId));
					} catch (IOException e) {
						logger.e("Can not find content for itemId: " + itemId, e);
						progress += articleUnit;
						sendProgress(processItem, progress);
						continue;
					}
					Set<String> imageUrls = Utils.extractUnprocessedImageLink(htmlContent);
					if (imageUrls.isEmpty()) {
						progress += articleUnit;
						sendProgress(processItem, progress);
						continue;
					}
					float articleImageUnit = articleUnit / imageUrls.size();
					for (String imageUrl : imageUrls) {
						String unescapedImageUrl = StringEscapeUtils.unescapeHtml(imageUrl);
						try {
							File image = downloadImage(unescapedImageUrl);
							if (!isProcessing()) {
								// On a stop mid-article, the HTML rewritten so far is saved before
								// returning, so finished image swaps are kept.
								saveContent(itemId, htmlContent);
								return;
							}
							// Point the article's image placeholder at the locally cached file
							htmlContent = htmlContent
									.replaceAll("(<p.+?class=\"wumii-image\">.+?href=\"" + Pattern.quote(imageUrl) + "\").+?(>.+?src=\")(" + Pattern.quote("images/default.png") + "|http.+?)(\").+?/span>",
											"$1" + "$2" + image.getAbsolutePath() + "$4 width=\""
													+ displayMetrics.widthPixels + "px\"/>");
						} catch (IOException e) {
							logger.e("Fail to download content image: " + unescapedImageUrl
									+ " for itemId: " + itemId, e);
						} finally {
							progress += articleImageUnit;
							sendProgress(processItem, progress);
						}
					}
					// Written even when some images failed, since those tags are left unchanged.
					saveContent(itemId, htmlContent);
				}
			} finally {
				if (!isProcessing()) {
					logger.i("Stopped one of offline download threads.");
					return;
				}
				// Reached only while still processing, so a stopped or canceled run never removes
				// an item here.
				processItems.remove(0);
				if (processItems.size() > 0) {
					work();
				} else {
					// Releasing the locks happens only after the last item; intermediate items
					// keep them held. With no client left, the service ends here.
					setProcessing(false);
					if (messenger == null) {
						stopService();
					}
				}
			}
		}

		private File downloadImage(String url) throws IOException {
			// A cached file is reused without a network request.
			File image = Utils.getImageCacheFile(getApplicationContext(), url);
			if (!image.exists()) {
				Utils.copyURLToFile(new URL(url), image, 0, 10000);
			}
			return image;
		}

		private void saveContent(String itemId, String htmlContent) {
			try {
				fileHelper.write(htmlContent, Utils.filePath(articleCacheFilename, itemId), false);
			} catch (IOException e) {
				logger.e("Update content error. itemId: " + itemId, e);
			}
		}

		private void sendUnfinished(ProcessItem item) {
			// After a stop, the item is left as it is instead of being reported.
			if (!isProcessing()) {
				return;
			}
			// Removing the item from the map takes it out of the total, so remaining items can
			// still bring the total to complete.
			processItemToProgress.remove(item);
			unfinishedProcessItems.add(item);
			Message msg = Message.obtain(null, R.id.offline_download_msg_unfinished);
			Bundle bundle = new Bundle();
			bundle.putParcelable("processItem", item);
			bundle.putFloat("totle", totalPercentage());
			msg.setData(bundle);
			sendMsg(msg);
			updateNotification();
		}

		private void sendProgress(ProcessItem item, float progress) {
			if (!isProcessing()) {
				return;
			}
			// Progress is stored before the total is computed, so the message and notification
			// include this update.
			processItemToProgress.put(item, progress);
			Message msg = Message.obtain(null, R.id.offline_download_msg_update_progress);
			Bundle bundle = new Bundle();
			bundle.putParcelable("processItem", item);
			bundle.putFloat("progress", progress);
			bundle.putFloat("totle", totalPercentage());
			msg.setData(bundle);
			sendMsg(msg);
			updateNotification();
		}
	}
}
