/*
 * Binds a progress bottom-sheet layout rooted at a LinearLayout, exposing a cancel text view, a
 * Compose drag handle, a message, a progress bar and the root again as llRoot. Inflation always
 * finishes in bind, which resolves the four children in a fixed order and stops at the first one
 * absent, throwing with that view's resource name. A returned binding therefore has every field
 * non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class BottomSheetDialogProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ComposeView dragHandle;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progressBar;

  private BottomSheetDialogProgressBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelButton, @NonNull ComposeView dragHandle,
      @NonNull LinearLayout llRoot, @NonNull TextView message, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.dragHandle = dragHandle;
    this.llRoot = llRoot;
    this.message = message;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout params suited to
    // parent, and addView below attaches it only on request; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogProgressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.dragHandle;
      ComposeView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // llRoot is the root itself rather than a child, so it needs no lookup and leaves id
      // unchanged; the cast throws ClassCastException if the root is some other view type.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = org.readium.r2.lcp.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new BottomSheetDialogProgressBinding((LinearLayout) rootView, cancelButton, dragHandle,
          llRoot, message, progressBar);
    }
    // id still holds the last id assigned, so if cancelButton and dragHandle resolve but message
    // does not, the text reads Missing required view with ID: followed by message's resource name
    // in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
