package com.lanredor.android.ui.opds

import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.extensions.readium.identifier
import org.readium.r2.shared.publication.Publication

/**
 * Publication from a catalog feed with additional metadata.
 *
 * @param entry Parsed entry from the catalog feed.
 * @param local Local version of the entry, if any.
 */
data class OpdsPublication(
    val entry: Publication,
    val local: MPublication?
) {

    /**
     * Compares the whole manifest, so any metadata change makes entries differ even when their
     * identifier matches.
     */
    fun isSameManifest(other: OpdsPublication?): Boolean {
        other ?: return false
        return entry.jsonManifest == other.entry.jsonManifest
    }

    /**
     * Only the identifier counts; local is ignored.
     */
    fun isSameIdentity(other: OpdsPublication?): Boolean {
        other ?: return false
        return entry.identifier == other.entry.identifier
    }
}
