/*
 * Adapts a Youdao native ad loader to IAdSource. The constructor builds the loader around an
 * internal network listener. doLoadWork starts a request, and the listener wraps each loaded
 * response in YDNativeAd and NativeResponse before passing it to the NativeNetworkListener that
 * was set. Renderer, event-listener and stream settings are accepted but ignored.
 */
package com.zaldenix.sdk.data.youdao;

import android.content.Context;
import android.view.View;

import com.zaldenix.sdk.nativeads.IAdSource;
import com.zaldenix.sdk.nativeads.NativeEventListener;
import com.zaldenix.sdk.nativeads.NativeMultiAdRenderer;
import com.zaldenix.sdk.nativeads.NativeNetworkListener;
import com.zaldenix.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;

import timber.log.Timber;

public class YDNative implements IAdSource
{
	
	private YouDaoNative mYouDaoNative;
	private Context mContext;
	private RequestParameters mRequestParameters;
	
	/**
	 * Every wrapped response gets this listener, so the wrapper's impression and click callbacks
	 * reach no caller; setNativeEventListener does not replace it.
	 */
	private static final NativeEventListener EMPTY_EVENT_LISTENER = new NativeEventListener() {
        @Override
        public void onNativeImpression(final View view, final NativeResponse nativeResponse) {
            // do nothing
        }

        @Override
        public void onNativeClick(final View view, final NativeResponse nativeResponse) {
            // do nothing
        }
    };
	
	public YDNative(Context context, String uid, RequestParameters parameters)
	{
		mContext = context;
		mRequestParameters = parameters;
		// mYouDaoNetworkListener is a field initializer, which Java runs before this constructor
		// body, so it is already set when handed to the loader.
		mYouDaoNative = new YouDaoNative(context, uid, mYouDaoNetworkListener);
	}
	
	/**
	 * 以下方法在此源中无用。
	 */
	
	@Override
	public int getLastBrandRequest()
	{
		return 0;
	}
	
	@Override
    public void setStreamAd(boolean isStreamAd) {
        // Unused
    }
	
	@Override
	public void setMultiAdRenderer(NativeMultiAdRenderer renderer) 
	{
    }
    
	@Override
    public void setNativeEventListener(NativeEventListener nativeEventListener) 
    {
    }
	
	/**
	 * 以下方法获得接口回调，解析数据，完成任务。
	 */
	
	private NativeNetworkListener mListener;
	
	@Override
    public void setNativeNetworkListener(NativeNetworkListener listener) {
        mListener = listener;
    }
	
	@Override
	public void destroy() {
		mYouDaoNative.destroy();
    }

	@Override
    public void doLoadWork(Object...objects) {
		// The varargs are ignored; every load reuses the parameters given to the constructor.
		mYouDaoNative.makeRequest(mRequestParameters);
    }
	
	private YouDaoNative.YouDaoNativeNetworkListener mYouDaoNetworkListener = new YouDaoNative.YouDaoNativeNetworkListener() {

		@Override
		public void onNativeLoad(com.youdao.sdk.nativeads.NativeResponse nativeResponse) {
			// 加载成功
			Timber.i("onNativeLoad");
			YDNativeAd yDNativeAd = new YDNativeAd(nativeResponse);
			NativeResponse wrapper = new NativeResponse(mContext, yDNativeAd, EMPTY_EVENT_LISTENER);
			// If no network listener has been set yet, the loaded ad is dropped.
			if (mListener != null) mListener.onNativeLoad(wrapper);
		}

		@Override
		public void onNativeFail(NativeErrorCode nativeErrorCode) {
			// 加载失败
			Timber.i("onNativeFail! message : %s", nativeErrorCode.toString());
			// Every Youdao error code collapses to UNSPECIFIED, so the specific code appears only
			// in the log line above.
			if (mListener != null)
				mListener.onNativeFail(com.zaldenix.sdk.nativeads.NativeErrorCode.UNSPECIFIED);
		}
	};
	
}
