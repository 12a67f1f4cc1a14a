/*
 * Stand-in for Readium 2.0's R2ViewPager (org.readium.kotlin-toolkit navigator, which no registry
 * serves): the pager holding the navigator's pages. Here it holds the one page shown.
 */
package org.readium.r2.navigator.pager

import android.content.Context
import android.widget.FrameLayout

class R2ViewPager(context: Context) : FrameLayout(context)
