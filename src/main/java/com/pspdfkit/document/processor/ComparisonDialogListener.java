/*
 * Receives either the resulting document source of a comparison or the error that ended it.
 */
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

public interface ComparisonDialogListener {
    void onComparisonSuccessful(@NonNull DocumentSource resultDocument);

    void onError(@NonNull Throwable ex);
}
