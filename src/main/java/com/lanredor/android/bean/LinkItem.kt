package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link

/** A value of a metadata row: its name, the feed it leads to, and its place in a series. */
class LinkItem(val name: String, val link: Link?, val position: Double? = null)
