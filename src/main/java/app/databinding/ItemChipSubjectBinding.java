/*
 * Binds a subject chip layout whose root is itself a Material Chip. It is exposed both as root and
 * as chip, which are one object. inflate creates it detached and optionally adds it to parent,
 * while bind does no lookup and only checks for null and casts.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.chip.Chip;

public final class ItemChipSubjectBinding implements ViewBinding {
  @NonNull
  private final Chip root;

  @NonNull
  public final Chip chip;

  private ItemChipSubjectBinding(@NonNull Chip rootView, @NonNull Chip chip) {
    this.root = rootView;
    this.chip = chip;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return root;
  }

  @NonNull
  public static ItemChipSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return ItemChipSubjectBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemChipSubjectBinding.bind(root);
  }

  @NonNull
  public static ItemChipSubjectBinding bind(@NonNull View rootView) {
    // This check is explicit because @NonNull is not enforced at run time; the exception message
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Chip fails here with ClassCastException, so the layout's top element
    // must be a Chip or a subclass of it.
    Chip chip = (Chip) rootView;

    return new ItemChipSubjectBinding((Chip) rootView, chip);
  }
}
