/*
 * Binds the Divina layout, whose root must be a ConstraintLayout, to a single required child,
 * divinaWebView, an R2BasicWebView. inflate builds the tree from R.layout.activity_r2_divina and
 * passes the root to bind, which either returns a binding holding the root and the web view or
 * throws a NullPointerException naming the missing id.
 */
package org.readium.r2.navigator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.readium.r2.navigator.R;
import org.readium.r2.navigator.R2BasicWebView;

public final class ActivityR2DivinaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final R2BasicWebView divinaWebView;

  private ActivityR2DivinaBinding(@NonNull ConstraintLayout rootView,
      @NonNull R2BasicWebView divinaWebView) {
    this.rootView = rootView;
    this.divinaWebView = divinaWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityR2DivinaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation; with attachToParent true it must be
   * non-null because addView is then called on it.
   */
  @NonNull
  public static ActivityR2DivinaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_r2_divina, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityR2DivinaBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // With a single lookup, id is always R.id.divinaWebView when the block is left early.
    missingId: {
      id = R.id.divinaWebView;
      R2BasicWebView divinaWebView = ViewBindings.findChildViewById(rootView, id);
      if (divinaWebView == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a ConstraintLayout, and this
      // is reached only after the web view was found.
      return new ActivityR2DivinaBinding((ConstraintLayout) rootView, divinaWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
