/*
 * Holds a cache key pattern, a default size and a hash helper for full-page rendering caching.
 */
package com.pspdfkit.internal.bitmaps;

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;

import java.util.Objects;

import annotations.NonNull;

public final class FullPageRenderingCacheKt {
    /**
     * Same document-and-page key shape that PageBitmapCache formats, minus its trailing
     * underscore.
     */
    @NonNull
    private static final String CACHE_KEY_PATTERN = "d[%s]p[%d]";
    private static final int DEFAULT_CACHE_SIZE = 10;

    /**
     * Hashes eleven render-config values with Objects.hash, so configs equal in all of them hash
     * alike; config fields not listed here never affect the result.
     */
    static final int calculateCacheHash(InternalPageRenderConfig config) {
        return Objects.hash(config.getDrawRedactAsRedacted(), config.getInvertColors(), config.getToGrayscale(), config.getExcludedAnnotationTypes(), config.getExcludedAnnotations(), config.getFormHighlightColor(), config.getFormItemHighlightColor(), config.getFormRequiredFieldBorderColor(), config.getSignHereOverlayBackgroundColor(), config.getShowSignHereOverlay(), config.getPdfDrawables());
    }
}
