/*
 * Binds the categories-and-collections bottom sheet. Its root is a NestedScrollView holding a
 * Compose drag handle, an edit row with its text, a linear container and a recycler list. inflate
 * builds the layout without attaching it, optionally adds it to parent, and then bind resolves all
 * five child views in declaration order. The first lookup that returns null ends binding with a
 * NullPointerException naming that id; on success every public field is non-null and root is the
 * cast scroll view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class BottomSheetCategoriesCollectionsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final ComposeView dragHandle;

  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final TextView editView;

  @NonNull
  public final LinearLayout llRootView;

  @NonNull
  public final RecyclerView recyclerview;

  private BottomSheetCategoriesCollectionsBinding(@NonNull NestedScrollView rootView,
      @NonNull ComposeView dragHandle, @NonNull LinearLayout editLayout,
      @NonNull TextView editView, @NonNull LinearLayout llRootView,
      @NonNull RecyclerView recyclerview) {
    this.root = rootView;
    this.dragHandle = dragHandle;
    this.editLayout = editLayout;
    this.editView = editView;
    this.llRootView = llRootView;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static BottomSheetCategoriesCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return BottomSheetCategoriesCollectionsBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetCategoriesCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is named through a fully qualified R class, while the five ids below come from
    // the R class imported at the top. Each lookup succeeds only if the inflated views carry those
    // same integer ids.
    View root = inflater.inflate(
        com.lanredor.android.R.layout.bottom_sheet_dialog_categories_collections, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but addView is called on it only when attachToParent is true. Callers
      // passing null must therefore pass false, as the one-argument inflate does.
      parent.addView(root);
    }
    return BottomSheetCategoriesCollectionsBinding.bind(root);
  }

  @NonNull
  public static BottomSheetCategoriesCollectionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    // Example: if dragHandle, editLayout and editView are found but ll_rootView is not, id still
    // holds R.id.ll_rootView when the block is left. recyclerview is then never looked up, and the
    // message names ll_rootView.
    missingId: {
      id = R.id.dragHandle;
      ComposeView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.editLayout;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.editView;
      TextView editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      id = R.id.ll_rootView;
      LinearLayout llRootView = ViewBindings.findChildViewById(rootView, id);
      if (llRootView == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The cast to NestedScrollView throws ClassCastException for any other root type, even after
      // all five lookups have succeeded.
      return new BottomSheetCategoriesCollectionsBinding((NestedScrollView) rootView, dragHandle,
          editLayout, editView, llRootView, recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
