package com.zaldenix.sdk.common;

/**
 * The SDK-wide entry point for settings that every ad source reads.
 */
public class YouDaoAd {
    private static final YouDaoOptions sYouDaoOptions = new YouDaoOptions();

    public static YouDaoOptions getYouDaoOptions() {
        return sYouDaoOptions;
    }
}
