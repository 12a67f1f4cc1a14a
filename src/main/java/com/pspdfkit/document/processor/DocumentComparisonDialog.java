package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.document.processor.DocumentComparisonDialogImpl;

import java.io.File;

/**
 * A helper class for showing a dialog to compare two documents.
 */
public class DocumentComparisonDialog {
    /**
     * Displays a dialog where the user can compare two documents.
     */
    public static void show(@NonNull FragmentActivity activity,
                            @NonNull PdfActivityConfiguration configuration,
                            @NonNull ComparisonDocument baseDocument,
                            @NonNull ComparisonDocument documentToCompare,
                            @NonNull File outputFile,
                            @NonNull ComparisonDialogListener listener) {
        // Delegates entirely to the implementation; this class keeps no state of its own.
        DocumentComparisonDialogImpl.Companion.show(activity, configuration, baseDocument, documentToCompare, outputFile, listener);
    }

    /**
     * Attempts to restore all dialogs that may already be showing and apply the provided listener to them.
     */
    public static void restore(@NonNull FragmentActivity activity, @NonNull ComparisonDialogListener listener) {
        // Gives dialogs that are already showing this listener. Use it after the activity is
        // recreated so results reach the new instance.
        DocumentComparisonDialogImpl.Companion.restore(activity, listener);
    }
}
