/*
 * Binds the purchases fragment layout, whose LinearLayout root exposes no child views through the
 * binding. bind therefore does no lookups and only wraps the root. inflate creates the view
 * detached and adds it to parent only when asked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class FragmentMypurchasesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  private FragmentMypurchasesBinding(@NonNull LinearLayout rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentMypurchasesBinding inflate(@NonNull LayoutInflater inflater) {
    return FragmentMypurchasesBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMypurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mypurchases, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentMypurchasesBinding.bind(root);
  }

  @NonNull
  public static FragmentMypurchasesBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here with
    // the message "rootView" instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException.
    return new FragmentMypurchasesBinding((LinearLayout) rootView);
  }
}
