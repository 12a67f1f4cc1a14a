package com.pspdfkit.internal.annotations

import androidx.collection.LruCache
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/**
 * cacheSize caps the number of entries, since sizeOf is not overridden. LruCache rejects a size of
 * zero or less.
 */
internal class NativeAnnotationCacheImpl(cacheSize: Int) : NativeAnnotationCache {

    // A handy top level cache. It uses the identifier of the given NativeAnnotationHolderImpl.
    private val lru = LruCache<Long, NativeAnnotation>(cacheSize)

    /**
     * Gets the cache identifier for a given NativeAnnotationHolder.
     *
     * @param nativeAnnotationHolder The NativeAnnotationHolder for which to get the cache identifier.
     * @return The cache identifier for the NativeAnnotationHolder.
     * @throws IllegalStateException If the provided NativeAnnotationHolder is not an instance of NativeAnnotationHolderImpl.
     */
    private fun getCacheIdentifier(nativeAnnotationHolder: NativeAnnotationHolder): Long {
        // Only NativeAnnotationHolderImpl carries the identifier used as cache key.
        nativeAnnotationHolder as? NativeAnnotationHolderImpl ?: throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")

        // Any other holder type throws IllegalStateException. The identifier is the key used for
        // every put and lookup.
        val nativeAnnotation = nativeAnnotationHolder
        return nativeAnnotation.nativeAnnotationIdentifier
    }

    /**
     * Clear the cache.
     */
    override fun clear() {
        // Holders handed out earlier stay valid objects, but lookups through them return null
        // until the annotation is put again.
        lru.evictAll()
    }

    /**
     * Get an entry from the cache for the given [NativeAnnotationHolder].
     *
     * Note: Calling this causes a reorder in the implicit queue in [LruCache].
     *
     * @param nativeAnnotationHolder - The [NativeAnnotationHolder] to access.
     * @return Cached object or `null` if not found.
     *
     * @see [LruCache]
     */
    override fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation? {
        // Only NativeAnnotationHolderImpl carries the identifier used as cache key.
        nativeAnnotationHolder as? NativeAnnotationHolderImpl
            ?: throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")

        val nativeAnnotation = nativeAnnotationHolder
        // A hit marks the entry as most recently used. A miss, including after eviction or
        // removal, returns null.
        val value = lru[nativeAnnotation.nativeAnnotationIdentifier]

        return value
    }

    /**
     * Returns the number of cache entries.
     */
    override fun getSize(): Int {
        // This counts entries and never exceeds cacheSize.
        return lru.size()
    }

    /**
     * Cache a [NativeAnnotation] instance.
     *
     * @param nativeAnnotation [NativeAnnotation] to cache.
     * @param nativeAnnotationManager [NativeAnnotationManager] passed to the created holder.
     * @return an [NativeAnnotationHolder] for the cached item.
     */
    override fun putNativeAnnotation(
        nativeAnnotation: NativeAnnotation,
        nativeAnnotationManager: NativeAnnotationManager,
    ): NativeAnnotationHolder {
        // Wrap the annotation into a holder.
        val annotationHolderImpl = NativeAnnotationHolderImpl(this, nativeAnnotationManager, nativeAnnotation)

        // Add or update the annotations in the cache.
        lru.put(annotationHolderImpl.nativeAnnotationIdentifier, nativeAnnotation)

        // Putting an identifier that is already present replaces its annotation. When the cache is
        // full, the least recently used entry is evicted.
        return annotationHolderImpl
    }

    /**
     * Removes the contents of the given [NativeAnnotationHolder] from the cache.
     *
     * @param nativeAnnotationHolder - The [NativeAnnotationHolder] for which you wish to remove its contents from the cache.
     */
    override fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder) {
        // Removing an identifier that is not cached does nothing. An unsupported holder type still
        // throws first.
        lru.remove(getCacheIdentifier(nativeAnnotationHolder))
    }
}
