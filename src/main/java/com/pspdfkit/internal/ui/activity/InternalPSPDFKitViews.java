package com.pspdfkit.internal.ui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.search.PdfSearchView;

/**
 * Interface that contains internal methods accessed by our library.
 */
public interface InternalPSPDFKitViews extends PSPDFKitViews {
  /**
   * Sets the focusable state of the views that represents the document page.
   *
   * @param focusable Whether or not document pages are focusable.
   */
  void setDocumentViewsFocusable(boolean focusable);

  /**
   * Gets the fragment that is hosted on the view.
   */
  @Nullable
  PdfFragment getFragment();

  /**
   * Gets the {@link PdfSearchView} associated with this {@link PSPDFKitViews} if available.
   *
   * @return Previously created {@link PdfSearchView} or null.
   */
  @Nullable
  PdfSearchView getSearchViewLazy();

  /**
   * Attaches the fragment to host. It takes a non-null fragment, but getFragment() is still
   * nullable, so callers must check for null before using it.
   */
  void setFragment(@NonNull PdfFragment pdfFragment);
}
