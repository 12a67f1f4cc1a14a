/*
 * Stand-in for Readium's FileAsset (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers. A publication file with its media type.
 */
package org.readium.r2.shared.publication.asset

import java.io.File
import org.readium.r2.shared.util.mediatype.MediaType

/** A publication file; its media type is the one given, else sniffed from the file. */
class FileAsset(val file: File, private val mediaType: MediaType? = null) {

    val name: String get() = file.name

    suspend fun mediaType(): MediaType = mediaType ?: MediaType.ofFile(file) ?: MediaType.BINARY
}
