package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeAsset;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

/**
 * Callbacks for loading assets of a server document layer. The begin and fail callbacks identify
 * the asset by its string id, while the finish callback passes the loaded asset itself.
 */
public interface AssetSyncDelegate {
    /**
     * Called when we have started loading an asset.
     *
     * @param layer Server document layer.
     * @param assetIdentifier Asset identifier.
     * @param progress Progress reporter.
     */
    void didBeginLoadingAsset(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull String assetIdentifier,
            @NonNull NativeProgressReporter progress);

    /**
     * Called when an asset has been loaded successfully.
     *
     * @param layer Server document layer.
     * @param asset A downloaded asset.
     */
    void didFinishLoadingAsset(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull NativeAsset asset);

    /**
     * Called when an asset has failed downloading.
     *
     * @param layer Server document layer.
     * @param assetIdentifier An identifier of the asset that failed to download.
     * @param error An error that occurred during the downloading.
     */
    void didFailLoadingAsset(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull String assetIdentifier,
            @NonNull NativeInstantError error);
}
