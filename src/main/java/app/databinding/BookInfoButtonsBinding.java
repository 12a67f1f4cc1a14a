/*
 * Binds a row of three text-view buttons, a tips button plus primary and secondary buttons, under
 * a LinearLayout root. Each inflate overload inflates without attaching, optionally adds the root
 * to the parent, and calls bind. bind looks up the three children in order and returns a binding
 * only when all of them exist.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class BookInfoButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tipsButton;

  @NonNull
  public final TextView primaryButton;

  @NonNull
  public final TextView secondaryButton;

  /**
   * Maps the id-named parameters to the public fields: acs_tips_btn to tipsButton, btn_primary to
   * primaryButton and btn_secondary to secondaryButton.
   */
  private BookInfoButtonsBinding(@NonNull LinearLayout rootView, @NonNull TextView acsTipsBtn,
      @NonNull TextView btnPrimary, @NonNull TextView btnSecondary) {
    this.rootView = rootView;
    this.tipsButton = acsTipsBtn;
    this.primaryButton = btnPrimary;
    this.secondaryButton = btnSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInfoButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInfoButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout comes from com.lanredor.android.R, while the ids in bind come from the imported
    // R. A child is found only when its id value matches.
    View root = inflater.inflate(com.lanredor.android.R.layout.book_info_header_button_opds, parent,
        false);
    // With attachToParent true, parent must not be null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInfoButtonsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.acs_tips_btn;
      TextView acsTipsBtn = ViewBindings.findChildViewById(rootView, id);
      if (acsTipsBtn == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all three lookups succeed, so a root of another
      // type throws ClassCastException instead of the missing-view message.
      return new BookInfoButtonsBinding((LinearLayout) rootView, acsTipsBtn, btnPrimary,
          btnSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
