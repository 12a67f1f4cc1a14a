/*
 * Stand-in for Readium's PresentationSettings (org.readium.kotlin-toolkit 2.x navigator, which no
 * registry serves): the members the app calls, written from its callers.
 */
package org.readium.r2.navigator.presentation

import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.toMap

/** A navigator's presentation settings, by setting name. */
data class PresentationSettings(val settings: Map<String, Any> = emptyMap()) : JSONable {

    override fun toJSON(): JSONObject = JSONObject(settings)

    companion object {
        fun fromJSON(json: JSONObject?): PresentationSettings = PresentationSettings(json?.toMap() ?: emptyMap())
    }
}
