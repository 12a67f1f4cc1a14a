/*
 * Binds a user profile block: a LinearLayout root holding containers for holds and loans and text
 * views for email, holds, loans, name and title. inflate inflates without attaching, optionally
 * adds the root to the parent and calls bind. bind looks up the seven children in a fixed order
 * and constructs the binding only after every lookup succeeds. The first failed lookup ends the
 * block, and its id becomes the resource name in the thrown NullPointerException.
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

import com.lanredor.android.R;

public final class UserProfileInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * holdsContainer and loansContainer are the LinearLayouts from ll_holds and ll_loans; holdsText
   * and loansText are separate TextViews from tv_holds and tv_loans.
   */
  @NonNull
  public final LinearLayout holdsContainer;

  @NonNull
  public final LinearLayout loansContainer;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView holdsText;

  @NonNull
  public final TextView loansText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView titleText;

  /**
   * Argument order matters: the two LinearLayouts come first, then five TextViews in email, holds,
   * loans, name, title order; since those five share a type, swapping two in the call from bind
   * would still compile but fill the wrong fields.
   */
  private UserProfileInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHolds, @NonNull LinearLayout llLoans, @NonNull TextView tvEmail,
      @NonNull TextView tvHolds, @NonNull TextView tvLoans, @NonNull TextView tvName,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.holdsContainer = llHolds;
    this.loansContainer = llLoans;
    this.emailText = tvEmail;
    this.holdsText = tvHolds;
    this.loansText = tvLoans;
    this.nameText = tvName;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_user_profile_info, parent, false);
    // A true attachToParent requires a non-null parent, because the root is added with addView
    // here rather than by the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.ll_holds;
      LinearLayout llHolds = ViewBindings.findChildViewById(rootView, id);
      if (llHolds == null) {
        break missingId;
      }

      id = R.id.ll_loans;
      LinearLayout llLoans = ViewBindings.findChildViewById(rootView, id);
      if (llLoans == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_holds;
      TextView tvHolds = ViewBindings.findChildViewById(rootView, id);
      if (tvHolds == null) {
        break missingId;
      }

      id = R.id.tv_loans;
      TextView tvLoans = ViewBindings.findChildViewById(rootView, id);
      if (tvLoans == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // This id is read from com.lanredor.ebiblio.R, not the imported R. The lookup succeeds only
      // if the inflated layout holds a view with that id value.
      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new UserProfileInfoBinding((LinearLayout) rootView, llHolds, llLoans, tvEmail, tvHolds,
          tvLoans, tvName, tvTitle);
    }
    // For example, if every view but tv_name is present, id still holds the tv_name constant here
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
