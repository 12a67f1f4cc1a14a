/*
 * Binds the single-page fixed-layout view: an R2FXLLayout root, exposed again as r2FXLLayout, and
 * one R2BasicWebView child, webViewSingle. inflate builds the tree from
 * R.layout.fragment_fxllayout_single and passes the root to bind, which returns all three
 * references or throws a NullPointerException naming webViewSingle when that child is absent.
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

public final class FragmentFxllayoutSingleBinding implements ViewBinding {
  @NonNull
  private final R2FXLLayout rootView;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final R2FXLLayout r2FXLLayout;

  @NonNull
  public final R2BasicWebView webViewSingle;

  private FragmentFxllayoutSingleBinding(@NonNull R2FXLLayout rootView,
      @NonNull R2FXLLayout r2FXLLayout, @NonNull R2BasicWebView webViewSingle) {
    this.rootView = rootView;
    this.r2FXLLayout = r2FXLLayout;
    this.webViewSingle = webViewSingle;
  }

  @Override
  @NonNull
  public R2FXLLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFxllayoutSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent gives the root layout parameters during inflation; with attachToParent true, addView is
   * called on it, so it must be non-null.
   */
  @NonNull
  public static FragmentFxllayoutSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_fxllayout_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFxllayoutSingleBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The cast comes before the lookup, so a root of another type fails with a
      // ClassCastException before any missing-view check runs.
      R2FXLLayout r2FXLLayout = (R2FXLLayout) rootView;

      id = R.id.webViewSingle;
      R2BasicWebView webViewSingle = ViewBindings.findChildViewById(rootView, id);
      if (webViewSingle == null) {
        break missingId;
      }

      return new FragmentFxllayoutSingleBinding((R2FXLLayout) rootView, r2FXLLayout, webViewSingle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
