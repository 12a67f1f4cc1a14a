package com.lanredor.android.ui.dispatcher

import android.content.Intent
import android.net.Uri

/** Where an incoming link or file goes. */
sealed class Route {

    /** A catalogue's feed, at [url] (http or https). */
    class Catalog(val url: String) : Route()

    /** A book file to import into the library, of the media type [type] given with it. */
    class Import(val uri: Uri, val type: String?) : Route()
}

/**
 * Tells the route of an Intent the system hands to the app (the manifest's filters of
 * DispatcherActivity): an opds:// link, or an http(s) one to a feed, opens the catalogue; a file or
 * content link opens the import. Any other Intent is refused with an IllegalArgumentException.
 */
class RouteResolver {

    fun resolve(intent: Intent): Route {
        require(intent.action == Intent.ACTION_VIEW) { "Not a link to view: ${intent.action}" }
        val uri = requireNotNull(intent.data) { "No link given" }
        return when (uri.scheme?.lowercase()) {
            // opds:// stands for the feed's http address, as the catalogue list's addresses without a
            // scheme do (CatalogsFragment.normalizeUrl).
            "opds" -> Route.Catalog("http:" + uri.toString().substringAfter(':'))
            "http", "https" -> Route.Catalog(uri.toString())
            "file", "content" -> Route.Import(uri, intent.type)
            else -> throw IllegalArgumentException("No route for $uri")
        }
    }
}
