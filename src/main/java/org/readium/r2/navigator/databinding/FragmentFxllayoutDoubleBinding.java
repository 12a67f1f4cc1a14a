/*
 * Binds the double-page fixed-layout view: an R2FXLLayout root holding two R2BasicWebView
 * children, firstWebView and secondWebView. inflate builds the tree from
 * R.layout.fragment_fxllayout_double and passes its root to bind. bind looks up the first web
 * view, takes the root as r2FXLLayout, then looks up the second. The result holds all three, or
 * binding stops with a NullPointerException naming the first missing web view id.
 */
package org.readium.r2.navigator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.readium.r2.navigator.R;
import org.readium.r2.navigator.R2BasicWebView;
import org.readium.r2.navigator.epub.fxl.R2FXLLayout;

public final class FragmentFxllayoutDoubleBinding implements ViewBinding {
  @NonNull
  private final R2FXLLayout rootView;

  @NonNull
  public final R2BasicWebView firstWebView;

  /**
   * Refers to the same R2FXLLayout object as the root, not to a child.
   */
  @NonNull
  public final R2FXLLayout r2FXLLayout;

  @NonNull
  public final R2BasicWebView secondWebView;

  private FragmentFxllayoutDoubleBinding(@NonNull R2FXLLayout rootView,
      @NonNull R2BasicWebView firstWebView, @NonNull R2FXLLayout r2FXLLayout,
      @NonNull R2BasicWebView secondWebView) {
    this.rootView = rootView;
    this.firstWebView = firstWebView;
    this.r2FXLLayout = r2FXLLayout;
    this.secondWebView = secondWebView;
  }

  @Override
  @NonNull
  public R2FXLLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFxllayoutDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters; attachment, when asked for, uses addView and needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentFxllayoutDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_fxllayout_double, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFxllayoutDoubleBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.firstWebView;
      R2BasicWebView firstWebView = ViewBindings.findChildViewById(rootView, id);
      if (firstWebView == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a root that is not an R2FXLLayout is reported by
      // a ClassCastException only after firstWebView was found; if firstWebView is missing, the
      // missing-view error comes first.
      R2FXLLayout r2FXLLayout = (R2FXLLayout) rootView;

      id = R.id.secondWebView;
      R2BasicWebView secondWebView = ViewBindings.findChildViewById(rootView, id);
      if (secondWebView == null) {
        break missingId;
      }

      return new FragmentFxllayoutDoubleBinding((R2FXLLayout) rootView, firstWebView, r2FXLLayout,
          secondWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
