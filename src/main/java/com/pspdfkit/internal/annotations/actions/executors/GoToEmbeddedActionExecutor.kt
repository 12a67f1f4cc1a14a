/*
 * Runs a GoToEmbeddedAction by finding the named embedded file in the fragment's current document,
 * preparing it for sharing on an IO scheduler, and then loading the resulting URI into the same
 * fragment at the action's page. executeAction only starts this chain, and openEmbeddedFile
 * finishes it from the lookup's callback.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.text.TextUtils
import androidx.annotation.IntRange
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.PdfFragment

class GoToEmbeddedActionExecutor(private val fragment: PdfFragment) : ActionExecutor<GoToEmbeddedAction> {

    /**
     * Open embedded document aynchronously.
     *
     * @param embeddedFile Embedded file to open
     */
    private fun openEmbeddedFile(embeddedFile: EmbeddedFile, @IntRange(from = 0) pageIndex: Int) {
        val prepareObservable = DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(fragment.requireContext(), embeddedFile)
            .O1(Modules.getThreading().getIoScheduler(10))
        prepareObservable.K1 { uri ->
            Modules.getThreading().postOnTheMainThread(Runnable {
                // Posted to the main thread because it replaces the fragment's document. The page
                // index is set after the new source so that it applies to the embedded document.
                fragment.setCustomPdfSource(DocumentSource(ContentResolverDataProvider((uri))))
                fragment.pageIndex = pageIndex
            })
        }
    }

    override fun executeAction(action: GoToEmbeddedAction, sender: ActionSender?): Boolean {
        if (TextUtils.isEmpty(action.getPdfPath()) || fragment.document == null) {
            return false
        }

        fragment.document!!.embeddedFilesProvider.getEmbeddedFileWithFileNameAsync(action.getPdfPath()!!, true).R1 { embeddedFile ->
            openEmbeddedFile(embeddedFile, action.getPageIndex())
        }
        // True means the lookup started, not that the file was found or opened.
        return true
    }
}
