/*
 * Lets an activity save or share a PdfDocument. performSave shows the sharing dialog in saving
 * mode with all pages preselected; on accept, shareDocument passes the chosen options to
 * DocumentSharingManager and keeps the controller it returns. If the license lacks PDF creation,
 * the dialog is skipped and the document is shared at once under its given name. The activity is
 * held between onAttach and onDetach. Once a controller exists, attach and detach are forwarded to
 * it; before that, onAttach restores a sharing dialog that is still visible.
 */
package com.pspdfkit.internal.ui;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

public class DocumentSavingFlow {

    @NonNull private final PdfDocument document;
    @Nullable private final DocumentSharingDialogFactory documentSharingDialogFactory;
    /**
     * Used for the dialog configuration and the share call, and its name is the analytics "action"
     * value.
     */
    @NonNull private final ShareAction shareAction;
    @IntRange(from = 0) private final int currentPage;
    /**
     * A null name becomes "" in the unlicensed path, and a null or empty name leaves the dialog's
     * initial name unset.
     */
    @Nullable private final String documentName;

    @Nullable private FragmentActivity activity;
    /**
     * Replaced by each successful share and kept afterwards, so later attach and detach calls go
     * to the latest controller.
     */
    @Nullable private DocumentSharingController documentSharingController;
    private boolean isShowingSharingDialog;

    public DocumentSavingFlow(@NonNull final FragmentActivity activity, @NonNull final PdfDocument document,
                              @Nullable final DocumentSharingDialogFactory documentSharingDialogFactory,
                              @NonNull final ShareAction shareAction,
                              @IntRange(from = 0) int currentPage,
                              @Nullable String documentName) {
        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = documentSharingDialogFactory;
        this.shareAction = shareAction;
        this.currentPage = currentPage;
        this.documentName = documentName;
    }

    @NonNull
    private DocumentSharingDialog.SharingDialogListener getDocumentSharingDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions sharingOptions) {
                isShowingSharingDialog = false;
                shareDocument(sharingOptions);
            }

            @Override
            public void onDismiss() {
                isShowingSharingDialog = false;
            }
        };
    }

    private void shareDocument(@NonNull final SharingOptions sharingOptions) {
        if (activity == null) {
            // Ignore share requests if not attached.
            return;
        }

        // The controller is kept so it can follow the activity through onAttach and onDetach.
        documentSharingController = DocumentSharingManager
                .shareDocument(activity, document, shareAction, sharingOptions);

        Modules.getAnalytics().event("share").addString("action", shareAction.name()).send();
    }


    public void dismiss() {
        if (activity == null) {
            // Ignore calls to destroyed activity.
            return;
        }
        DocumentSharingDialog.hide(activity.getSupportFragmentManager());
    }

    @Nullable
    public DocumentSharingController getDocumentSharingController() {
        return documentSharingController;
    }

    public boolean isShowingSharingDialog() {
        return isShowingSharingDialog;
    }

    /**
     * Unlike a guarded attach, this always replaces the stored activity, even if one is already
     * set.
     */
    public void onAttach(@NonNull final FragmentActivity activity) {
        this.activity = activity;

        // Once a share has started, the controller takes priority and no dialog restore is tried.
        if (documentSharingController != null) {
            documentSharingController.onAttach(activity);
            return;
        }

        if (DocumentSharingDialog.isVisible(activity.getSupportFragmentManager())) {
            // A new listener is needed because the restored dialog's old listener belonged to the
            // earlier attachment.
            DocumentSharingDialog.restore(activity.getSupportFragmentManager(), getDocumentSharingDialogListener());
            isShowingSharingDialog = true;
        }
    }

    public void onDetach() {
        activity = null;

        // The controller is detached after the field is cleared, so a share request during this
        // window is ignored.
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    public void performSave() {
        if (activity == null) {
            return;
        }
        // Without PDF creation no new PDF can be produced, so the document is shared through
        // SharingOptions with the given name and no dialog.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            // Can't create new document, save original without asking.
            shareDocument(new SharingOptions(documentName != null ? documentName : ""));
            return;
        }

        final DocumentSharingDialogConfiguration.Builder configuration =
                new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, currentPage);
        // TextUtils.isEmpty treats null and "" alike, so either keeps the dialog's default name.
        if (!TextUtils.isEmpty(documentName)) {
            configuration.initialDocumentName(documentName);
        }
        // Saving mode and the "all pages" spinner default are what set this dialog apart from a
        // plain share dialog.
        configuration.setSavingFlow(true, activity);
        configuration.setInitialPagesSpinnerAllPages(true);

        final BaseDocumentSharingDialog documentSharingDialog =
                (documentSharingDialogFactory != null) ? documentSharingDialogFactory.createDocumentSharingDialog() : null;
        // The flag is set before show, so a listener callback fired during the call clears it
        // correctly.
        isShowingSharingDialog = true;
        //noinspection ConstantConditions
        DocumentSharingDialog.show(documentSharingDialog, activity.getSupportFragmentManager(),
                configuration.build(), getDocumentSharingDialogListener());
    }
}
