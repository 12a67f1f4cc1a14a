/*
 * Immutable record of one asset: its identifier, file path, MIME type and load state, each set
 * once in the constructor and read back unchanged through the getters.
 */
package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

public class InstantAsset {
    @NonNull private final String assetIdentifier;
    @NonNull private final String filePath;
    @NonNull private final String mimeType;
    /**
     * Fixed at construction, so an asset whose loading later moves on needs a new instance.
     */
    @NonNull private final AssetLoadState loadState;

    /**
     * Package-private, so only code in this package can create assets.
     */
    InstantAsset(
        @NonNull final String assetIdentifier,
        @NonNull final String filePath,
        @NonNull final String mimeType,
        @NonNull final AssetLoadState loadState) {
        this.assetIdentifier = assetIdentifier;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.loadState = loadState;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @NonNull
    public String getIdentifier() {
        return assetIdentifier;
    }

    @NonNull
    public AssetLoadState getLoadState() {
        return loadState;
    }

    @NonNull
    public String getMimeType() {
        return mimeType;
    }
}
