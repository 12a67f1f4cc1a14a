/*
 * Binds a layout by using its root RelativeLayout directly, with no lookups by ID. The root is
 * exposed both through getRoot and as rlEmpty, which refer to the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class LayoutStateEmptyBinding implements ViewBinding {
    /**
     * Holds the same reference as rootView, because bind passes the root for both arguments.
     */
    @NonNull
    public final RelativeLayout rlEmpty;
    @NonNull
    private final RelativeLayout rootView;

    private LayoutStateEmptyBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rlEmpty) {
        this.rootView = rootView;
        this.rlEmpty = rlEmpty;
    }

    @NonNull
    public static LayoutStateEmptyBinding bind(@NonNull View rootView) {
        // With no child lookups, this check and the cast below are the only ways bind can fail. A
        // null root fails here with the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root view itself is the empty-state layout
        RelativeLayout rlEmpty = (RelativeLayout) rootView;

        // Both arguments are the same object. The cast throws ClassCastException if the root is
        // not a RelativeLayout.
        return new LayoutStateEmptyBinding((RelativeLayout) rootView, rlEmpty);
    }

    @NonNull
    public static LayoutStateEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutStateEmptyBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // attachToRoot is false so that bind receives the layout's own root rather than the
        // parent.
        View root = inflater.inflate(R.layout.layout_state_empty, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
