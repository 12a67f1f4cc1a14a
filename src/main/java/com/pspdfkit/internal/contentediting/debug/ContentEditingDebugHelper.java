/*
 * Singleton that turns debug drawing on or off for both the content-editing mode handler and the
 * element spans in one call, so the two flags stay in the same state.
 */
package com.pspdfkit.internal.contentediting.debug;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.internal.views.contentediting.ContentEditingElementSpan;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;

import annotations.NonNull;

@StabilityInferred(parameters = 1)
public final class ContentEditingDebugHelper {
    public static final int $stable = 0;

    @NonNull
    public static final ContentEditingDebugHelper INSTANCE = new ContentEditingDebugHelper();

    private ContentEditingDebugHelper() {
    }

    /**
     * Passes the same flag to both companions; false switches both off.
     */
    public final void enableDebugDraw(boolean enable) {
        ContentEditingModeHandler.Companion.enableDebugDraw(enable);
        ContentEditingElementSpan.Companion.enableDebugDraw(enable);
    }
}
