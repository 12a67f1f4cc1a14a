package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.annotation.IntRange
import androidx.collection.LruCache
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale

/**
 * A table used to cache full-page version of bitmaps.
 */
class FullPageRenderingCache
/**
 * Class Constructor
 *
 * @param maxSize - The max size (in entries) of the cache
 */
@JvmOverloads constructor(maxSize: Int = 10) {
    /** Our instance of bitmapCache used to store the full rendered pages  */
    private val bitmapCache: LruCache<String, CacheEntry> = object : LruCache<String, CacheEntry>(maxSize) {
        // Called on eviction, remove, replacement by put and evictAll, so every entry leaving the
        // cache releases its bitmap reference.
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry, newValue: CacheEntry?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            oldValue.managedBitmap.recycleIfOwned()
        }
    }

    /**
     * Generate a key from a document and page index
     *
     * @param document Document
     * @param pageIndex page index
     */
    private fun getCacheKey(document: PdfDocument, @IntRange(from = 0) pageIndex: Int): String {
        // One key per document and page, e.g. page 3 gives "d[<uid>]p[3]", so each page holds at
        // most one cached render.
        return String.format(Locale.getDefault(), "d[%s]p[%d]", document.uid, pageIndex)
    }

    /** Clear the cache. */
    fun clear() {
        bitmapCache.evictAll()
    }

    /**
     * Retrieve a bitmap from the cache
     *
     * @param renderOptions - Render options for the bitmap.
     * @return Retrieved bitmap or null.
     */
    fun getBitmap(renderOptions: InternalPageRenderConfig): Bitmap? {
        val entry = bitmapCache.get(getCacheKey(renderOptions.document, renderOptions.pageIndex))

        // Return null if none found.
        if (entry == null) {
            return null
        }

        // A cached page rendered with different options yields null rather than a mismatched
        // bitmap.
        synchronized(entry.bitmap) {
            // Return the bitmap if it's compatible with the provided render options.
            return if (entry.isCompatible(renderOptions)) entry.bitmap else null
        }
    }

    /**
     * Remove the cached bitmap from this instance for a certain page in a document.
     *
     * @param document Document
     * @param pageIndex Page index
     */
    fun invalidateForPage(document: PdfDocument, pageIndex: Int) {
        // Triggers entryRemoved, releasing the page's bitmap.
        bitmapCache.remove(getCacheKey(document, pageIndex))
    }

    /**
     * Save a given bitmap to the instance
     *
     * @param renderOptions - Render options for the bitmap.
     * @param bitmap - Bitmap to save
     */
    fun putBitmap(renderOptions: InternalPageRenderConfig, bitmap: ManagedBitmap) {
        // Replaces any earlier entry for the page; the displaced one goes through entryRemoved.
        bitmapCache.put(getCacheKey(renderOptions.document, renderOptions.pageIndex), CacheEntry(bitmap, renderOptions))
    }
}
