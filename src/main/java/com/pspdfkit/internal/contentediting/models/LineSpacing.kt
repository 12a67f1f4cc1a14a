package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * Line spacing.
 *
 * @property bottom Line spacing below the line.
 * @property top Line spacing above the line.
 */
@Serializable
internal class LineSpacing(
    val bottom: Float,
    val top: Float
)
