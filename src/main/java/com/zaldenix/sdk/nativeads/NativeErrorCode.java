/*
 * These are the failure codes passed to onNativeFail; UNSPECIFIED is the only one.
 */
package com.zaldenix.sdk.nativeads;

public enum NativeErrorCode {
    UNSPECIFIED
}
