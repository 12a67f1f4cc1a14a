/*
 * Wraps a layout with a RelativeLayout root and one child View used for spacing. inflate builds
 * the tree and passes the root to bind. bind finds that single child and returns both, or throws
 * naming the child's id when it is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class ItemHomeLeftRightPaddingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View paddingView;

  private ItemHomeLeftRightPaddingBinding(@NonNull RelativeLayout rootView,
      @NonNull View paddingView) {
    this.rootView = rootView;
    this.paddingView = paddingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the RelativeLayout root itself for bind, while a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.item_home_left_right_padding, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding bind(@NonNull View rootView) {
    // With only one lookup, the id is used directly instead of being tracked through a labeled
    // block.
    View paddingView = ViewBindings.findChildViewById(rootView, R.id.paddingview);
    if (paddingView == null) {
      // getResourceName gives a package:type/entry string, so the message identifies the absent
      // view.
      String missingId = rootView.getResources().getResourceName(R.id.paddingview);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a RelativeLayout.
    return new ItemHomeLeftRightPaddingBinding((RelativeLayout) rootView, paddingView);
  }
}
