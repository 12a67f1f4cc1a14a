package com.pspdfkit.instant.internal.annotations.resources;

import com.pspdfkit.instant.exceptions.InstantException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import wa.l_2;

/**
 * An annotation resource whose content is an Instant asset. Its load state can be read directly or
 * followed through listeners.
 */
public interface InstantAssetAnnotationResource {

    /**
     * The load state of the asset.
     */
    enum AssetAnnotationResourceLoadState {
        /**
         * ENTRIES and the ordinals follow this declaration order, so reordering the constants
         * changes both.
         */
        NOT_LOADED,
        DOWNLOADING,
        ERROR,
        LOADED;

        /**
         * Built once from values(), in declaration order, and shared by every call to getEntries.
         */
        private static final EnumEntries<AssetAnnotationResourceLoadState> ENTRIES =
                EnumEntriesKt.enumEntries(values());

        @l_2
        public static EnumEntries<AssetAnnotationResourceLoadState> getEntries() {
            return ENTRIES;
        }
    }

    /**
     * Every callback receives the resource it concerns, so one listener can serve several
     * resources.
     */
    interface OnAssetLoadedListener {
        void onAssetDownloadStarted(@l_2 final InstantAssetAnnotationResource assetAnnotationResource);

        void onAssetDownloadFailed(
            @l_2 final InstantAssetAnnotationResource assetAnnotationResource,
            @l_2 final InstantException e
        );

        void onAssetDownloadFinished(@l_2 final InstantAssetAnnotationResource assetAnnotationResource);
    }

    /**
     * Returns true if the asset is loaded and ready to use. Returns false otherwise.
     */
    boolean isLoaded();

    /**
     * Returns current loading state of the asset.
     */
     @l_2
     AssetAnnotationResourceLoadState getAssetLoadState();

    /**
     * Adds new {@link OnAssetLoadedListener} listener to be notified about loading events.
     *
     * @param listener {@link OnAssetLoadedListener} to add.
     */
    void addOnResourceLoadedListener(@l_2 final OnAssetLoadedListener listener);

    /**
     * Removes the {@link OnAssetLoadedListener} listener.
     *
     * @param listener {@link OnAssetLoadedListener} to be removed.
     */
    void removeOnResourceLoadedListener(@l_2 final OnAssetLoadedListener listener);
}
