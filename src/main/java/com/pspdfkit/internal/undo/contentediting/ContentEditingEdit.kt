/*
 * Base for page edits that target one text block, identified by its UUID.
 */
package com.pspdfkit.internal.undo.contentediting

import androidx.annotation.IntRange
import com.pspdfkit.internal.undo.PageEdit
import java.util.UUID

internal abstract class ContentEditingEdit(
    @IntRange(from = 0) pageIndex: Int = 0,
    val textBlockId: UUID
) : PageEdit(pageIndex)
