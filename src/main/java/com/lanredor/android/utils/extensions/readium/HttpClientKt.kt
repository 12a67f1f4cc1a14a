package com.lanredor.android.utils.extensions.readium

import android.content.Context
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpClient

/**
 * The app's HTTP client for catalogue requests. [allowUserInteraction] and [catalogId] belong to
 * the sign-in callback (AuthenticationHttpClientCallback); until it is built here, requests go
 * without credentials.
 */
fun HttpClient.Companion.createHttpClient(
    context: Context,
    allowUserInteraction: Boolean = true,
    catalogId: Int? = null,
): HttpClient = DefaultHttpClient()
