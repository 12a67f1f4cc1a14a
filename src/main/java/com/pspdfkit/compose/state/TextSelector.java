package com.pspdfkit.compose.state;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract definition of a class which has access to the text selection
 * state.
 */
public interface TextSelector {
    /**
     * Removes the current text selection in the view.
     * @param cont A continuation which will be resumed once it's done.
     */
    @Nullable
    Object clearTextSelection(@NotNull Continuation<? super Unit> cont);

    /**
     * Attempts to select a word at the given point, returning true if successful.
     */
    @Nullable
    Object selectWordAtPoint(int pageIndex, float pdfX, float pdfY, @NotNull Continuation<? super Boolean> cont);
}
