/*
 * Classifies a parsed OPDS result by what it holds, counting a missing feed or publication as zero
 * items.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.opds.ParseData

val ParseData.isCatalogsType: Boolean
    get() = (this.publication?.subcollections?.get("catalogs")?.size ?: 0) > 0

val ParseData.isPublicationsType: Boolean
    get() {
        val numberOfPublications = this.feed?.publications?.size ?: 0
        val numberOfNavigation = this.feed?.navigation?.size ?: 0
        val numberOfGroups = this.feed?.groups?.size ?: 0
        // For example, 5 publications with 1 group is not a publications type but is a multi type,
        // and an empty feed is neither.
        return numberOfPublications > 0 && numberOfGroups <= 0 && numberOfNavigation <= 0
    }

val ParseData.isMultiType: Boolean
    get() {
        val numberOfGroups = this.feed?.groups?.size ?: 0
        val numberOfNavigation = this.feed?.navigation?.size ?: 0 //subsection
        return numberOfGroups > 0 || numberOfNavigation > 0
    }

val ParseData.isPublicationDetailType: Boolean
    get() = this.publication != null && this.feed == null
