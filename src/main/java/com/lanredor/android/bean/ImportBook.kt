package com.lanredor.android.bean

import java.io.File
import org.joda.time.DateTime
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * A book file to import: picked by the user or preloaded ([Type.FILE]), or downloaded from a
 * catalogue ([Type.OPDS]) with the catalogue's [publication], the [link] it came from and its loan
 * end ([licenseEnd]). [deleteSourceFile] drops the file at [href] once it is imported.
 */
data class ImportBook(
    val type: Type,
    val href: String,
    val mediaType: MediaType,
    val deleteSourceFile: Boolean = false,
    val link: Link? = null,
    val sample: Boolean = false,
    val publication: Publication? = null,
    val licenseEnd: DateTime? = null,
) {
    enum class Type { FILE, OPDS }

    val asset: FileAsset get() = FileAsset(File(href), mediaType)
}
