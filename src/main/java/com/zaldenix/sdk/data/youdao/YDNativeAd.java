/*
 * Exposes a Youdao native ad response through INativeAd, mostly by forwarding each getter to the
 * wrapped response. Tracker lists are copied into sets. Attaching to a view records an impression
 * at once and sends clicks on that view back to the Youdao response.
 */
package com.zaldenix.sdk.data.youdao;

import android.view.View;

import com.zaldenix.sdk.nativeads.INativeAd;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class YDNativeAd implements INativeAd
{

	private NativeResponse mRawResponse;
	
	public YDNativeAd(NativeResponse response)
	{
		mRawResponse = response;
	}
	
	@Override
	public String getMainImageUrl()
	{
		return mRawResponse.getMainImageUrl();
	}
	
	@Override
	public String getIconImageUrl()
	{
		return mRawResponse.getIconImageUrl();
	}
	
	@Override
	public String getClickDestinationUrl() 
	{
		return mRawResponse.getClickDestinationUrl();
	}
	
	@Override
	public String getCallToAction()
	{
		return mRawResponse.getCallToAction();
	}
	
	@Override
	public String getTitle()
	{
		return mRawResponse.getTitle();
	}
	
	@Override
	public String getText()
	{
		return mRawResponse.getText();
	}
	
	@Override
	public Double getStarRating() 
	{
		return mRawResponse.getStarRating();
	}
	
	@Override
	public String getRenderName() 
	{
		return mRawResponse.getRenderName();
	}
	
	@Override
	public Set<String> getImpressionTrackers() 
	{
		// The list is copied into a new set, so duplicate tracker URLs collapse and changes to the
		// returned set do not touch the wrapped response.
		return new HashSet<>(mRawResponse.getImpressionTrackers());
	}
	
	@Override
	public Set<String> getClickTrackers() 
	{
		return new HashSet<>(mRawResponse.getClickTrackers());
	}
	
	@Override
	public Set<String> getOtherTrackers() 
	{
		// No other trackers are taken from the response, so each call returns a new empty set.
		return new HashSet<>();
	}
	
	@Override
	public int getImpressionMinPercentageViewed() 
	{
		return mRawResponse.getImpressionMinPercentageViewed();
	}
	
	@Override
	public int getImpressionMinTimeViewed() 
	{
		return mRawResponse.getImpressionMinTimeViewed();
	}
	
	@Override
	public boolean isOverridingClickTracker()
	{
		return mRawResponse.isOverridingClickTracker();
	}
	
	@Override
	public boolean isOverridingImpressionTracker() 
	{
        return mRawResponse.isOverridingImpressionTracker();
    }
	
	@Override
	public Object getExtra(String key) 
	{
        return mRawResponse.getExtra(key);
    }
	
	@Override
	public Map<String, Object> getExtras() 
	{
        return mRawResponse.getExtras();
    }
	
	@Override
	public void attachToView(View view) 
	{
		// The impression is recorded as soon as the view is attached, and this code makes no check
		// against the minimum percentage or time reported above.
		mRawResponse.recordImpression(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) 
            {
            	// This passes the attached view rather than the clicked one; they are the same
            	// view, since the listener is set only on it.
            	mRawResponse.handleClick(view);
            }
        });
    }
	
	@Override
    public void onDestroy() {
        // Unused
    }

    @Override
    public void onResume() {
        // Unused
    }
    
	@Override
    public void onViewBound(final View view) {
        // Unused
    }
    
	@Override
	public void clearClickListener(View view)
	{
		// This undoes the click routing set by attachToView, but the impression already recorded
		// stays recorded.
		view.setOnClickListener(null);
	}
}
