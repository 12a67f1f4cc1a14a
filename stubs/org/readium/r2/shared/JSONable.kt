/*
 * Stand-in for Readium's JSONable (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared

import org.json.JSONArray
import org.json.JSONObject

/** A value with a JSON form. */
interface JSONable {
    fun toJSON(): JSONObject
}

/** The values' JSON forms, as an array. */
fun List<JSONable>.toJSON(): JSONArray = JSONArray(map { it.toJSON() })
