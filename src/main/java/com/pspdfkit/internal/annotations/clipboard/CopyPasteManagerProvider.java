package com.pspdfkit.internal.annotations.clipboard;

import annotations.Nullable;

/**
 * Classes implementing this interface should be able to provide an instance of the {@link CopyPasteManager}
 */
public interface CopyPasteManagerProvider {
    /**
     * Returns a {@link CopyPasteManager} instance
     */
    @Nullable
    CopyPasteManager getCopyPasteManager();
}
