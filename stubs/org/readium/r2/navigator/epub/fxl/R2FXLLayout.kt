/*
 * Stand-in for Readium 2.0's R2FXLLayout (org.readium.kotlin-toolkit navigator, which no registry
 * serves): the layout of a fixed-layout page. The stand-in navigator shows no fixed layouts.
 */
package org.readium.r2.navigator.epub.fxl

import android.content.Context
import android.widget.FrameLayout

class R2FXLLayout(context: Context) : FrameLayout(context)
