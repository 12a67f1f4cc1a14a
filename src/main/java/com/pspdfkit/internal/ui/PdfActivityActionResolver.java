package com.pspdfkit.internal.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;

/**
 * Handles document actions and overrides the default behavior of specific ones:
 * * GoToEmbedded -> we launch a new PdfActivity instance on top of the existing one.
 * * SaveAs -> we show a SaveAs Dialog.
 * * Print -> we show a Print Dialog.
 * * Outline, Search and Find -> we toggle the matching view.
 */
public final class PdfActivityActionResolver implements DocumentActionListener {

    @NonNull
    private final PdfUiImpl activity;

    public PdfActivityActionResolver(@NonNull final PdfUiImpl activity) {
        this.activity = activity;
    }

    /**
     * True means this resolver handled the action. False leaves it unhandled here, including every
     * type other than GOTO_EMBEDDED and NAMED.
     */
    @Override
    public boolean onExecuteAction(@NonNull final Action action) {
        switch (action.getType()) {
            case GOTO_EMBEDDED:
                return executeGoToEmbedded((GoToEmbeddedAction) action);
            case NAMED:
                return executeNamedAction((NamedAction) action);
            default:
                return false;
        }
    }

    private boolean executeGoToEmbedded(@NonNull final GoToEmbeddedAction goToEmbeddedAction) {
        // Only new-window targets are handled. Same-window embedded actions return false.
        if (!goToEmbeddedAction.isNewWindow()) {
            return false;
        }
        final PdfFragment pdfFragment = activity.fragment;
        // A go-to-embedded action opening in a new window starts a new PdfActivity.

        if (TextUtils.isEmpty(goToEmbeddedAction.getPdfPath()) || pdfFragment == null || pdfFragment.getDocument() == null) {
            return false;
        }
        // The embedded file is looked up asynchronously, so true is returned before the file is
        // found or opened.
        pdfFragment.getDocument()
            .getEmbeddedFilesProvider()
            .getEmbeddedFileWithFileNameAsync(goToEmbeddedAction.getPdfPath(), true)
            .R1(embeddedFile -> openEmbeddedFile(embeddedFile, goToEmbeddedAction.getPageIndex()));

        return true;
    }

    private boolean executeNamedAction(@NonNull final NamedAction namedAction) {
        switch (namedAction.getNamedActionType()) {
            case OUTLINE:
                activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
                return true;
            // SEARCH and FIND both toggle the same search view.
            case SEARCH:
            case FIND:
                activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
                return true;
            case PRINT:
                activity.showPrintDialog();
                return true;
            case SAVEAS:
                activity.showSaveAsDialog();
                return true;
            default:
                return false;
        }
    }

    /**
     * Prepare the given document for sharing and open the resulting uri as a PDFActivity
     *
     * @param embeddedFile the embedded file
     * @param targetPage   the page index the file should be loaded on
     */
    private void openEmbeddedFile(@NonNull final EmbeddedFile embeddedFile, @IntRange(from = 0) final int targetPage) {
        final Activity hostingActivity = activity.getHostingActivity();

        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(hostingActivity, embeddedFile)
            .O1(Modules.getThreading().getIoScheduler(10))
            .K1(uri -> {
                // Copies the current configuration so the new activity keeps its settings,
                // replacing only the start page with the action's page index.
                final PdfActivityConfiguration targetDocumentConfiguration = new PdfActivityConfiguration.Builder(activity.getConfiguration())
                    .page(targetPage)
                    .build();
                PdfActivityIntentBuilder intentBuilder = PdfActivityIntentBuilder.fromUri(hostingActivity, uri).configuration(targetDocumentConfiguration);
                // When the host is a PdfActivity subclass, that subclass is launched rather than
                // the builder's default class, so the embedded document opens in the same activity
                // type.
                if (hostingActivity instanceof PdfActivity) {
                    intentBuilder.activityClass((Class) hostingActivity.getClass());
                }
                hostingActivity.startActivity(intentBuilder.build());
            });
    }
}
