/*
 * Reports incremental saving as possible only when saving is allowed and the document has exactly
 * one source: a file, or a writable provider that supports appending.
 */
package com.pspdfkit.internal.model

import com.pspdfkit.document.providers.WritableDataProvider

internal class CanSaveIncrementallyCheck(private val canSave: Boolean, private val document: InternalPdfDocument) : Function0<Boolean> {

    override fun invoke(): Boolean {
        if (canSave && document.documentSources.size == 1) {
            if (document.documentSources[0].isFileSource()) return true
            val dataProvider = document.documentSources[0].dataProvider
            return dataProvider is WritableDataProvider && dataProvider.supportsAppending()
        }
        return false
    }
}
