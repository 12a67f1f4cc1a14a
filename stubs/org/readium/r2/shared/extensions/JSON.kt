/*
 * Stand-in for Readium's JSON extensions (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers.
 */
package org.readium.r2.shared.extensions

import org.json.JSONArray
import org.json.JSONObject

/** The object's entries, with nested objects and arrays as maps and lists. */
fun JSONObject.toMap(): Map<String, Any> =
    keys().asSequence().associateWith { unwrap(get(it)) }

/** The array's values, with nested objects and arrays as maps and lists. */
fun JSONArray.toList(): List<Any> = (0 until length()).map { unwrap(get(it)) }

private fun unwrap(value: Any): Any = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> value.toList()
    else -> value
}
