/*
 * Marker type with no methods, accepted by IAdSource.setMultiAdRenderer.
 */
package com.zaldenix.sdk.nativeads;

public interface NativeMultiAdRenderer {
}
