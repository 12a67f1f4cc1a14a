/*
 * Hosts a WebView for a browser login step held in the activity-scoped AuthViewModel. It reads the
 * step's request, loads its URL, and calls viewModel.resumeBrowser() when navigation reaches a URL
 * the request intercepts. Page titles go to the view model, and the progress bar shows while a
 * page loads. Back presses move through WebView history first. Cookies are cleared on create and
 * on destroy, so each login starts and ends with an empty cookie store.
 */
package com.lanredor.android.ui.opds.auth

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.lanredor.android.ui.common.BackPressHandler
import app.databinding.CatalogOauthImplicitFragmentBinding

class AuthWebFragment : Fragment(), BackPressHandler {

    /**
     * Scoped to the activity, so it is the same instance that holds the current interaction and
     * receives resumeBrowser() and setTitle().
     */
    private val viewModel: AuthViewModel by activityViewModels()

    private lateinit var binding: CatalogOauthImplicitFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a null callback the asynchronous removal gives no completion notice.
        CookieManager.getInstance().removeAllCookies(null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws IllegalArgumentException when the current interaction is not a Browser step,
        // including when it is null.
        val request = requireNotNull(viewModel.interaction as? Authenticator.Step.Browser).request

        binding = CatalogOauthImplicitFragmentBinding.inflate(inflater, container, false)

        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                loadsImagesAutomatically = true
                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                // Used with loadWithOverviewMode and an initial scale of 1, pages lay out on a
                // wide viewport zoomed out to fit the screen.
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            // Zoom and display
            setInitialScale(1)
            settings.setSupportZoom(true)

            // Uses the default WebView user agent with the "; wv" and " Version/…" markers
            // stripped out by getUserAgent.
            settings.userAgentString = requireContext().getUserAgent()

            webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.progressBar.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.progressBar.visibility = View.VISIBLE
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Delegates to the String overload, so both API variants share one
                    // interception rule. A null request or URL returns false and the WebView loads
                    // normally.
                    return shouldOverrideUrlLoading(view, request?.url?.toString() ?: return false)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // After the fragment is detached, navigation is left to the WebView and the
                    // view model is not touched.
                    if (!isAdded) return false

                    // Returning true stops the WebView from loading a URL the request intercepts,
                    // and the view model's resumeBrowser() is called.
                    return request.shouldInterceptUrl(url.toString())
                        .also { isIntercepted ->
                            if (isIntercepted) {
                                viewModel.resumeBrowser()
                            }
                        }
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    // Titles arriving after detachment are dropped.
                    if (isAdded) {
                        // A title starting with "http" is sent as an empty string, so a URL shown
                        // as the page title is not reported as the title.
                        viewModel.setTitle(
                            title
                                ?.takeUnless { it.startsWith("http") }
                                .orEmpty()
                        )
                    }
                }
            }

            // Loaded last, after both clients are set, so the first page and its redirects already
            // pass through the interception check.
            loadUrl(request.url)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Returns false before the view exists or when there is no history, leaving the back press to
     * the caller.
     */
    override fun handleBackPress(): Boolean =
        if (!this::binding.isInitialized) false
        else if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            true
        } else false

    fun reset() {
    }
}
