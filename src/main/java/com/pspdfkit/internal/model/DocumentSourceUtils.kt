/*
 * Builds DocumentSource lists from a list of data providers or URIs, with optional passwords and
 * titles, and derives a source's title from its file name or its provider.
 */
@file:JvmName("DocumentSourceUtils")

package com.pspdfkit.internal.model

import android.net.Uri
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.internal.utilities.Utilities

@JvmOverloads
fun getDocumentSourcesFromDataProviders(sources: List<DataProvider>, passwords: List<String>? = null, titles: List<String>? = null): List<DocumentSource> {
    val result = ArrayList<DocumentSource>(sources.size)

    for (i in sources.indices) {
        // Passwords and titles pair with sources by position, so element i of each list belongs to
        // source i.
        result.add(DocumentSource(sources[i], Utilities.itemOrNull(passwords, i), Utilities.itemOrNull<String>(titles, i)))
    }

    return result
}

@JvmOverloads
fun getDocumentSourcesFromUris(uris: List<Uri>, passwords: List<String>? = null, titles: List<String>? = null): List<DocumentSource> {
    val result = ArrayList<DocumentSource>(uris.size)

    for (i in uris.indices) {
        // The same positional pairing applies here: password i and title i go with URI i.
        result.add(DocumentSource(uris[i], Utilities.itemOrNull(passwords, i), Utilities.itemOrNull(titles, i)))
    }

    return result
}


fun DocumentSource.getTitle(): String? {
    // A file URI takes precedence over the data provider when both are set, and with neither the
    // title is null.
    if (fileUri != null) {
        return FileUtils.getFileNameWithoutExtension(checkNotNull(fileUri) { "fileUri is null" })
    }
    if (dataProvider != null) {
        return dataProvider?.title
    }
    return null
}
