/*
 * Keeps a process-wide list of native ad entries and requests each entry's click URL when it is
 * clicked. handleClick finds or creates the entry, then notifyEntryChanged marks it active and
 * runs a DownloadTask on the ExecutorHolder. The task's callback marks the entry done on HTTP 200,
 * or returns it to idle and hands it to scheduleRetry. Retries are posted to a Handler every ten
 * seconds and re-enter notifyEntryChanged. stopAll marks every entry stopped, which blocks further
 * requests and retries until a new click resets the entry.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.zaldenix.sdk.nativeads.NativeResponse;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps the native ad entries and their click, retry and state bookkeeping.
 */
public class NativeAdManager {
	/**
	 * Entries are added but never removed, and lookups scan the list linearly.
	 */
	private List<NativeAdEntry> entries;

	private Handler mHandler;

	private static NativeAdManager sInstance;

	private NativeAdManager() {
		this.entries = new ArrayList<NativeAdEntry>();
		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// and retries run on that thread.
		mHandler = new Handler();
	}

	/**
	 * Only a stopped entry is reset to idle. An active or done entry is left as it is, so
	 * notifyEntryChanged returns without a new request.
	 */
	public synchronized void handleClick(Context context, String key,
			NativeResponse nativeResponse) {
		NativeAdEntry adEntry = getOrCreateEntry(key, nativeResponse);
		if (null != adEntry) {
			if (adEntry.isStopped()) {
				adEntry.markIdle();
			}
			notifyEntryChanged(adEntry, context);
		}
	}

	/**
	 * Entries are matched by click URL, not key. A second key with the same URL reuses the first
	 * entry, keeps the first key and only swaps in the newer response. A null response throws when
	 * its URL is read.
	 */
	public synchronized NativeAdEntry getOrCreateEntry(String key,
			NativeResponse nativeResponse) {
		if (null == key)
			return null;
		NativeAdEntry adEntry = findByClickUrl(nativeResponse
				.getClickDestinationUrl());
		if (null == adEntry) {
			adEntry = new NativeAdEntry(key, nativeResponse);
			entries.add(adEntry);
		} else {
			adEntry.setNativeResponse(nativeResponse);
		}
		return adEntry;
	}

	/**
	 * With retryCount set to 20, canRetry (at most 10) is false, so after a restart a failed
	 * request is not retried. A maxClicks of 0 lifts the click cap in isFinished.
	 */
	public synchronized void restartEntry(Context context, String key) {
		NativeAdEntry adEntry = findByKey(key);
		if (null != adEntry) {
			adEntry.markFlag();
			adEntry.markIdle();
			adEntry.setClickCount(0);
			adEntry.setMaxClicks(0);
			adEntry.retryCount = 20;

			notifyEntryChanged(adEntry, context);
		}
	}

	private boolean isServiceAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
		// True when at least one installed service resolves the intent.
		return null != list && list.size() != 0;
	}

	/**
	 * An idle entry becomes active and its click URL is requested. A 200 counts the click and
	 * marks it done; a failed request returns it to idle and schedules a retry. An entry whose
	 * click URL is malformed stays idle.
	 */
	public void notifyEntryChanged(final NativeAdEntry entry, final Context context) {
		// The stopped check is what lets stopAll halt pending retries, because each retry comes
		// back through here.
		if (entry.isActive() || entry.isFinished() || entry.isStopped()) {
			return;
		}
		URL url;
		try {
			url = new URL(entry.getClickUrl());
		} catch (MalformedURLException e) {
			Timber.e(e);
			return;
		}
		// Marking the entry active before the asynchronous request makes any call arriving
		// meanwhile return early.
		entry.markActive();
		ExecutorHolder.executeTask(new DownloadTask(new DownloadTask.DownloadTaskListener() {
			@Override
			public void onTaskFinished(String url, HttpResponse response) {
				// Only exactly 200 counts as a click. Other status codes, a null response and
				// connection failures all take the retry path.
				if (response != null && response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					entry.setClickCount(entry.getClickCount() + 1);
					entry.markDone();
				} else {
					entry.markIdle();
					scheduleRetry(context, entry);
				}
			}
		}), url);
	}

	/**
	 * An offline tick reschedules without touching the counter, so waiting for connectivity uses
	 * up no retries. From 0, retries run at counts 1 through 11, so there are at most 11 retries.
	 */
	public void scheduleRetry(final Context context, final NativeAdEntry entry) {
		if (entry.canRetry()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!NetworkUtil.isConnected(context)) {
						scheduleRetry(context, entry);
					} else {
						entry.incrementRetryCount();
						notifyEntryChanged(entry, context);
					}
				}
			}, 1000 * 10);
		}
	}

	public NativeAdEntry findByKey(String key) {
		NativeAdEntry entry;
		for (int i = 0; i < entries.size(); ++i) {
			entry = entries.get(i);
			// Entries with a null key are skipped, and the first match wins.
			if (null != entry.getKey() && entry.getKey().equals(key)) {
				return entry;
			}
		}
		return null;
	}

	public NativeAdEntry findByClickUrl(String clickUrl) {
		for (NativeAdEntry entry : entries) {
			// TextUtils.equals treats two nulls as equal, so a null URL matches an entry whose URL
			// is null.
			if (TextUtils.equals(entry.getClickUrl(), clickUrl)) {
				return entry;
			}
		}
		return null;
	}

	public synchronized void stopAll() {
		Iterator<NativeAdEntry> iter = entries.iterator();
		NativeAdEntry entry;
		while (iter.hasNext()) {
			entry = iter.next();
			entry.markStopped();
		}
	}

	/**
	 * Lazily created under the class lock, so all callers share one list and one Handler.
	 */
	public static synchronized NativeAdManager getInstance() {
		if (null == sInstance) {
			sInstance = new NativeAdManager();
		}
		return sInstance;
	}

	/**
	 * The entry is an inner class tied to its manager, and its equality uses that manager plus the
	 * click URL.
	 */
	public class NativeAdEntry {
		public final int STATE_IDLE = 0;
		public final int STATE_ACTIVE = 1;
		public final int STATE_DONE = 2;
		public final int STATE_STOPPED = 3;

		public final int MAX_RETRY_COUNT = 10;

		public final int FLAG_NONE = 0;
		public final int FLAG_SET = 1;

		private final String key;
		private NativeResponse nativeResponse;
		/**
		 * These volatile fields are written from the download callback and the Handler thread as
		 * well as from callers.
		 */
		private volatile int clickCount = 0;
		private volatile int maxClicks = 0;
		private volatile int state = STATE_IDLE;
		/**
		 * retryCount starts at 0.
		 */
		private volatile int retryCount;

		private int flag;

		private String clickUrl;

		private String title;

		public NativeAdEntry(String key, NativeResponse nativeResponse) {
			this.key = key;
			this.nativeResponse = nativeResponse;
			this.clickUrl = nativeResponse.getClickDestinationUrl();
			this.title = nativeResponse.getTitle();
		}

		public boolean canRetry() {
			// The count is compared inclusively, so a count of 10 still allows one more retry.
			return retryCount <= MAX_RETRY_COUNT;
		}

		public void markFlag() {
			this.flag = FLAG_SET;
		}

		public boolean isFlagged() {
			return this.flag == FLAG_SET;
		}

		public void incrementRetryCount() {
			retryCount++;
		}

		/**
		 * Reads the URL from the current response each time. The cached field is returned as is
		 * only when the response is null.
		 */
		public String getClickUrl() {

			if (nativeResponse != null) {
				clickUrl = nativeResponse.getClickDestinationUrl();
			}
			return clickUrl;
		}

		public String getKey() {
			return key;
		}

		public NativeResponse getNativeResponse() {
			return nativeResponse;
		}

		public void setNativeResponse(NativeResponse nativeResponse) {
			this.nativeResponse = nativeResponse;
		}

		/**
		 * While a response is present, the fixed label is returned. The stored title is used only
		 * without a response, and only if it is non-empty.
		 */
		public String getDisplayTitle() {
			String displayTitle = "推广";
			if (getNativeResponse() == null) {
				displayTitle = getTitle();
			}

			if (TextUtils.isEmpty(displayTitle)) {
				displayTitle = "推广";
			}
			return displayTitle;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return "";
		}

		public String getDescription() {
			return "";
		}

		public boolean isActive() {
			return STATE_ACTIVE == state;
		}

		/**
		 * A maxClicks of 0 means no cap. For example, maxClicks 3 and clickCount 3 count as
		 * finished even when the state is idle.
		 */
		public boolean isFinished() {
			return STATE_DONE == state
					|| (0 != maxClicks && maxClicks <= clickCount);
		}

		public boolean isStopped() {
			return STATE_STOPPED == state;
		}

		public void markActive() {
			state = STATE_ACTIVE;
		}

		public void markStopped() {
			state = STATE_STOPPED;
		}

		public void markIdle() {
			state = STATE_IDLE;
		}

		public void markDone() {
			state = STATE_DONE;
		}

		public int getClickCount() {
			return clickCount;
		}

		public void setClickCount(int clickCount) {
			this.clickCount = clickCount;
		}

		public int getMaxClicks() {
			return maxClicks;
		}

		public void setMaxClicks(int maxClicks) {
			this.maxClicks = maxClicks;
		}

		/**
		 * Hashes the cached clickUrl field as last refreshed by getClickUrl, together with the
		 * manager's hash.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getManager().hashCode();
			result = prime * result
					+ ((clickUrl == null) ? 0 : clickUrl.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			NativeAdEntry other = (NativeAdEntry) obj;
			if (!getManager().equals(other.getManager()))
				return false;
			if (clickUrl == null) {
				if (other.clickUrl != null)
					return false;
			} else if (!clickUrl.equals(other.clickUrl))
				return false;
			return true;
		}

		private NativeAdManager getManager() {
			return NativeAdManager.this;
		}

	}
}
