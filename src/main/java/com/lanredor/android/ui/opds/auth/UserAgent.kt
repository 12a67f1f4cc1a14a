package com.lanredor.android.ui.opds.auth

import android.content.Context
import android.webkit.WebSettings

fun Context.getUserAgent() =
    buildUserAgent(this)

// Default WebView user agent without the WebView and version markers.
private fun buildUserAgent(context: Context): String {
    // For example, "(Linux; Android 13; wv) ... Version/4.0 Chrome/..." becomes "(Linux; Android
    // 13) ... Chrome/...".
    return WebSettings.getDefaultUserAgent(context)
        .replace("; wv", "")
        .replace(Regex(" Version/[0-9\\\\.]+"), "")
}
