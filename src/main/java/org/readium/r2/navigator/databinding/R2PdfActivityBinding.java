/*
 * Binds the PDF screen layout, a ConstraintLayout root with one FragmentContainerView,
 * r2_pdf_navigator. inflate builds the tree from R.layout.r2_pdf_activity and passes it to bind.
 * bind returns a binding holding the root and the container, or throws a NullPointerException with
 * the resource name of r2_pdf_navigator when that container is absent.
 */
package org.readium.r2.navigator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.readium.r2.navigator.R;

public final class R2PdfActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView r2PdfNavigator;

  private R2PdfActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView r2PdfNavigator) {
    this.rootView = rootView;
    this.r2PdfNavigator = r2PdfNavigator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static R2PdfActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the root's layout parameters during inflation; addView attaches the root
   * afterwards when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static R2PdfActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.r2_pdf_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static R2PdfActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.r2_pdf_navigator;
      FragmentContainerView r2PdfNavigator = ViewBindings.findChildViewById(rootView, id);
      if (r2PdfNavigator == null) {
        break missingId;
      }

      // The root is cast here, so a root of another type fails with a ClassCastException after the
      // lookup succeeds.
      return new R2PdfActivityBinding((ConstraintLayout) rootView, r2PdfNavigator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
