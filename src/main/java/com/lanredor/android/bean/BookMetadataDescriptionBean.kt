package com.lanredor.android.bean

/** A publication's description, as HTML. */
class BookMetadataDescriptionBean(val description: String?)
