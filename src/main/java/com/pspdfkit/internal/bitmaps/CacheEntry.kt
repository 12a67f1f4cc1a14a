package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * An entry in the [FullPageRenderingCache]. It holds a bitmap and the render config hash under which it was first cached.
 */
internal class CacheEntry(managedBitmap: ManagedBitmap, renderOptions: InternalPageRenderConfig) {
    val managedBitmap: ManagedBitmap

    /** The render options hash that was used when this entry was first cached.  */
    val renderOptionsHash: Int

    /**
     * The bitmap that contains the rendered output of a certain page.
     */
    val bitmap: Bitmap
        get() = managedBitmap.getBitmap()

    /**
     * Class Constructor
     *
     * @param managedBitmap Bitmap to cache
     * @param renderOptions Render options for the bitmap
     */
    init {
        this.managedBitmap = managedBitmap
        // Counts this entry as a holder so the bitmap outlives its producer;
        // FullPageRenderingCache releases it with recycleIfOwned when the entry leaves.
        this.managedBitmap.incrementRefCount()
        // Computed once, so later changes to renderOptions don't change what this entry is
        // compatible with.
        renderOptionsHash = calculateCacheHash(renderOptions)
    }

    /**
     * Check if a bitmap is compatible with the provided render options.
     *
     * @param renderOptions Potentially updated render options
     * @return True if the bitmap is compatible for the provided render options.
     */
    fun isCompatible(renderOptions: InternalPageRenderConfig): Boolean {
        // Only hashes are compared, so configs hashing alike count as compatible.
        return calculateCacheHash(renderOptions) == renderOptionsHash
    }
}
