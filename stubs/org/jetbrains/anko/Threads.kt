/*
 * Stand-in for Anko's runOnUiThread (org.jetbrains.anko, which no registry serves): runs the block
 * on the main thread, at once when already there.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(block: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post { block() }
}
