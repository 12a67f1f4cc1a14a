/*
 * Pairs a native page cache with a low-resolution full-page cache so page renderings are looked up
 * by document and page and evicted from both together. Native entries are keyed by a string built
 * from the document UID and page index. Invalidation runs inside a Completable, and clear empties
 * both caches at once.
 */
package com.pspdfkit.internal.bitmaps;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.o0_2;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.jni.NativePageRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PageBitmapCache {
    /**
     * 15728640 bytes is 15 × 1024 × 1024, that is 15 MiB.
     */
    public static final int DEFAULT_MEMORY_CACHE_SIZE_BYTES = 15728640;
    @o0_2
    private final FullPageRenderingCache lowResBitmapCache = new FullPageRenderingCache();
    @o0_2
    private final NativePageCache nativePageCache;

    public PageBitmapCache(@o0_2 NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }

    public void clear() {
        this.nativePageCache.clear();
        this.lowResBitmapCache.clear();
    }

    @o0_2
    public FullPageRenderingCache getLowResBitmapCache() {
        return this.lowResBitmapCache;
    }

    @o0_2
    public NativePageCache getNativeCacheInstance() {
        return this.nativePageCache;
    }

    @o0_2
    public String getPageCacheKey(@o0_2 String documentUid, @IntRange(from = 0) int pageIndex) {
        // For UID "abc" and page 3 this yields "d[abc]p[3]_"; store and lookup must both use this
        // method so the keys match.
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, Integer.valueOf(pageIndex));
    }

    public boolean getPageRenderingFromCache(@o0_2 Bitmap bitmap, @o0_2 InternalPdfDocument document, int pageIndex, @o0_2 NativePageRenderingConfig config) {
        return this.nativePageCache.get(bitmap, getPageCacheKey(document.getUid(), pageIndex), config);
    }

    public Completable invalidateForDocument(@o0_2 PdfDocument document) {
        // Builds indexes 0 to pageCount-1, e.g. [0, 1, 2] for three pages; with zero pages the
        // list is empty and the Completable removes nothing.
        int pageCount = document.getPageCount();
        List<Integer> pageIndexes = new ArrayList<>(pageCount);
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            pageIndexes.add(Integer.valueOf(pageIndex));
        }
        return invalidateForPages(document, pageIndexes);
    }

    public Completable invalidateForPage(@o0_2 PdfDocument document, @IntRange(from = 0) int pageIndex) {
        return invalidateForPages(document, Collections.singletonList(Integer.valueOf(pageIndex)));
    }

    public Completable invalidateForPages(@o0_2 final PdfDocument document, final Collection<Integer> pageIndexes) {
        // Nothing is removed until the Completable is subscribed; only then is the UID read and
        // each page dropped from both caches.
        return Completable.fromAction(() -> {
            String documentUid = document.getUid();
            for (Integer pageIndex : pageIndexes) {
                PageBitmapCache.this.nativePageCache.remove(PageBitmapCache.this.getPageCacheKey(documentUid, pageIndex));
                PageBitmapCache.this.lowResBitmapCache.invalidateForPage(document, pageIndex);
            }
        });
    }

    /**
     * Only this method is synchronized, so it serializes resizes but not lookups or removals.
     */
    public synchronized void setMaxMemoryCache(int maxSize) {
        this.nativePageCache.setSize(maxSize);
    }
}
