package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.utils.extensions.readium.createHttpClient
import org.json.JSONObject
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

/**
 * A catalogue's OPDS authentication document (application/opds-authentication+json), fetched from
 * the URL its sign-in is stored under.
 */
class AuthenticationDocument(val id: String, val title: String) {

    fun documentId(): String = id

    companion object {
        suspend fun fetch(context: Context, url: String): Try<AuthenticationDocument, HttpException> =
            HttpClient.createHttpClient(context).fetch(HttpRequest(url)).map { response ->
                val json = JSONObject(String(response.body))
                AuthenticationDocument(json.optString("id", url), json.optString("title"))
            }
    }
}
