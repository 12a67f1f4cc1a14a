package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * The type Layout state error binding.
 */
public final class LayoutStateErrorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Error refresh layout.
     */
    @NonNull
    public final LinearLayout errorRefreshLayout;

    private LayoutStateErrorBinding(@NonNull LinearLayout rootView,
                                    @NonNull LinearLayout errorRefreshLayout) {
        this.rootView = rootView;
        this.errorRefreshLayout = errorRefreshLayout;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate layout state error binding.
     *
     * @param inflater the inflater
     * @return the layout state error binding
     */
    @NonNull
    public static LayoutStateErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate layout state error binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the layout state error binding
     */
    @NonNull
    public static LayoutStateErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added by hand; attachToParent set to true with a null
        // parent throws NullPointerException.
        View root = inflater.inflate(R.layout.layout_state_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind layout state error binding.
     *
     * @param rootView the root view
     * @return the layout state error binding
     */
    @NonNull
    public static LayoutStateErrorBinding bind(@NonNull View rootView) {
        // Explicit check despite @NonNull, so a null root fails here with the name "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Nothing is looked up below the root: the root itself is errorRefreshLayout, so both
        // fields hold the same view.
        LinearLayout errorRefreshLayout = (LinearLayout) rootView;

        // A root that is not a LinearLayout throws ClassCastException.
        return new LayoutStateErrorBinding((LinearLayout) rootView, errorRefreshLayout);
    }
}
