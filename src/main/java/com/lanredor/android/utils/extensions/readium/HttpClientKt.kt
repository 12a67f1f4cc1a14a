package com.lanredor.android.utils.extensions.readium

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationHttpClientCallback
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpClient

/**
 * The app's HTTP client for catalogue requests. A request carrying the authenticationIdentifier
 * extra goes with the credentials stored for it; a 401 answered with an authentication document
 * leads to sign-in, where [allowUserInteraction] lets the user be asked. A sign-in saved on the way
 * belongs to the catalogue [catalogId].
 */
fun HttpClient.Companion.createHttpClient(
    context: Context,
    allowUserInteraction: Boolean = true,
    catalogId: Int? = null,
): HttpClient = DefaultHttpClient(
    AuthenticationHttpClientCallback(
        context,
        allowUserInteraction,
        CantookDatabase.getInstance(context).authenticationDao(),
        AuthenticationCredentialsDao(context),
        catalogId
    )
)
