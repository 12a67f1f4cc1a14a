/*
 * Helpers that classify and pick links from Readium OPDS feeds and publications by rel and media
 * type, format contributor names, languages and prices for display, and open catalogs. Most
 * methods are lookups over a link list that return the first match in list order, or null; the rel
 * strings they test are kept in the companion object. openCatalog is the one path with side
 * effects: when a catalog has no stored type, it fetches the catalog URL, saves the response media
 * type to the database, then dispatches on the resolved type. Callers share one instance obtained
 * through getInstance.
 */
package com.lanredor.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.extensions.readium.createHttpClient
import java.text.NumberFormat
import java.util.Locale
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.publication.opds.images
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Built only through getInstance; the held context is used for resource lookups, HTTP client
 * creation, database access and starting screens.
 */
class OPDSUtilities private constructor(private val context: Context) {

    /**
     * OPDS 1 feed and entry types map to link_type_opds_one; OPDS 2 types, authentication
     * documents and plain JSON map to link_type_opds_two; any other type, including null, gives
     * null.
     */
    fun getLinkTypeResource(mediaType: MediaType?): Int? {
        return when (mediaType) {
            MediaType.OPDS1, MediaType.OPDS1_ENTRY -> {
                context.resources.getInteger(R.integer.link_type_opds_one)
            }
            MediaType.OPDS2, MediaType.OPDS2_PUBLICATION, MediaType.OPDS_AUTHENTICATION, MediaType.JSON -> {
                context.resources.getInteger(R.integer.link_type_opds_two)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Exact, case-sensitive string match against the link's rels, so "Author" would not match
     * "author".
     */
    private fun hasRel(link: Link, rel: String): Boolean {
        return link.rels.contains(rel)
    }

    private fun isRelated(link: Link): Boolean {
        return hasRel(link, RELATED)
    }

    private fun isReplies(link: Link): Boolean {
        return hasRel(link, REPLIES)
    }

    fun findSampleLink(links: List<Link>): Link? {
        return links.firstWithRel(ACQUISITION_SAMPLE)
    }

    /**
     * Names are joined with commas and no spaces, so ["A", "B"] gives "A,B" and an empty list
     * gives "".
     */
    fun joinContributorNames(contributors: List<Contributor>): String {
        val builder = StringBuilder()
        for (contributor in contributors) {
            builder.append(contributor.name + ",")
        }
        // Removes the trailing comma left by the loop, only when something was appended.
        if (builder.length > 0) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    // Prefers a 260px-wide image, then a 110px-wide one, then any image or cover link.
    fun findCoverLink(publication: Publication): Link? {
        var hasNormalCover = false
        var normalCover: Link? = null
        // Returns at the first 260px image; a 110px image is only remembered, and a later 110px
        // image replaces an earlier one, so the last one wins.
        for (link in publication.images) {
            if (link.width == 260) {
                return link
            } else if (link.width == 110) {
                hasNormalCover = true
                normalCover = link
            }
        }

        // With no sized match, the first image is used; the scan of publication.links for an image
        // or cover rel runs only when publication.images is empty.
        return if (hasNormalCover && normalCover != null) normalCover else publication.images.firstOrNull() ?: run {
            publication.links.forEach { link ->
                if (link.rels.contains(IMAGE)) {
                    return link
                } else if (link.rels.contains(COVER)) {
                    return link
                }
            }
            publication.linkWithRel(COVER)
        }
    }

    /**
     * Uses the context passed in, not the instance's, to localize each code. Unlike
     * joinContributorNames, an empty result gives null rather than "".
     */
    fun joinLanguages(context: Context, languages: List<String>): String? {
        val builder = StringBuilder()
        for (language in languages) {
            builder.append(DisplayHelper.localizeLanguageName(context, language) + ",")
        }

        if (builder.isNotEmpty())
            builder.deleteCharAt(builder.lastIndex)

        // Checked after the comma is removed, so a single language that localizes to "" also
        // yields null.
        return if (builder.isNotEmpty())
            builder.toString()
        else null
    }

    /**
     * Always uses German currency conventions, whatever the device locale, so 4.99 becomes "4,99
     * €". If formatting throws, Double's own text, "4.99", is returned.
     */
    fun formatPrice(price: Double): String {
        try {
            return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(price)
        } catch (e: Exception) {
            return "$price"
        }

    }

    /**
     * Returns the first link whose media type matches OPDS 2; rels are not checked.
     */
    fun findOpdsLink(links: List<Link>): Link? {
        for (link in links) {
            if (link.mediaType.matches(MediaType.OPDS2)) {
                return link
            }
        }
        return null
    }

    fun findReturnLink(links: List<Link>): Link? {
        for (link in links) {
            if (hasRel(link, RETURN)) {
                return link
            }
        }
        return null
    }

    fun findSearchLink(links: List<Link>): Link? {
        for (link in links) {
            // Both conditions must hold, so a link with the search rel but any other media type is
            // skipped.
            if (link.mediaType.matches(MediaType.OPDS2) && link.rels.contains(SEARCH)) {
                return link
            }
        }
        return null
    }

    fun findSelfLink(links: List<Link>): Link? {
        for (link in links) {
            // A link counts as self either by the self rel, or by the alternate rel combined with
            // the OPDS 1 entry media type.
            if (link.rels.contains(SELF) || (link.rels.contains(ALTERNATE) && link.mediaType.matches(MediaType.OPDS1_ENTRY))) {
                return link
            }
        }
        return null
    }

    // Prefers a 110px-wide image, then a 260px-wide one, then any image, thumbnail or cover link.
    fun getCoverUrl(publication: Publication): String? {
        // Same shape as findCoverLink, but with the sizes swapped: a 110px image returns at once,
        // and the last 260px image is kept as the fallback.
        var hasNormalCover = false
        var normalCover: Link? = null
        for (link in publication.images) {
            if (link.width == 110) {
                return link.href.toString()
            } else if (link.width == 260) {
                hasNormalCover = true
                normalCover = link
            }
        }

        // The literal rels tested here equal IMAGE_THUMBNAIL and COVER. Unlike findCoverLink, this
        // scan checks for the thumbnail rel rather than the plain image rel, and ends with null.
        return if (hasNormalCover && normalCover != null) normalCover.href.toString() else publication.images.firstOrNull()?.href?.toString() ?: run {
            publication.links.forEach { link ->
                if (link.rels.contains("http://opds-spec.org/image/thumbnail")) {
                    return link.href.toString()
                } else if (link.rels.contains("cover")) {
                    return link.href.toString()
                }
            }
            null
        }
    }

    fun isAcquisition(link: Link?): Boolean {
        if (link == null) {
            return false
        } else if (link.rels.contains(ACQUISITION)) {
            return true
        }
        // Otherwise an OPDS 1 feed whose media type carries kind=acquisition also counts.
        return link.mediaType.matches(MediaType.OPDS1) && link.mediaType.parameters["kind"] == "acquisition"
    }

    fun isSampleLink(link: Link): Boolean {
        return hasRel(link, ACQUISITION_SAMPLE)
    }

    fun isAudiobook(link: Link): Boolean {
        if (link.mediaType.matches(MediaType.READIUM_AUDIOBOOK)) {
            return true
        }
        return false
    }

    fun isAudiobookAcquisition(link: Link): Boolean {
        // Requires both the plain acquisition rel and the audiobook manifest media type.
        return link.rels.contains(ACQUISITION) && link.mediaType.matches(MediaType.READIUM_AUDIOBOOK_MANIFEST)
    }

    fun isNavigationLink(link: Link?): Boolean {
        val type = link?.mediaType
        val title = link?.title
        // A link without a title or media type is never treated as navigation.
        if (link == null || title == null || type == null) {
            return false
        }
        if (isRelated(link)) {
            // A related link qualifies only when it points to HTML, OPDS or a publication type.
            if (type.isHtml || type.isOpds || type.isPublication) {
                return true
            }
        }
        if (hasRel(link, RECOMMENDED) ||
                hasRel(link, FEATURED) ||
                hasRel(link, SAME_AUTHOR) ||
                hasRel(link, SAME_SERIES)) {
            return true
        }
        // These literal rels count only when the link's media type is HTML or OPDS.
        if (type.isHtml || type.isOpds) {
            if (hasRel(link, "Author Search")) {
                return true
            } else if (hasRel(link, "All Romance Ebooks")) {
                return true
            } else if (hasRel(link, "authorprofile")) {
                return true
            } else if (hasRel(link, "author")) {
                return true
            } else if (hasRel(link, "author1")) {
                return true
            }
        }
        // The last case: replies links count only when they point to HTML.
        return isReplies(link) && type.isHtml
    }

    fun openInBrowser(link: Link, activity: FragmentActivity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link.href.toString())
        // startActivity throws ActivityNotFoundException when no installed app handles the view
        // intent.
        activity.startActivity(intent)
    }

    /**
     * Suspends because the type lookup performs a network fetch. An unknown type then leads to no
     * action.
     */
    suspend fun openCatalog(catalog: Catalog) {
        // Unknown catalog type: detect it from the response's media type and store it.
        val catalogType = catalog.catalogType ?: kotlin.run {
            val client = HttpClient.createHttpClient(context, catalogId = catalog.id)
            val request = HttpRequest(catalog.href)
            // getOrThrow rethrows a failed fetch, so the database update and the dispatch below
            // are skipped.
            val responseType = client.fetch(request)
                .map { it.response.mediaType.toString() }
                .getOrThrow()
            val database = CantookDatabase.getInstance(context)
            val catalogDao = database.catalogDao()
            // Stores the raw media type string; the catalog object passed in keeps its old
            // catalogType.
            catalogDao.updateType(catalog.id, responseType)
            Catalog.Type.fromMediaType(responseType)
        }

        when (catalogType) {
            Catalog.Type.HTML -> openUrl(catalog.href, context)
            Catalog.Type.OPDS1, Catalog.Type.OPDS2 -> OPDSActivity.openCatalog(context, catalog)
            else -> {
                // no-op
            }
        }
    }
    /**
     * Opens the URL through CustomTabOpener, using the context passed in.
     */
    fun openUrl(url: String, context: Context) {
        CustomTabOpener.openUrlInCustomTab(url, context)
    }

    companion object {

        /**
         * Rel and type URIs, compared as exact strings against Link.rels.
         */
        const val WISHLIST = "http://opds-spec.org/wishlist"
        const val WISHLIST_ITEM = "http://opds-spec.org/wishlist/item"
        const val SUBSCRIPTIONS = "http://opds-spec.org/subscriptions"
        private const val PASSWORD_AUTH = "http://opds-spec.org/auth/oauth/password"
        private const val IMPLICIT_AUTH = "http://opds-spec.org/auth/oauth/implicit"
        private const val BASIC_AUTH = "http://opds-spec.org/auth/basic"
        const val IMAGE = "http://opds-spec.org/image"
        const val IMAGE_THUMBNAIL = "http://opds-spec.org/image/thumbnail"
        const val COVER = "cover"
        const val SELF = "self"
        const val ALTERNATE = "alternate"
        const val ACQUISITION = "http://opds-spec.org/acquisition"
        const val ACQUISITION_OPEN_ACCESS = "http://opds-spec.org/acquisition/open-access"
        const val ACQUISITION_BUY = "http://opds-spec.org/acquisition/buy"
        const val ACQUISITION_SAMPLE = "http://opds-spec.org/acquisition/sample"
        const val ACQUISITION_BORROW = "http://opds-spec.org/acquisition/borrow"
        const val ACQUISITION_SUBSCRIBE = "http://opds-spec.org/acquisition/subscribe"
        const val CATALOG = "http://opds-spec.org/catalog"
        const val NEXT = "next"
        const val SEARCH = "search"
        const val RECOMMENDED = "http://opds-spec.org/recommended"
        const val RELATED = "related"
        const val REPLIES = "replies"
        const val RETURN = "return"
        const val FEATURED = "http://opds-spec.org/featured"
        const val SAME_AUTHOR = "http://www.feedbooks.com/opds/same_author"
        const val SAME_SERIES = "http://www.feedbooks.com/opds/same_series"

        const val SHELF = "http://opds-spec.org/shelf"
        const val HISTORY = "http://opds-spec.org/history"

        /**
         * Authentication type URIs listed as supported.
         */
        val SUPPORTED_AUTH_TYPES = listOf(
            IMPLICIT_AUTH,
            PASSWORD_AUTH,
            BASIC_AUTH)

        private var instance: OPDSUtilities? = null
            private set

        /**
         * Double-checked creation: the unlocked check skips the lock once an instance exists, and
         * the second check inside the lock stops two racing threads from each building one. The
         * first caller's context is kept, and later contexts are ignored.
         */
        fun getInstance(context: Context): OPDSUtilities =
                instance ?: synchronized(OPDSUtilities::class.java) {
                    instance ?: OPDSUtilities(context).also { instance = it }
                }
    }
}
