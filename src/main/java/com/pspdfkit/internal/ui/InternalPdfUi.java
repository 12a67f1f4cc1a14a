/*
 * Declares what a PDF UI host must provide: a way to set its view, an optional parameter bundle, a
 * fragment manager, and a way to apply a new configuration.
 */
package com.pspdfkit.internal.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

public interface InternalPdfUi {

    void setPdfView(@NonNull View pdfView);

    /**
     * Implementations may return null, so callers must handle a missing bundle.
     */
    @Nullable
    Bundle getPdfParameters();

    @NonNull
    FragmentManager getFragmentManager();

    void performApplyConfiguration(@NonNull PdfActivityConfiguration newConfiguration);
}
