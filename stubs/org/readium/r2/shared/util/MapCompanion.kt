/*
 * Stand-in for Readium's MapCompanion and MapWithDefaultCompanion (org.readium.kotlin-toolkit,
 * which no registry serves): the members the app calls, written from its callers.
 */
package org.readium.r2.shared.util

/** Companion of an enum that finds an element by its key, for example its stored value. */
open class MapCompanion<K, E>(elements: Array<E>, keySelector: (E) -> K) {

    private val map: Map<K, E> = elements.associateBy(keySelector)

    /** The element with this key; null when there is none. */
    operator fun get(key: K?): E? = key?.let { map[it] }

    open operator fun invoke(key: K?): E? = get(key)
}

/** A [MapCompanion] that gives [default] for a missing or unknown key. */
open class MapWithDefaultCompanion<K, E>(elements: Array<E>, keySelector: (E) -> K, val default: E) :
    MapCompanion<K, E>(elements, keySelector) {

    fun getOrDefault(key: K?): E = get(key) ?: default

    override operator fun invoke(key: K?): E = getOrDefault(key)
}
