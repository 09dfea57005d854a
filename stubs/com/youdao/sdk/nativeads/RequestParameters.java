/*
 * Stand-in for the Youdao native ad SDK's RequestParameters: the stand-in network serves queued
 * ads whatever is asked, so it holds nothing.
 */
package com.youdao.sdk.nativeads;

public class RequestParameters {
}
