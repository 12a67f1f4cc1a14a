package com.lanredor.android.bean

/** A row of a publication's metadata whose values may each lead to a feed. */
class BookMetadataItemForLinkBean(val title: String, val value: List<LinkItem>?)
