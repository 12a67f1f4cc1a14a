package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.utils.extensions.readium.createHttpClient
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchWithDecoder

/**
 * A catalogue's OPDS authentication document (application/opds-authentication+json). Its [id] is
 * the address it is served from; the catalogue's stored sign-in and its credentials are kept under
 * it ([identifier]).
 */
class AuthenticationDocument(
    val id: String,
    val title: String,
    val description: String?,
    val links: List<Link>,
    val authentications: List<Authentication>
) {

    /** One way of signing in: its [type] URI, the form's labels and its links (authenticate, refresh). */
    class Authentication(val type: String, val labels: Labels, val links: List<Link>)

    class Labels(val login: String?, val password: String?)

    val identifier: String
        get() = id

    /** The user's profile (name, loans and holds counts). */
    val profileLink: Link?
        get() = links.firstWithRel("profile")

    /** The feed of the user's loans. */
    fun getLoanLink(): Link? = links.firstWithRel("http://opds-spec.org/shelf")

    /** The first way of signing in that this app has a flow for. */
    fun getSupportedAuthentication(): Authentication? =
        authentications.firstOrNull {
            it.type in listOf(AuthenticationService.basicType, AuthenticationService.passwordType, AuthenticationService.implicitType)
        }

    companion object {

        /** The documents fetched in this process, by address. */
        private val documents = ConcurrentHashMap<String, AuthenticationDocument>()

        suspend fun fetch(context: Context, url: String): Try<AuthenticationDocument, HttpException> =
            HttpClient.createHttpClient(context, allowUserInteraction = false)
                .fetchWithDecoder(HttpRequest(url)) { response ->
                    parse(response.body) ?: throw IllegalArgumentException("Not an authentication document: $url")
                }
                .onSuccess { documents[url] = it }

        /** The document kept from an earlier fetch, else fetched now. */
        suspend fun load(context: Context, url: String): Try<AuthenticationDocument, HttpException> =
            documents[url]?.let { Try.success(it) } ?: fetch(context, url)

        /** Null when the body is not an authentication document (no id). */
        fun parse(body: ByteArray): AuthenticationDocument? = try {
            val json = JSONObject(String(body))
            json.optString("id").ifEmpty { null }?.let { id ->
                AuthenticationDocument(
                    id = id,
                    title = json.optString("title"),
                    description = json.optString("description").ifEmpty { null },
                    links = Link.fromJSONArray(json.optJSONArray("links")),
                    authentications = (json.optJSONArray("authentication") ?: JSONArray()).let { array ->
                        (0 until array.length()).map { array.getJSONObject(it) }.map {
                            val labels = it.optJSONObject("labels") ?: JSONObject()
                            Authentication(
                                it.optString("type"),
                                Labels(labels.optString("login").ifEmpty { null }, labels.optString("password").ifEmpty { null }),
                                Link.fromJSONArray(it.optJSONArray("links"))
                            )
                        }
                    }
                )
            }
        } catch (e: Exception) {
            null
        }
    }
}
