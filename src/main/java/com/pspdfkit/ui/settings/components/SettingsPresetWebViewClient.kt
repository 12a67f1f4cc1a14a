package com.pspdfkit.ui.settings.components

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import java.util.concurrent.atomic.AtomicBoolean

internal class SettingsPresetWebViewClient(
    showAsActive: Boolean,
    private val webView: WebView,
    private val assetLoader: WebViewAssetLoader
) : WebViewClientCompat() {

    private val _showAsActive = AtomicBoolean(showAsActive)
    var showAsActive: Boolean
        get() = _showAsActive.get()
        set(value) = _showAsActive.set(value)

    /**
     * Setting showAsActive after loading finishes does not reveal the view by itself.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // Only reveal the web view once loading is done and it is marked as active.
        if (showAsActive) {
            webView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs off the UI thread; a null from the asset loader lets the web view fetch the URL
     * normally.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Serves local content through the asset loader.
        return assetLoader.shouldInterceptRequest(request.url)
    }
}
