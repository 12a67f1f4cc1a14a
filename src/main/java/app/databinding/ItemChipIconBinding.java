/*
 * Binds a chip item whose root is a single TextView. The count text field is that same view, so
 * root and tvCount refer to one object. inflate builds it detached and optionally attaches it, and
 * bind wraps it without any child lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemChipIconBinding implements ViewBinding {
  @NonNull
  private final TextView root;

  @NonNull
  public final TextView tvCount;

  private ItemChipIconBinding(@NonNull TextView rootView, @NonNull TextView tvCount) {
    this.root = rootView;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static ItemChipIconBinding inflate(@NonNull LayoutInflater inflater) {
    return ItemChipIconBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_icon, parent, false);
    // Passing attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemChipIconBinding.bind(root);
  }

  @NonNull
  public static ItemChipIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is reused for tvCount. A root that is not a TextView throws ClassCastException
    // here.
    TextView tvCount = (TextView) rootView;

    return new ItemChipIconBinding((TextView) rootView, tvCount);
  }
}
