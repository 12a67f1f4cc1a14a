/*
 * Binds the views of the account manage detail layout to typed final fields, so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands it to bind.
 * bind resolves seven child ids in a fixed order and constructs the binding only when every one is
 * found; otherwise it throws, naming the first id that failed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class AccountManageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the iv_icon id; the field name differs from the id name.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final View lineBookshelf;

  @NonNull
  public final View lineDisconnect;

  @NonNull
  public final LinearLayout llBookshelf;

  @NonNull
  public final LinearLayout llDisconnect;

  @NonNull
  public final TextView tvRemove;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every view has been found, so no field is ever null.
   */
  private AccountManageDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull View lineBookshelf, @NonNull View lineDisconnect, @NonNull LinearLayout llBookshelf,
      @NonNull LinearLayout llDisconnect, @NonNull TextView tvRemove, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.icon = ivIcon;
    this.lineBookshelf = lineBookshelf;
    this.lineDisconnect = lineDisconnect;
    this.llBookshelf = llBookshelf;
    this.llDisconnect = llDisconnect;
    this.tvRemove = tvRemove;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountManageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root, so the root's layout_
    // attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountManageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it. The root is attached below instead, so bind receives the root rather
    // than the parent. Precondition: parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_account_manage_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountManageDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding that view's id. Success
    // returns from inside the block, so the code after it runs only on a miss.
    missingId: {
      id = R.id.iv_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.line_bookshelf;
      View lineBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (lineBookshelf == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.line_disconnect;
      View lineDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (lineDisconnect == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.ll_bookshelf;
      LinearLayout llBookshelf = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBookshelf == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.ll_disconnect;
      LinearLayout llDisconnect = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDisconnect == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_remove;
      TextView tvRemove = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemove == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AccountManageDetailBinding((LinearLayout) rootView, icon, lineBookshelf,
          lineDisconnect, llBookshelf, llDisconnect, tvRemove, tvTitle);
    }
    // For example, if ll_bookshelf and tv_title are both absent, the block exits at ll_bookshelf,
    // so only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
