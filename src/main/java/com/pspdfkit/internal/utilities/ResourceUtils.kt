package com.pspdfkit.internal.utilities

import android.content.Context

/**
 * Given a list of [resources], maps them to their names
 * and converts the resulting list to a string.
 *
 * @return The string representation of the mapped resources list.
 */
fun formatResources(resources: List<Int>, context: Context): String {
    // Gives "[a, b]" style output; an unknown id throws Resources.NotFoundException.
    return resources
        .map { context.resources.getResourceEntryName(it) }
        .toString()
}
