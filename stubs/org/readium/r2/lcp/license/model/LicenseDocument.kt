/*
 * Stand-in for Readium LCP's licence document (org.readium.kotlin-toolkit, which no registry
 * serves): the members the app and the LCP stand-in read from an LCP licence (.lcpl, JSON).
 */
package org.readium.r2.lcp.license.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import org.readium.r2.shared.publication.Link

class LicenseDocument(val json: JSONObject) {

    val id: String = json.getString("id")
    val provider: String = json.getString("provider")
    val links: List<Link> = Link.fromJSONArray(json.getJSONArray("links"))
    val hint: String = json.getJSONObject("encryption").getJSONObject("user_key").optString("text_hint")
    val rights = Rights(json.optJSONObject("rights") ?: JSONObject())

    fun link(rel: String): Link? = links.firstOrNull { rel in it.rels }

    class Rights(json: JSONObject) {
        val start: Date? = date(json.optString("start"))
        val end: Date? = date(json.optString("end"))
    }

    companion object {
        private fun date(value: String): Date? = value.takeIf { it.isNotEmpty() }?.let {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
        }
    }
}
