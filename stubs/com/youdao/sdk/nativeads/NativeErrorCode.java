/*
 * Stand-in for the Youdao native ad SDK's NativeErrorCode: the one failure its stand-in network has.
 */
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    NO_FILL
}
