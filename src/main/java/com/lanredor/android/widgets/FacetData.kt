package com.lanredor.android.widgets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.readium.r2.shared.opds.Facet
import org.readium.r2.shared.publication.Link

/** A facet of a feed, as a sheet's arguments keep it: its title and its links. */
@Parcelize
class FacetData(val title: String, val links: List<Link>) : Parcelable {
    constructor(facet: Facet) : this(facet.metadata.title, facet.links)
}
