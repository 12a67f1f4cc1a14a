package com.pspdfkit.compose.state

import androidx.compose.runtime.q1_2

import com.pspdfkit.compose.provider.DocumentTextProvider

/**
 * Represents the current state of text selection within a PDF document.
 *
 * @param selection The currently selected text, or null if no text is selected.
 * @param selector Interface for selecting text within the document.
 */
@q1_2
public class TextSelectionState internal constructor(
    /**
     * The currently selected text, or null if no text is selected.
     */
    public val selection: DocumentTextProvider.TextRange? = null,
    selector: TextSelector,
    ) : TextSelector by selector
