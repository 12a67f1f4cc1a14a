/*
 * Wraps a layout that consists of a single ImageView. inflate builds it and hands it to bind,
 * which does no child lookup and uses the root itself as the icon.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class IconMoreBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView moreIcon;

  private IconMoreBinding(@NonNull ImageView rootView, @NonNull ImageView moreIcon) {
    this.rootView = rootView;
    this.moreIcon = moreIcon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IconMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the ImageView root as the returned view so bind can cast it.
    View root = inflater.inflate(R.layout.icon_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconMoreBinding bind(@NonNull View rootView) {
    // Guards explicitly because no lookup call would otherwise dereference rootView before the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The icon is the root view, so moreIcon and getRoot() return the same ImageView; a root of
    // another class throws ClassCastException here.
    ImageView moreIcon = (ImageView) rootView;

    return new IconMoreBinding((ImageView) rootView, moreIcon);
  }
}
