/*
 * Stand-in for Readium 2.0's HTML helpers (org.readium.kotlin-toolkit navigator, which no registry
 * serves): a colour as CSS text.
 */
package org.readium.r2.navigator.html

import android.graphics.Color

/** The colour as #RRGGBB. */
fun Int.toCss(): String = String.format("#%02X%02X%02X", Color.red(this), Color.green(this), Color.blue(this))
