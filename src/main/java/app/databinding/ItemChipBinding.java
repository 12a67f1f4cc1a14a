/*
 * Binds a layout whose root is itself a Chip, so there are no children to look up: bind only
 * checks the view and casts it, and getRoot and chip return the same object.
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

import java.util.Objects;

public final class ItemChipBinding implements ViewBinding {
    @NonNull
    private final Chip rootView;

    @NonNull
    public final Chip chip;

    private ItemChipBinding(@NonNull Chip rootView, @NonNull Chip chip) {
        this.rootView = rootView;
        this.chip = chip;
    }

    @NonNull
    public static ItemChipBinding bind(@NonNull View view) {
        // A null view throws NullPointerException with the message "rootView"; a view that is not
        // a Chip throws ClassCastException on the next line, and this binding has no missing-view
        // error.
        Objects.requireNonNull(view, "rootView");
        Chip chip = (Chip) view;
        return new ItemChipBinding(chip, chip);
    }

    @NonNull
    public static ItemChipBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ItemChipBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.item_chip, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public Chip getRoot() {
        return this.rootView;
    }
}
