/*
 * Binds the image screen layout, a ConstraintLayout root with one required FragmentContainerView,
 * image_navigator. inflate builds the tree from R.layout.activity_r2_image and passes the root to
 * bind. bind returns a binding holding the root and the container, or throws a
 * NullPointerException with the resource name of image_navigator when that container is absent.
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

public final class ActivityR2ImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView imageNavigator;

  private ActivityR2ImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView imageNavigator) {
    this.rootView = rootView;
    this.imageNavigator = imageNavigator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityR2ImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters during inflation; the root is attached afterwards
   * through addView when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ActivityR2ImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_r2_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityR2ImageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.image_navigator;
      FragmentContainerView imageNavigator = ViewBindings.findChildViewById(rootView, id);
      if (imageNavigator == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ConstraintLayout fails here with
      // a ClassCastException rather than with the missing-view message.
      return new ActivityR2ImageBinding((ConstraintLayout) rootView, imageNavigator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
