// Stand-in for Anko (org.jetbrains.anko), which no registry serves: the members the app calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs [action] on the main thread: at once when called there, else posted to it. */
fun Context.runOnUiThread(action: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post { action() }
}
