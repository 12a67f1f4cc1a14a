/*
 * Binds the OPDS book filter card: a MaterialCardView root containing a LinearLayout container.
 * inflate creates the card detached, optionally adds it to parent, and bind finds the container
 * among the card's descendants. If the container is absent, binding fails with a
 * NullPointerException naming its id; otherwise the card is cast and stored as root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;
import com.google.android.material.card.MaterialCardView;

public final class OpdsBookFilterBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final LinearLayout llRootView;

  private OpdsBookFilterBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout llRootView) {
    this.root = rootView;
    this.llRootView = llRootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static OpdsBookFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with attachToParent set to false, so no parent layout params are applied
    // and nothing is attached.
    return OpdsBookFilterBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static OpdsBookFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is taken from com.lanredor.android.R. ll_rootView below is looked up
    // through com.lanredor.ebiblio.R.
    View root = inflater.inflate(com.lanredor.android.R.layout.opds_book_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return OpdsBookFilterBinding.bind(root);
  }

  @NonNull
  public static OpdsBookFilterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    // The block holds a single lookup, so the throw is reached only when the container is null,
    // and the message always names the ll_rootView id.
    missingId: {
      id = R.id.ll_rootView;
      LinearLayout llRootView = ViewBindings.findChildViewById(rootView, id);
      if (llRootView == null) {
        break missingId;
      }

      // Here the container is a child found by lookup, not the root itself. The root must be a
      // MaterialCardView, or this cast throws ClassCastException.
      return new OpdsBookFilterBinding((MaterialCardView) rootView, llRootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
