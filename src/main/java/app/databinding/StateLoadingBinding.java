/*
 * Binds the loading state layout: a RelativeLayout root and one progress bar under it. bind does a
 * single lookup, throwing with the id's resource name if the progress bar is missing, and
 * otherwise wraps the root and the bar.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class StateLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar imgProgress;

  /**
   * Same object as rootView; it is never looked up, so it cannot be the missing view.
   */
  @NonNull
  public final RelativeLayout rlProgressBar;

  private StateLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar imgProgress,
      @NonNull RelativeLayout rlProgressBar) {
    this.rootView = rootView;
    this.imgProgress = imgProgress;
    this.rlProgressBar = rlProgressBar;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StateLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StateLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_state_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StateLoadingBinding bind(@NonNull View rootView) {
    // With only one view to find, the missing-id throw sits inline instead of behind a labeled
    // block.
    int id = R.id.img_progress;
    ProgressBar imgProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
    if (imgProgress == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout root is a RelativeLayout; any other type throws
    // ClassCastException.
    RelativeLayout rlProgressBar = (RelativeLayout) rootView;

    return new StateLoadingBinding((RelativeLayout) rootView, imgProgress, rlProgressBar);
  }
}
