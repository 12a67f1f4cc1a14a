package com.pspdfkit.internal.utilities

/**
 * Converts a collection into an [ArrayList]. An extension method to the [Collection] class.
 */
internal fun <E> Collection<E>.toArrayList() = ArrayList(this)
