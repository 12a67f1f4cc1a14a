/*
 * Stand-in for Readium's extensions that hand a Publication to another screen through a Bundle
 * (org.readium.kotlin-toolkit, which no registry serves), written from the app's callers: the
 * publication travels as its manifest's JSON.
 */
package org.readium.r2.shared.extensions

import android.os.Bundle
import org.json.JSONObject
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication

private const val PUBLICATION_KEY = "publication"

fun Bundle.putPublication(publication: Publication) {
    putString(PUBLICATION_KEY, publication.jsonManifest)
}

fun Bundle.getPublicationOrNull(): Publication? =
    getString(PUBLICATION_KEY)?.let { Manifest.fromJSON(JSONObject(it)) }?.let(::Publication)
