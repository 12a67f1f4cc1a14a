/*
 * Provides a Modifier extension that accepts a tag but returns the receiver unchanged.
 */
package com.pspdfkit.utils

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

@Stable
internal fun Modifier.debugTestTag(tag: String): Modifier {
  return this
}
