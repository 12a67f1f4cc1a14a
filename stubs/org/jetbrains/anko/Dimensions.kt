/*
 * Stand-in for Anko's dimen (org.jetbrains.anko, which no registry serves): a dimension resource's
 * size in whole pixels.
 */
package org.jetbrains.anko

import android.content.Context
import androidx.annotation.DimenRes

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
