package com.lanredor.android.bean

/** A row of a publication's metadata: a label and its value. */
class BookMetadataItemBean(val title: String, val value: String?)
