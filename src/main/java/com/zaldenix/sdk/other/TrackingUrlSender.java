/*
 * Fires tracking requests for a list of URLs or for one URL with form parameters. Work is posted
 * to the main looper and each request then runs as a DownloadTask on the ExecutorHolder. Listeners
 * only log the outcome, except the variant that clears the brand impression cache after a
 * successful hit. It also caches one user-agent string built from a WebView's settings.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zaldenix.sdk.nativeads.BrandTrackerMgr;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class TrackingUrlSender {
	/**
	 * Read and written only under the class lock.
	 */
	private static String sUserAgent;
	
    public static void sendTrackingUrls(
            final Iterable<String> urls, final Context context) {
    	
        if (urls == null || context == null) {
            return;
        }
        // A 200 with a body that cannot be decoded is still logged as a failure.
        final DownloadTask.DownloadTaskListener taskListener = new DownloadTask.DownloadTaskListener() {
			@Override
			public void onTaskFinished(String url, HttpResponse response) {
				if (response == null || response.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Timber.i("Failed to hit tracking endpoint: %s", url);
					return;
				}
				String body = HttpResponseUtil.readBodyAsString(response);
				if (body != null) {
					Timber.i("Successfully hit tracking endpoint: %s", url);
				} else {
					Timber.w("Failed to hit tracking endpoint: %s", url);
				}
			}
        };
        
        Runnable sendUrlRunnable = new Runnable() {

			@Override
			public void run() {
		        // The iterable is read when the posted runnable runs, after this method has
		        // returned. A bad URL is caught per item, so the remaining URLs are still sent.
		        for (String url : urls) {
		            try {
		                Timber.i("url : %s", url);               
		                ExecutorHolder.executeTask(new DownloadTask(taskListener), new URL(url));
		            } catch (Exception e) {
		            	e.printStackTrace();
		                Timber.e("Failed to hit tracking endpoint: %s", url);
		            }
		        }
		        
			}
        };
        // 添加到主线程执行
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(sendUrlRunnable);
        
    }
    
    public static void sendTrackingUrl(String url, Context context) {
    	// A null URL gets through the guard here and fails in the loop, where it is only logged.
    	sendTrackingUrls(Arrays.asList(url), context);
    }
    
    public static void sendTrackingUrlWithParams(final String url, final Context context, final Map<String, String> paramsMap) {
        if (url == null || context == null) {
            return;
        }
        
        DownloadTask.DownloadTaskListener taskListener = new DownloadTask.DownloadTaskListener() {
			@Override
			public void onTaskFinished(String url, HttpResponse response) {
				if (response == null || response.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Timber.w("Failed to hit tracking endpoint: %s", url);
					return;
				}
				String body = HttpResponseUtil.readBodyAsString(response);
				if (body != null) {
					Timber.i("Successfully hit tracking endpoint: %s", url);
				} else {
					Timber.w("Failed to hit tracking endpoint: %s", url);
				}
			}
        };
        
        Runnable sendUrlRunnable = new Runnable() {
			@Override
			public void run() {
	            try {
	                // Parameters are encoded when the runnable runs, not when it is posted, so map
	                // changes made in between are sent.
	                String params = concatenateParams(paramsMap);
	                ExecutorHolder.executeTask(new DownloadTask(taskListener), new URL(url), params);
	            } catch (Exception e) {
	                Timber.w("Failed to hit tracking endpoint: %s", url);
	            }	
			}
        };
        
        // 添加到主线程执行
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(sendUrlRunnable);
    }
    
    public static void sendTrackingUrlAndClearImpressions(final String url, final Context context, final Map<String, String> paramsMap) {
    	
        if (url == null || context == null) {
            return;
        }
        
    	final DownloadTask.DownloadTaskListener taskListener = new DownloadTask.DownloadTaskListener() {
			@Override
			public void onTaskFinished(String url, HttpResponse response) {
				if (response == null || response.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Timber.w("Failed to hit tracking endpoint: %s", url);
					return;
				}
				String body = HttpResponseUtil.readBodyAsString(response);
				if (body != null) {
					// The cache is cleared only after a 200 response whose body decodes.
					BrandTrackerMgr.getInstance().clearImpressionCache(context);
					Timber.i("Successfully hit tracking endpoint: %s", url);
				} else {
					Timber.w("Failed to hit tracking endpoint: %s", url);
				}
			}
        };
        
        Runnable sendUrlRunnable = new Runnable() {
			@Override
			public void run() {
	            try {
	                String params = concatenateParams(paramsMap);
	                ExecutorHolder.executeTask(new DownloadTask(taskListener), new URL(url), params);
	            } catch (Exception e) {
	                Timber.e("Failed to hit tracking endpoint: %s", url);
	                Timber.e(e);
	            }	
			}
        };
        
        // 添加到主线程执行
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(sendUrlRunnable);
        
    }
    
    /**
     * Returns null for a null or empty map. Keys are appended as given and values are encoded, so
     * {a: "1 2"} becomes "a=1%202". Pairs with a null key or null value are dropped.
     */
    private static String concatenateParams(Map<String, String> paramsMap) {
		if (paramsMap == null || paramsMap.size() == 0) {
			return null;
		} else {
			
	  		Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
			StringBuilder sb = new StringBuilder();
			
			while (iter.hasNext()) {
				Map.Entry<String, String> element = iter.next();
				String key = element.getKey();
				String value = element.getValue();
				if (key != null && value != null) {
					sb.append(key + "=" + Uri.encode(value) + "&");
				}
			}
			
			String params = sb.toString();
			
			// Strips the trailing "&". When every pair was dropped, the result is "" rather than
			// null.
			if (!TextUtils.isEmpty(params)) {
				params = params.substring(0,params.length()-1);
			}
			
			return params;
		}
	}
    
    public static synchronized String getUserAgent() {
        return sUserAgent;
    }
    
    /**
     * Builds the agent only while none is stored, so later calls keep the first value. If WebView
     * creation throws, the fixed fallback string is used.
     */
    public static synchronized void setUserAgent(Context context) {
    	Timber.i("current user agent : %s", sUserAgent);
        if (TextUtils.isEmpty(sUserAgent)) {
            try {
            	sUserAgent = new WebView(context)
                        .getSettings()
                        .getUserAgentString();
            } catch (Exception e) {
                Timber.e(e);
                sUserAgent = "Mozilla/4.0";
            } finally {
            	Timber.i("set User Agent result : %s", sUserAgent);
            }
        }
    }
}
