/*
 * Binds a search dialog layout rooted at a LinearLayout. It exposes a Compose drag handle, a
 * Material text input and its layout, two RecyclerViews, a LinearLayout named
 * recyclerViewHistoryLayout, and the root again as llRoot. Inflation funnels into bind, which
 * looks up the six children in a fixed order and throws on the first missing one, naming it by
 * resource name. A returned binding therefore holds non-null references to every view, and getRoot
 * and llRoot return the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SearchContentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView dragHandle;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextInputEditText queryInput;

  @NonNull
  public final TextInputLayout queryInputLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewHistory;

  @NonNull
  public final LinearLayout recyclerViewHistoryLayout;

  /**
   * Private so instances are built only by bind once all lookups have succeeded; rootView and
   * llRoot receive the same view.
   */
  private SearchContentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView dragHandle, @NonNull LinearLayout llRoot,
      @NonNull TextInputEditText queryInput, @NonNull TextInputLayout queryInputLayout,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerViewHistory,
      @NonNull LinearLayout recyclerViewHistoryLayout) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.llRoot = llRoot;
    this.queryInput = queryInput;
    this.queryInputLayout = queryInputLayout;
    this.recyclerView = recyclerView;
    this.recyclerViewHistory = recyclerViewHistory;
    this.recyclerViewHistoryLayout = recyclerViewHistoryLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchContentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchContentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach as false lets the inflater use parent only for layout params; the addView
    // call below does the attaching and requires parent to be non-null.
    View root = inflater.inflate(com.lanredor.android.R.layout.search_content_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchContentDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dragHandle;
      ComposeView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // llRoot is the root cast rather than looked up, so id is not updated here and it can never
      // be the view reported missing.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.queryInput;
      TextInputEditText queryInput = ViewBindings.findChildViewById(rootView, id);
      if (queryInput == null) {
        break missingId;
      }

      id = R.id.queryInputLayout;
      TextInputLayout queryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (queryInputLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerViewHistory;
      RecyclerView recyclerViewHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewHistory == null) {
        break missingId;
      }

      id = R.id.recyclerViewHistoryLayout;
      LinearLayout recyclerViewHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewHistoryLayout == null) {
        break missingId;
      }

      return new SearchContentDialogBinding((LinearLayout) rootView, dragHandle, llRoot, queryInput,
          queryInputLayout, recyclerView, recyclerViewHistory, recyclerViewHistoryLayout);
    }
    // For example, if dragHandle, queryInput and queryInputLayout resolve but recyclerView does
    // not, id holds recyclerView's id; the history views are never searched and the message names
    // recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
