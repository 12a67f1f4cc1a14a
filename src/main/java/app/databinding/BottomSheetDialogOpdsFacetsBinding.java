/*
 * Binds the OPDS facets bottom sheet, whose LinearLayout root holds a Compose drag handle. inflate
 * builds the layout detached, optionally adds it to parent, and passes the new root to bind. bind
 * finds the drag handle among the root's descendants and reuses the root itself as llRootView, so
 * root and llRootView are the same object. If the drag handle is absent, it throws a
 * NullPointerException naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class BottomSheetDialogOpdsFacetsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ComposeView dragHandle;

  @NonNull
  public final LinearLayout llRootView;

  private BottomSheetDialogOpdsFacetsBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView dragHandle, @NonNull LinearLayout llRootView) {
    this.root = rootView;
    this.dragHandle = dragHandle;
    this.llRootView = llRootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BottomSheetDialogOpdsFacetsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent set to false, which is the only combination
    // in which a null parent is allowed.
    return BottomSheetDialogOpdsFacetsBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogOpdsFacetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is resolved through com.lanredor.android.R, while dragHandle uses
    // com.lanredor.ebiblio.R. With attachToParent true, parent must be non-null, or addView
    // throws.
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_opds_facets,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return BottomSheetDialogOpdsFacetsBinding.bind(root);
  }

  @NonNull
  public static BottomSheetDialogOpdsFacetsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    // Only one lookup can break out of this block, so the exception below always names
    // R.id.dragHandle.
    missingId: {
      id = R.id.dragHandle;
      ComposeView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // The root is reused rather than looked up. This cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      LinearLayout llRootView = (LinearLayout) rootView;

      // The first and third arguments are the same view, so changes made through llRootView are
      // visible through getRoot.
      return new BottomSheetDialogOpdsFacetsBinding((LinearLayout) rootView, dragHandle,
          llRootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
