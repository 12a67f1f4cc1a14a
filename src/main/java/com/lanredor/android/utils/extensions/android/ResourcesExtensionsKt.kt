package com.lanredor.android.utils.extensions.android

import android.content.res.Resources

/**
 * Returns the string associated with the specified resource id.
 *
 * @receiver the [Resources] instance.
 * @param id the resource's id.
 * @return the string associated with the given ID, or null if the given ID does not exist.
 */
fun Resources.getStringOrNull(
    id: Int
) : String? = try {
    // An unknown id makes getString throw Resources.NotFoundException. Only that exception is
    // turned into null.
    getString(id)
} catch (e: Resources.NotFoundException) {
    null
}
