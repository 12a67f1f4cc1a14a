/*
 * Reads assets/branding.json into a tree of config objects and keeps the result for the life of
 * the process. get parses the file on its first call. fromJSON and the nested fromJSON functions
 * each replace a missing section with an empty JSONObject, so absent flags read false and absent
 * lists read empty. Keys inside entries that are present, such as an intro's image or a
 * publication's href, are read with getString and throw JSONException when absent.
 */
package com.lanredor.android.bean.config

import android.content.Context
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import org.readium.r2.shared.publication.Link

/**
 * The flavour's branding: onboarding, links, embedded data and features, read once from
 * assets/branding.json. A missing key takes its default.
 */
class BrandingConfig(
    val onboarding: Onboarding,
    val links: List<Link>,
    val data: Data,
    val features: Features,
    val isAldiko: Boolean,
) {
    companion object {
        private const val FILE = "branding.json"

        @Volatile
        private var instance: BrandingConfig? = null

        /**
         * Double-checked locking: the unsynchronized read serves later calls, and the second check
         * inside the lock keeps two first callers from both parsing. If reading or parsing throws,
         * instance stays null and the next call tries again.
         */
        operator fun get(context: Context): BrandingConfig = instance ?: synchronized(this) {
            instance ?: fromJSON(
                JSONObject(context.assets.open(FILE).bufferedReader().use { it.readText() })
            ).also { instance = it }
        }

        fun fromJSON(json: JSONObject) = BrandingConfig(
            onboarding = Onboarding.fromJSON(json.optJSONObject("onboarding") ?: JSONObject()),
            links = Link.fromJSONArray(json.optJSONArray("links")),
            data = Data(Embedded.fromJSON(json.optJSONObject("data")?.optJSONObject("embedded") ?: JSONObject())),
            features = Features.fromJSON(json.optJSONObject("features") ?: JSONObject()),
            isAldiko = json.optBoolean("aldiko"),
        )
    }
}

class Onboarding(
    val intro: List<Intro>,
    /** Rels of the links in BrandingConfig.links to accept. */
    val agreements: List<String>,
    /** Identifiers of the embedded authentications to sign in to. */
    val login: List<String>,
    val addCatalog: AddCatalog?,
    val addPublicationsFromFeed: String?,
) {
    /** A catalogue (or a registry of catalogues) to offer, with an optional drawable. */
    @Parcelize
    data class AddCatalog(val source: String, val image: String? = null) : Parcelable {
        /**
         * getIdentifier returns 0 for a name with no drawable, and takeIf turns that into null.
         * Callers therefore get null both for no image and for an unknown one.
         */
        fun imageId(context: Context): Int? =
            image?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }?.takeIf { it != 0 }
    }

    companion object {
        fun fromJSON(json: JSONObject) = Onboarding(
            intro = json.objects("intro").map { Intro(it.getString("image"), it.getString("strings")) },
            agreements = json.strings("agreements"),
            login = json.strings("login"),
            addCatalog = json.optJSONObject("addCatalog")?.let {
                // optString gives an empty string for a missing key, which ifEmpty maps to null.
                AddCatalog(it.getString("source"), it.optString("image").ifEmpty { null })
            },
            addPublicationsFromFeed = json.optString("addPublicationsFromFeed").ifEmpty { null },
        )
    }
}

/** An introduction slide: a raw SVG's name and the prefix of its strings ("<prefix>.description"). */
@Parcelize
data class Intro(val image: String, val stringsKeyPrefix: String) : Parcelable

class Data(val embedded: Embedded)

class Embedded(val authentications: List<Authentication>, val publications: List<Publication>) {
    companion object {
        fun fromJSON(json: JSONObject) = Embedded(
            authentications = json.objects("authentications").map {
                // A missing title becomes an empty string rather than null, since optString's
                // result is kept unchanged.
                Authentication(it.getString("identifier"), it.optString("title"))
            },
            publications = json.objects("publications").map { Publication(it.getString("href"), it.optBoolean("sample")) },
        )
    }
}

/** A preconfigured catalogue sign-in. */
@Parcelize
data class Authentication(val identifier: String, val title: String) : Parcelable

/** A publication shipped with the app: a URL, or a path under assets/publications; maybe a sample. */
data class Publication(val href: String, val sample: Boolean = false)

/** Where catalogues come from: a feed link, or a key such as "user" (the user adds them). */
abstract class Source {
    /**
     * Readium's Link is named in full because this nested class's own name shadows it.
     */
    data class Link(val link: org.readium.r2.shared.publication.Link) : Source()
    data class Key(val value: String) : Source()
}

class Features(
    val homepage: Homepage,
    val catalogs: Catalogs,
    val settings: Settings,
    val drm: Drm,
) {
    class Homepage(val enabled: Boolean, val links: List<Link>)
    class Catalogs(
        val sources: List<Source>,
        val watchAvailability: Boolean,
        val watchAvailabilityOfPreloadedCatalogs: Boolean,
    )
    class Settings(val importFiles: Boolean, val importCategoriesFromEPUB: Boolean)
    class Drm(val lcp: Lcp)
    /**
     * Backticks let the JSON's return flag keep its name, which is a Kotlin keyword.
     */
    class Lcp(val `return`: Boolean, val renew: Boolean)

    companion object {
        fun fromJSON(json: JSONObject): Features {
            val homepage = json.optJSONObject("homepage") ?: JSONObject()
            val catalogs = json.optJSONObject("catalogs") ?: JSONObject()
            val settings = json.optJSONObject("settings") ?: JSONObject()
            val lcp = json.optJSONObject("drm")?.optJSONObject("lcp") ?: JSONObject()
            return Features(
                Homepage(homepage.optBoolean("enabled"), Link.fromJSONArray(homepage.optJSONArray("links"))),
                Catalogs(
                    sources = (0 until (catalogs.optJSONArray("sources")?.length() ?: 0)).mapNotNull { i ->
                        val source = catalogs.getJSONArray("sources").get(i)
                        // A string entry becomes a Key. An object becomes a Link when
                        // Link.fromJSON yields one. mapNotNull drops the entries for which this
                        // gives null.
                        if (source is String) Source.Key(source)
                        else Link.fromJSON(source as? JSONObject)?.let { Source.Link(it) }
                    },
                    watchAvailability = catalogs.optBoolean("watchAvailability"),
                    watchAvailabilityOfPreloadedCatalogs = catalogs.optBoolean("watchAvailabilityOfPreloadedCatalogs"),
                ),
                Settings(settings.optBoolean("importFiles"), settings.optBoolean("importCategoriesFromEPUB")),
                Drm(Lcp(lcp.optBoolean("return"), lcp.optBoolean("renew"))),
            )
        }
    }
}

/**
 * A missing key gives an empty list. An element that is not an object makes getJSONObject throw
 * JSONException.
 */
private fun JSONObject.objects(key: String): List<JSONObject> =
    optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.orEmpty()

/**
 * getString throws for a null element and coerces numbers and booleans to their string form.
 */
private fun JSONObject.strings(key: String): List<String> =
    optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()
