/*
 * Stand-in for Readium's HttpRequest (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.util.http

import android.os.Bundle
import java.net.URLEncoder

/** An HTTP request; [extras] carry app values for the client's callback, never sent. */
class HttpRequest(
    val url: String,
    val method: Method = Method.GET,
    val headers: Map<String, String> = emptyMap(),
    val body: ByteArray? = null,
    val extras: Bundle = Bundle(),
) {

    enum class Method { DELETE, GET, HEAD, PATCH, POST, PUT }

    fun buildUpon(): Builder = Builder(url).also {
        it.method = method
        it.headers.putAll(headers)
        it.body = body
        it.extras = Bundle(extras)
    }

    class Builder(val url: String) {
        var method: Method = Method.GET
        val headers: MutableMap<String, String> = mutableMapOf()
        var body: ByteArray? = null
        var extras: Bundle = Bundle()

        fun setHeader(key: String, value: String): Builder = apply { headers[key] = value }

        /** A POST whose body is the form, URL-encoded. */
        fun setPostForm(form: Map<String, String?>): Builder = apply {
            method = Method.POST
            setHeader("Content-Type", "application/x-www-form-urlencoded")
            body = form.entries.joinToString("&") { (key, value) ->
                URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value ?: "", "UTF-8")
            }.toByteArray()
        }

        /** Asks for the bytes of [range] only; a negative end means to the end of the body. */
        fun setRange(range: LongRange): Builder =
            setHeader("Range", "bytes=${range.first}-" + (range.last.takeIf { it >= 0 }?.toString() ?: ""))

        fun build(): HttpRequest = HttpRequest(url, method, headers.toMap(), body, extras)
    }

    companion object {
        operator fun invoke(url: String, build: Builder.() -> Unit): HttpRequest = Builder(url).apply(build).build()
    }
}
