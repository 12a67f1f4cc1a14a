/*
 * Applies redactions to a document inside a retained fragment that has no view, then updates
 * whatever PDF UI hosts it. Callers go through the companion entry points, which add the fragment
 * under a fixed tag with the document and an optional target uri already set. onCreate then either
 * saves with redactions in place and reloads the document, or writes a redacted version to the
 * uri. Result handlers subscribe to hasPdfUiSubject, which onStart feeds true once a PdfUi is
 * found and onStop feeds false. Each result handler ends in removeFromActivity, which clears state
 * and drops the fragment.
 */
package com.pspdfkit.internal.ui.redaction

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.b_2
import java.io.FileNotFoundException

/** Fragment that handles the redaction. */
internal class RedactionProcessorFragment : Fragment() {

    /** Document to be redacted. */
    private var document: InternalPdfDocument? = null

    /** Target uri where to save the redacted document. `null` to overwrite the document. */
    private var targetUri: Uri? = null

    /** Hosting activity. */
    private var hostingActivity: Activity? = null

    /** Current pdf UI instance. */
    private var currentPdfUi: PdfUi? = null

    /**
     * Observes if this fragment is attached to a Pdf UI instance.
     */
    private val hasPdfUiSubject: b_2<Boolean> = b_2.V8()

    /** The progress dialog that informs the user that redaction is being applied.  */
    private val progressDialog = DocumentEditorProgressDialog()

    /**
     * In-place path: saves with redactions applied, reopens the same document sources, and asks
     * the bitmap cache to invalidate entries for the reopened document so pages are not drawn from
     * pre-redaction bitmaps. Any failure in the chain is logged and shown through the error
     * dialog.
     */
    private fun performRedactionInCurrentDocument(document: InternalPdfDocument) {
        val saveOptions = document.getDefaultDocumentSaveOptions(false)
        saveOptions.setApplyRedactions(true)

        // The reopened document is cast back to InternalPdfDocument because reopenDocument swaps
        // it into the UI as that type.
        document.saveAsync(saveOptions)
            .r0 { PdfDocumentLoader.openDocumentsAsync(requireContext(), document.documentSources) }
            .r0 { Modules.getBitmapCache().invalidateForDocument(it).l(Single.just(it)) }
            .O1(Schedulers.e())
            .subscribe(
                { reopenDocument(it as InternalPdfDocument) },
                {
                    PdfLog.w(LOG_TAG, it, "Document couldn't be redacted.")
                    showErrorDialog()
                },
            )
    }

    /**
     * New-file path: opens the target uri for writing with mode "w" and runs a processor task that
     * writes a redacted version of the document to that stream. On success, the written uri is
     * shown in a new tab.
     */
    private fun performRedactionToNewFile(document: PdfDocument, uri: Uri) {
        Completable.F {
            val outputStream = try {
                requireContext().contentResolver.openOutputStream(uri, "w")
            } catch (e: FileNotFoundException) {
                // A missing or unwritable target becomes a failed Completable, so it reaches the
                // same error handler as a processing failure.
                return@F Completable.error(e)
            }
            PdfProcessor.processDocumentAsync(PdfProcessorTask.fromDocument(document).applyRedactions(), outputStream!!).e4().M0()
        }
            .a1(Schedulers.e())
            .subscribe(
                { showDocumentInNewTab(document, uri) },
                {
                    PdfLog.w(LOG_TAG, it, "Document couldn't be redacted.")
                    showErrorDialog()
                },
            )
    }

    /**
     * Clearing document and targetUri means a restarted fragment finds nothing to do. The error
     * path passes false so the error dialog, shown through the same progressDialog, is not
     * dismissed right after it appears.
     */
    private fun removeFromActivity(removeProgress: Boolean = true) {
        document = null
        targetUri = null

        // The transaction is skipped when the fragment is no longer added, for example when
        // removal runs a second time.
        if (isAdded) {
            parentFragmentManager.w()
                .x(this)
                .m()
        }

        if (removeProgress) {
            progressDialog.dismiss()
        }
    }

    private fun reopenDocument(document: InternalPdfDocument) {
        hasPdfUiSubject
            .r2 { it }
            .t2()
            .W1(Schedulers.a())
            .o1(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi: Boolean ->
                    currentPdfUi?.let { ui ->
                        if (hasPdfUi) {
                            // The page index is read before setDocument and written back after it,
                            // so the user stays on the same page once the redacted document
                            // replaces the old one.
                            val pageIndex = ui.pageIndex
                            ui.documentCoordinator.setDocument(DocumentDescriptor.fromDocument(document))
                            ui.pageIndex = pageIndex
                        }
                    }
                    // Removal runs whether or not a PdfUi was present, so the fragment does not
                    // stay after a successful save.
                    removeFromActivity()
                },
                {
                    PdfLog.w(LOG_TAG, it, "Document couldn't be redacted.")
                    showErrorDialog()
                },
                { removeFromActivity() },
            )
    }

    private fun showDocumentInNewTab(document: PdfDocument, uri: Uri) {
        hasPdfUiSubject
            .r2 { it }
            .t2()
            .W1(Schedulers.a())
            .o1(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi: Boolean ->
                    currentPdfUi?.let { ui ->
                        if (hasPdfUi) {
                            // The source document's password is reused when opening the written
                            // file.
                            val password = document.documentSource.password
                            val documentDescriptor = DocumentDescriptor.fromUri(uri, password)
                            ui.documentCoordinator.addDocument(documentDescriptor)
                            // The new descriptor is added and then made the visible document, so
                            // the user lands on the redacted copy.
                            ui.documentCoordinator.setVisibleDocument(documentDescriptor)
                        }
                    }
                    removeFromActivity()
                },
                {
                    PdfLog.w(LOG_TAG, it, "Document couldn't be redacted.")
                    showErrorDialog()
                },
                { removeFromActivity() },
            )
    }

    /**
     * The failure message is shown only when both a PdfUi and the hosting activity are present. In
     * every case the fragment is removed afterwards.
     */
    private fun showErrorDialog() {
        hasPdfUiSubject
            .r2 { it }
            .t2()
            .W1(Schedulers.a())
            .o1(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi: Boolean ->
                    val pdfUi = currentPdfUi
                    val hostingActivity = hostingActivity
                    if (hasPdfUi && pdfUi != null && hostingActivity != null) {
                        progressDialog.showErrorDialog(hostingActivity, R.string.pspdf__redaction_apply_dialog_failed)
                    }
                    removeFromActivity(false)
                },
                { removeFromActivity() },
                { removeFromActivity() },
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the running redaction and its fields across configuration
        // changes, instead of discarding them with the activity.
        retainInstance = true

        // The fields are only ever set by showRedactionFragment, so a fragment re-created by the
        // system arrives here with no document.
        val document = document
        if (document == null) {
            // Remove the retain fragment if we've not been initialized yet.
            removeFromActivity()
            return
        }

        val targetUri = targetUri
        if (targetUri != null) {
            // We're redacting to a new file.
            performRedactionToNewFile(document, targetUri)
        } else {
            // We're doing in place redaction.
            performRedactionInCurrentDocument(document)
        }
    }

    /**
     * The fragment has no view of its own, since the base onCreateView returns null. This callback
     * serves only as the point where the indeterminate progress dialog is shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Show the progress dialog for the redaction process.
        progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The PdfUi is either the activity itself when it is a PdfActivity, or else the first
     * PdfUiFragment from the activity's supportFragmentManager. In both cases true is published to
     * hasPdfUiSubject so result handlers can reach the UI.
     */
    override fun onStart() {
        super.onStart()

        (context as FragmentActivity).let {
            hostingActivity = it
            if (it is PdfActivity) {
                currentPdfUi = it as PdfUi
                hasPdfUiSubject.onNext(true)
            }
            if (currentPdfUi == null) {
                currentPdfUi = it.supportFragmentManager
                    .N0()
                    .first { fragment -> fragment is PdfUiFragment } as PdfUiFragment
                hasPdfUiSubject.onNext(true)
            }
        }

        if (document == null) {
            // Nothing to redact, so remove this fragment.
            removeFromActivity()
        }
    }

    /**
     * Publishing false and dropping the UI and activity references means neither is held while the
     * fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        hasPdfUiSubject.onNext(false)
        currentPdfUi = null
        hostingActivity = null
    }

    companion object {
        private const val FRAGMENT_TAG: String = "RedactionProcessorFragment"
        private const val LOG_TAG = "PSPDF.RedactProcessFrag"

        /**
         * A redaction counts as ongoing while a fragment registered under FRAGMENT_TAG is found in
         * the activity's fragment manager.
         */
        private fun isRedactionOngoing(activity: AppCompatActivity): Boolean =
            activity.supportFragmentManager
                .w0(FRAGMENT_TAG) != null

        private fun showRedactionFragment(
            activity: AppCompatActivity,
            document: InternalPdfDocument,
            uri: Uri? = null,
        ) {
            // Returns early when a tagged fragment already exists, so repeated requests do not
            // start a second redaction.
            if (isRedactionOngoing(activity)) {
                return
            }
            // The fields are assigned before the transaction is committed, so onCreate sees them.
            // A null uri selects in-place redaction.
            val fragment = RedactionProcessorFragment().apply {
                this.document = document
                this.targetUri = uri
            }

            activity.supportFragmentManager
                .w()
                .add(fragment, FRAGMENT_TAG)
                .m()
        }

        /**
         * No uri is passed, so onCreate takes the in-place path and the document's own file
         * receives the redacted save.
         */
        fun showForOverwritingDocument(activity: AppCompatActivity, document: InternalPdfDocument) {
            showRedactionFragment(activity, document)
        }

        fun showForRedactingToNewDocument(
            activity: AppCompatActivity,
            document: InternalPdfDocument,
            targetUri: Uri,
        ) {
            // The non-null targetUri sends onCreate down the new-file path, so the redacted output
            // goes to targetUri.
            showRedactionFragment(activity, document, targetUri)
        }
    }
}
