/*
 * Lets an activity print a PdfDocument. performPrint prints right away when the
 * PrintOptionsProvider returns options, and otherwise shows the print dialog; the dialog's
 * listener prints when the user accepts. The activity is held only between onAttach and onDetach,
 * and while it is null, dismiss and performPrint do nothing. onAttach hooks a fresh listener to a
 * print dialog that is still visible in the fragment manager. isShowingPrintDialog is set when the
 * dialog is shown or restored, and cleared on accept or dismiss.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.dialog.BaseDocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/**
 * Wraps printing logic and manages showing and hiding the {@link DocumentPrintDialog}.
 *
 * Keep in mind that every instance of this object must be manually attached to / detached from
 * an activity.
 */
public class DocumentPrintingFlow {

    @NonNull private final PdfDocument document;
    @Nullable private final DocumentPrintDialogFactory documentPrintDialogFactory;
    @Nullable private final PrintOptionsProvider printOptionsProvider;
    /**
     * The same page index goes to the options provider and to the print dialog.
     */
    @IntRange(from = 0) private final int currentPage;
    /**
     * When null, the dialog title falls back to PresentationUtils.getDocumentTitle for the
     * activity and document.
     */
    @Nullable private final String customDocumentName;

    /**
     * Set by the constructor, cleared by onDetach, and set again by onAttach only while it is
     * null.
     */
    @Nullable private FragmentActivity activity;
    private boolean isShowingPrintDialog;

    public DocumentPrintingFlow(@NonNull final FragmentActivity activity, @NonNull final PdfDocument document,
                                @Nullable final DocumentPrintDialogFactory documentPrintDialogFactory,
                                @Nullable PrintOptionsProvider printOptionsProvider,
                                @IntRange(from = 0) int currentPage,
                                @Nullable String customDocumentName) {
        this.activity = activity;
        this.document = document;
        this.documentPrintDialogFactory = documentPrintDialogFactory;
        this.printOptionsProvider = printOptionsProvider;
        this.currentPage = currentPage;
        this.customDocumentName = customDocumentName;
    }

    @NonNull
    private DocumentPrintDialog.PrintDialogListener getPrintDialogListener(@NonNull final FragmentActivity activity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions printOptions) {
                isShowingPrintDialog = false;

                // The print job starts before the analytics event, which records the annotation
                // processing mode the user picked.
                DocumentPrintManager.get().print(activity, document, printOptions);
                Modules.getAnalytics().event("print")
                        .addString("processing_mode", printOptions.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                isShowingPrintDialog = false;
            }
        };
    }

    public void dismiss() {
        if (activity == null) {
            // Ignore calls to destroyed activity.
            return;
        }
        DocumentPrintDialog.hide(activity.getSupportFragmentManager());
    }

    public boolean isShowingPrintDialog() {
        return isShowingPrintDialog;
    }

    public void onAttach(@NonNull final FragmentActivity activity) {
        // A second onAttach without an onDetach in between is ignored, even when it passes a
        // different activity.
        if (this.activity == null) {
            this.activity = activity;
            // Restoring swaps in a listener bound to the new activity, so accepting the dialog
            // prints with that activity.
            if (DocumentPrintDialog.isVisible(activity.getSupportFragmentManager())) {
                DocumentPrintDialog.restore(activity.getSupportFragmentManager(), getPrintDialogListener(activity));
                isShowingPrintDialog = true;
            }
        }
    }

    public void onDetach() {
        activity = null;
    }

    public void performPrint() {
        if (activity == null) {
            // Ignore print requests if not attached.
            return;
        }

        // The license check runs before both paths, so missing PDF creation throws even when the
        // provider would print directly.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            throw new InvalidPSPDFKitLicenseException("Your current license does not allow creation of new " +
                    "PDF documents. This is mandatory for printing to work!");
        }

        final PrintOptions printOptions = (printOptionsProvider != null) ? //
                printOptionsProvider.createPrintOptions(document, currentPage) : null;
        // A null provider, or a provider that returns null, falls through to the interactive
        // dialog.
        if (printOptions != null) {
            DocumentPrintManager.get().print(activity, document, printOptions);
            return;
        }

        // With no factory, null goes to DocumentPrintDialog.show in place of a custom dialog.
        final BaseDocumentPrintDialog printDialog = (documentPrintDialogFactory != null) ? //
                documentPrintDialogFactory.createDocumentPrintDialog() : null;
        // The flag is set before show, so it is already true if the listener fires during the
        // call.
        isShowingPrintDialog = true;
        DocumentPrintDialog.show(printDialog, activity, activity.getSupportFragmentManager(), //
                currentPage, document.getPageCount(), (customDocumentName != null) ? //
                        customDocumentName : PresentationUtils.getDocumentTitle(activity, document), //
                getPrintDialogListener(activity));
    }
}
