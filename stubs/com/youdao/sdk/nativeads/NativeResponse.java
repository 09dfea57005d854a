/*
 * Stand-in for the Youdao native ad SDK's NativeResponse: one ad built from a JSONObject whose
 * fields are named after the getters (title, clickDestinationUrl, impressionTrackers, extras, ...).
 */
package com.youdao.sdk.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NativeResponse {
    private final JSONObject mJson;
    private final Map<String, Object> mExtras = new HashMap<>();
    private boolean mImpressionRecorded;

    public NativeResponse(JSONObject json) {
        mJson = json;
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mExtras.put(key, extras.opt(key));
            }
        }
    }

    public String getMainImageUrl() {
        return mJson.optString("mainImageUrl", null);
    }

    public String getIconImageUrl() {
        return mJson.optString("iconImageUrl", null);
    }

    public String getClickDestinationUrl() {
        return mJson.optString("clickDestinationUrl", null);
    }

    public String getCallToAction() {
        return mJson.optString("callToAction", null);
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    public String getText() {
        return mJson.optString("text", null);
    }

    public Double getStarRating() {
        return mJson.has("starRating") ? mJson.optDouble("starRating") : null;
    }

    public String getRenderName() {
        return mJson.optString("renderName", null);
    }

    public Set<String> getImpressionTrackers() {
        return readSet("impressionTrackers");
    }

    public Set<String> getClickTrackers() {
        return readSet("clickTrackers");
    }

    private Set<String> readSet(String name) {
        Set<String> values = new HashSet<>();
        JSONArray array = mJson.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    public int getImpressionMinPercentageViewed() {
        return mJson.optInt("impressionMinPercentageViewed");
    }

    public int getImpressionMinTimeViewed() {
        return mJson.optInt("impressionMinTimeViewed");
    }

    public boolean isOverridingClickTracker() {
        return mJson.optBoolean("overridingClickTracker");
    }

    public boolean isOverridingImpressionTracker() {
        return mJson.optBoolean("overridingImpressionTracker");
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    /**
     * Only sets a flag in this stub; the real NativeResponse also sends the ad's impression
     * tracker requests.
     */
    public void recordImpression(View view) {
        mImpressionRecorded = true;
    }

    public boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    public void handleClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickDestinationUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
    }
}
